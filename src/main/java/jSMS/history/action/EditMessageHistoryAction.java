/*
 * Opens the history entry selected in the history table for editing as a new message, logging the
 * attempt on the status bar and appending either ok or the error text when showing it throws.
 */
package jSMS.history.action;

import jSMS.exception.JSMSException;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;

import java.awt.event.ActionEvent;

public class EditMessageHistoryAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public EditMessageHistoryAction() {
        putValue(NAME, "Editar mensagem");
        putValue(SHORT_DESCRIPTION, "Edita a mensagem selecionada como se fosse nova");
        putValue(ACTION_COMMAND_KEY, "edit-history");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // When no row is selected the table reports -1, so the whole action is skipped and
            // nothing is logged at all.
            if (HistoryManager.getInstance().getTable().getSelectedRow() != -1) {
                Gui.getInstance().getStatusBar().log("Editando mensagem... ");
                HistoryManager.getInstance().showMessage();
                Gui.getInstance().getStatusBar().append("ok.");
            }
        } catch (JSMSException e1) {
            Gui.getInstance().getStatusBar().appendError(e1.getMessage() + ".");
        }
    }
}
