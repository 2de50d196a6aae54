/*
 * Opens an edit dialog for each contact selected in the table, one after another. When the name
 * changes, group memberships are renamed first, then the old entry is removed and the dialog's new
 * entry is selected. When the name stays the same, the new values are copied onto the original
 * entry and that entry stays in place. Groups are marked changed only when a rename actually
 * replaced a name in some group.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.EditEntry;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * Edita o contato selecionado.
 * 
 */
public class EditContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public EditContactAction()
	{
		putValue(Action.NAME, "Editar");
		putValue(Action.SHORT_DESCRIPTION, "Edita o(s) contato(s) selecionado(s)");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
		putValue(Action.ACTION_COMMAND_KEY, "edit-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ArrayList<ContactEntry> selectedContacts = ContactManager.getInstance().getSelectedContactsFromTable();
		int size = selectedContacts.size();
		
		// Each selected contact gets its own dialog. A null result from one dialog leaves that
		// contact untouched and moves on to the next.
		for(int i = 0; i < size; i++)
		{
			ContactEntry contactEntry = selectedContacts.get(i);
			
			EditEntry.EditContactEntry editEntry = new EditEntry.EditContactEntry("Editar contato", 
					"Editando contato " + contactEntry.getName() + "... ");
			
			ContactEntry newEntry = editEntry.processContactData(contactEntry);
			if (newEntry != null)
			{
				// The comparison is case-sensitive, so changing "ana" to "Ana" takes the rename
				// path.
				if (!contactEntry.getName().equals(newEntry.getName()))
				{
					// se o nome mudou e for substituido em algum grupo
					if (ContactGroupManager.getInstance().replaceContactsName(contactEntry.getName(), newEntry.getName()))
						JSMSProperties.getInstance().setGroupsChanged(true);
					
					// Groups are renamed before the old entry is removed, and replaceContactsName
					// is given both the old and the new name.
					ContactManager.getInstance().removeContact(contactEntry);
					ContactManager.getInstance().selectElement(newEntry, true);
				}
				else
				{
					// se nao, seta os novos valores para o contato original
					contactEntry.setDDD(newEntry.getDDD());
					// The name copied here always equals the current one, because this branch runs
					// only when the names match.
					contactEntry.setName(newEntry.getName());
					contactEntry.setPhoneNumber(newEntry.getPhoneNumber());
					contactEntry.setComment(newEntry.getComment());
					
					// rebuild na arvore, pois os dados podem ter mudado
					ContactGroupManager.getInstance().rebuildTree();
					ContactManager.getInstance().selectElement(contactEntry, true);
				}
			}
			
		}
	}
	
}
