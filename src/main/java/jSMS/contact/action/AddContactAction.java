/*
 * Lets the user create a contact through an edit dialog and selects the returned entry in the
 * contact list. The constructor only sets the Swing action properties, and all the work happens in
 * actionPerformed.
 */
package jSMS.contact.action;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.EditEntry;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Adiciona um novo contato.
 * 
 */
public class AddContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public AddContactAction()
	{
		putValue(Action.NAME, "Novo");
		putValue(Action.SHORT_DESCRIPTION, "Adiciona um novo contato");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
		putValue(Action.ACTION_COMMAND_KEY, "add-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		EditEntry.EditContactEntry editEntry = new EditEntry.EditContactEntry("Novo contato", "Criando contato... ");
		
		ContactEntry contactEntry = editEntry.processContactData();
		// A null result means the dialog produced no contact, and then nothing is selected.
		if (contactEntry != null)
			ContactManager.getInstance().selectElement(contactEntry, false);
	}
}
