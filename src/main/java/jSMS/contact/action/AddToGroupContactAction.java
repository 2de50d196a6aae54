/*
 * Adds every contact selected in the contact table to the group fixed at construction, and logs
 * progress in the status bar. Each entry's name, not the entry itself, is passed to the group. The
 * counter starts at the selection size and drops for each name the group refuses, so it ends as
 * the number actually added. The group tree is rebuilt, groups are marked changed and the message
 * tab's character count is refreshed only when at least one name was added.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * Adiciona um ou mais contatos selecionados a um grupo.
 * 
 */
public class AddToGroupContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	private ContactGroup contactGroup;

	public AddToGroupContactAction(ContactGroup contactGroup)
	{
		this.contactGroup = contactGroup;
		putValue(Action.NAME, contactGroup.toString());
		putValue(Action.SHORT_DESCRIPTION,
				"Adiciona o(s) contato(s) selecionado(s) ao grupo de contatos " + contactGroup.toString());
		// The mnemonic is the first character of the group's name, so the group must have a
		// non-empty name or charAt(0) throws.
		putValue(Action.MNEMONIC_KEY, new Integer(contactGroup.toString().charAt(0)));
		putValue(Action.ACTION_COMMAND_KEY, "addToGroup-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Gui.getInstance().getStatusBar().log("Adicionando contato(s) a " + contactGroup + "... ");

		ArrayList<ContactEntry> contacts = ContactManager.getInstance().getSelectedContactsFromTable();
		int total = contacts.size();
		if (total != 0)
		{
			for(int i = 0; i < contacts.size(); i++)
			{
					ContactEntry entry = contacts.get(i);
					// A false return counts as not added. For example, with 3 selected and 1
					// already in the group, total goes from 3 to 2 and the status bar shows "2
					// adicionados.".
					if (!contactGroup.addContact(entry.getName()))
						total--;
			}
			
			// When every name is refused, total is 0 and only the already-existing message
			// appears, with no rebuild and no change flag.
			if (total != 0)
			{
				if (total == 1)
					Gui.getInstance().getStatusBar().append("um adicionado.");
				else
					Gui.getInstance().getStatusBar().append(total + " adicionados.");
			
				ContactGroupManager.getInstance().rebuildTree();
				JSMSProperties.getInstance().setGroupsChanged(true);
				Gui.getInstance().getMessageTab().updateCharCount();
			}
			else 
				Gui.getInstance().getStatusBar().append("contato(s) já existente(s).");
		}
		else
			Gui.getInstance().getStatusBar().appendError("nenhum contato selecionado.");
	}
}
