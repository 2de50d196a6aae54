/*
 * Clears the message history after the user confirms in a yes/no warning dialog, and reports
 * progress on the status bar. The opening text is logged before the dialog, and exactly one
 * outcome suffix is appended afterwards, whether the user cancels or confirms.
 */
package jSMS.history.action;

import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ClearHistoryAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public ClearHistoryAction() {
        putValue(NAME, "Limpar");
        putValue(SHORT_DESCRIPTION, "Remove todas as mensagens que não estão aguardando para serem enviadas");
        putValue(MNEMONIC_KEY, new Integer('L'));
        putValue(ACTION_COMMAND_KEY, "clear-history");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui.getInstance().getStatusBar().log("Limpando o histórico de mensagens... ");

        int response = JOptionPane.showConfirmDialog(Gui.getInstance(),
                "Tem certeza que deseja limpar o histórico de mensagens?", "Confirmação",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (response == JOptionPane.YES_OPTION) {
            // The count returned by the history manager picks the suffix: -1 is reported as
            // already empty, 0 as nothing removed, 1 in the singular, and any other value as that
            // number, e.g. 5 gives "5 removidas."
            int total = HistoryManager.getInstance().clear();
            if (total == -1) {
                Gui.getInstance().getStatusBar().append(
                        "já está vazio.");
            } else if (total == 0) {
                Gui.getInstance().getStatusBar().append(
                        "nada removido.");
            } else if (total == 1) {
                Gui.getInstance().getStatusBar().append(
                        "uma removida.");
            } else {
                Gui.getInstance().getStatusBar().append(
                        total + " removidas.");
            }
        } else {
            Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
        }
    }
}
