/*
 * Switches sending to individual contacts by showing the contact combo, hiding the group combo,
 * storing "contacts" under Sending.mode and refreshing the operator logo. The event source must be
 * a JToggleButton or the cast throws ClassCastException. When the button is not selected, nothing
 * changes.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Ativa o modo de envio para contatos.
 * 
 */
public class EnableSendingContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public EnableSendingContactAction()
	{
		putValue(Action.NAME, "Contatos");
		putValue(Action.SHORT_DESCRIPTION, "Modo de envio para contatos");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		putValue(Action.ACTION_COMMAND_KEY, "set-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean selected = ((JToggleButton) e.getSource()).isSelected();
		if (selected) // deve ser sempre verdadeiro
		{
			// Using selected and its negation keeps exactly one of the two combos visible.
			ContactManager.getInstance().getComboBox().setVisible(selected);
			
			ContactGroupManager.getInstance().getComboBox().setVisible(!selected);
			
			JSMSProperties.getInstance().setProperty("Sending.mode", "contacts");
			
			// The logo is refreshed last, after the mode property has been stored.
			Gui.getInstance().getMessageTab().updateOperatorLogo();
		}
	}
}
