/*
 * Asks the history manager to send the selected messages again, logging the attempt on the status
 * bar and appending ok once the call returns.
 */
package jSMS.history.action;

import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;

import java.awt.event.ActionEvent;

public class SendAgainHistoryAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public SendAgainHistoryAction() {
        putValue(NAME, "Reenviar");
        putValue(SHORT_DESCRIPTION, "Reenvia as mensagens selecionadas");
        putValue(MNEMONIC_KEY, new Integer('E'));
        putValue(ACTION_COMMAND_KEY, "resend-sms");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui.getInstance().getStatusBar().log("Reenviando mensagens... ");
        try {
            HistoryManager.getInstance().sendAgain();
            Gui.getInstance().getStatusBar().append("ok.");
        } catch (Exception e1) {
            Gui.getInstance().getStatusBar().appendError(e1.getMessage() + ".");
        }
    }
}
