/*
 * Removes every contact selected in the table and also removes each removed name from all groups.
 * Groups are marked changed whenever a group held the name. The group tree is rebuilt once after
 * the loop, then the table selection is cleared and the contacts are marked changed. An empty
 * selection only logs an error.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * Remove um ou mais contatos selecionados.
 * 
 */
public class RemoveContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public RemoveContactAction()
	{
		putValue(Action.NAME, "Remover");
		putValue(Action.SHORT_DESCRIPTION, "Remove o(s) contato(s) selecionado(s)");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		putValue(Action.ACTION_COMMAND_KEY, "remove-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Gui.getInstance().getStatusBar().log("Removendo contato(s)... ");		
		
		// verifica se existe algum contato selecionado
		ArrayList<ContactEntry> selectedContacts = ContactManager.getInstance().getSelectedContactsFromTable();
		// The reported count is the selection size. For example, 3 selected always gives "3
		// removidos.".
		int total = selectedContacts.size();
		if (total != 0)
		{
			for(int i = 0; i < total; i++)
			{			
				ContactEntry contactEntry = selectedContacts.get(i);
				// The entry is removed from the contact list, while groups are cleaned by the name
				// read from that same entry.
				ContactManager.getInstance().removeContact(contactEntry);
				
				// remove tambem este contato de todos os grupos
				if (ContactGroupManager.getInstance().removeContactByName(contactEntry.getName()))
					JSMSProperties.getInstance().setGroupsChanged(true);
			}
			
			// The tree is rebuilt once for the whole batch rather than once per removed contact.
			ContactGroupManager.getInstance().rebuildTree();
						
			// mensagem final, depende do numero de contatos removidos
			if (total == 1)
				Gui.getInstance().getStatusBar().append("um removido.");
			else
				Gui.getInstance().getStatusBar().append(total + " removidos.");
			
			ContactManager.getInstance().getTable().clearSelection();
			JSMSProperties.getInstance().setContactsChanged(true);
		}
		else
			Gui.getInstance().getStatusBar().appendError("nenhum selecionado.");
	}

}
