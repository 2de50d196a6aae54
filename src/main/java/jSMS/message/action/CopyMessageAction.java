/*
 * Copies the text of the message tab to the system clipboard, reports the result on the status
 * bar, then returns focus to the message area.
 */
package jSMS.message.action;

import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyMessageAction extends AbstractJSMSAction {
    private static final long serialVersionUID = -3814779705964768204L;

    public CopyMessageAction() {
        putValue(NAME, "Copiar");
        putValue(SHORT_DESCRIPTION, "Copia a mensagem para a área de transferência");
        putValue(MNEMONIC_KEY, new Integer('P'));
        putValue(ACTION_COMMAND_KEY, "copy-message");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui gui = Gui.getInstance();

        gui.getStatusBar().log("Copiando mensagem para a área de transferência... ");
        
        String msg = gui.getMessageTab().getMessage();
        // An empty message leaves the clipboard untouched and is reported as empty; getMessage
        // must not return null here.
        if (msg.length() != 0) {
            StringSelection ss = new StringSelection(msg);
            // The selection is passed as both contents and owner, since StringSelection implements
            // ClipboardOwner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
            gui.getStatusBar().append("ok.");
        } else {
            gui.getStatusBar().append("mensagem vazia.");
        }
        
        gui.getMessageTab().focusMessageArea();
    }
}
