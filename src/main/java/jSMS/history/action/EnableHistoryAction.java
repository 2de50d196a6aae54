/*
 * Switches message sending on or off in the history manager, taking the new state from the check
 * box that fired the event and wrapping the change in a status bar log and an ok suffix.
 */
package jSMS.history.action;

import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

public class EnableHistoryAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public EnableHistoryAction() {
        putValue(NAME, "Ativar envio de mensagens");
        putValue(SHORT_DESCRIPTION, "Habilita/Desabilita o envio de mensagens");
        putValue(MNEMONIC_KEY, new Integer('N'));
        putValue(ACTION_COMMAND_KEY, "active-history");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox; any other source fails this cast with a
        // ClassCastException before anything is logged.
        boolean b = ((JCheckBox) e.getSource()).isSelected();

        if (b) {
            Gui.getInstance().getStatusBar().log("Ativando o envio de mensagens... ");
        } else {
            Gui.getInstance().getStatusBar().log("Desativando o envio de mensagens... ");
        }

        HistoryManager.getInstance().setActive(b);

        Gui.getInstance().getStatusBar().append("ok.");
    }
}
