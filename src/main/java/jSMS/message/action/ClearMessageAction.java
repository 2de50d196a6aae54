/*
 * Empties the message being typed in the message tab and reports the result on the status bar.
 */
package jSMS.message.action;

import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;

public class ClearMessageAction extends AbstractJSMSAction {
    private static final long serialVersionUID = -1956463865428186962L;

    public ClearMessageAction() {
        putValue(NAME, "Limpar");
        putValue(SHORT_DESCRIPTION, "Apaga a mensagem atual");
        putValue(MNEMONIC_KEY, new Integer('L'));
        putValue(ACTION_COMMAND_KEY, "clear-message");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui gui = Gui.getInstance();

        gui.getStatusBar().log("Limpando a mensagem digitada... ");
        
        // A false result from clearMessage is reported as already empty; either way, focus goes
        // back to the message area so the user can keep typing.
        if (gui.getMessageTab().clearMessage())
            gui.getStatusBar().append("ok.");
        else
            gui.getStatusBar().append("já está vazia.");
        
        gui.getMessageTab().focusMessageArea();
    }
}
