/*
 * Switches sending to contact-group mode when its toggle button becomes selected. It shows the
 * group combo box, hides the contact combo box, stores "groups" under the "Sending.mode" property
 * and refreshes the operator logo on the message tab. Deselecting the button does nothing here.
 */
package jSMS.group.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class EnableSendingGroupAction extends AbstractJSMSAction {	
	private static final long serialVersionUID = 7332335195258858944L;

	public EnableSendingGroupAction() {
		putValue(Action.NAME, "Grupos");
		putValue(Action.SHORT_DESCRIPTION, "Modo de envio para grupos de contatos");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_G);
		putValue(Action.ACTION_COMMAND_KEY, "set-group");
	}
	
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JToggleButton; any other source makes this cast throw
		// ClassCastException.
		boolean b = ((JToggleButton) e.getSource()).isSelected();
		if (b) {
			ContactGroupManager.getInstance().getComboBox().setVisible(b);
			ContactManager.getInstance().getComboBox().setVisible(!b);
			
			JSMSProperties.getInstance().setProperty("Sending.mode", "groups");
			Gui.getInstance().getMessageTab().updateOperatorLogo();
		}
	}
}
