/*
 * Deletes the rows selected in the history through the history manager and reports on the status
 * bar how many went, or the error text when removal throws a JSMSException.
 */
package jSMS.history.action;

import jSMS.exception.JSMSException;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;

import java.awt.event.ActionEvent;

public class RemoveHistoryAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public RemoveHistoryAction() {
        putValue(NAME, "Remover");
        putValue(SHORT_DESCRIPTION, "Remove as mensagens selecionadas");
        putValue(MNEMONIC_KEY, new Integer('R'));
        putValue(ACTION_COMMAND_KEY, "del-sms");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui.getInstance().getStatusBar().log("Removendo mensagens... ");
        try {
            int total = HistoryManager.getInstance().removeSelectedSMS();
            // The returned count chooses the wording: 0 reads as none removed, 1 as singular, and
            // any other count is printed as is, e.g. 3 gives "3 removidas."
            if (total == 0) {
                Gui.getInstance().getStatusBar().append("nenhuma removida.");
            } else if (total == 1) {
                Gui.getInstance().getStatusBar().append("uma removida.");
            } else {
                Gui.getInstance().getStatusBar().append(total + " removidas.");
            }
        } catch (JSMSException e1) {
            Gui.getInstance().getStatusBar().appendError(e1.getMessage() + ".");
        }
    }
}
