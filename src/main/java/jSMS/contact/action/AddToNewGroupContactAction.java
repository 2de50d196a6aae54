/*
 * Creates a new group through its own AddGroupAction and puts the names of all contacts selected
 * in the table into it. The selection is read first, so an empty selection logs an error before
 * any group is created. The reported count is always the selection size, because addContact's
 * result is ignored here. After adding, the group tree is rebuilt, groups are marked changed and
 * the message tab's character count is refreshed, as when adding to an existing group.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.group.action.AddGroupAction;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * Adiciona um ou mais contatos selecionados a um novo grupo.
 * 
 */
public class AddToNewGroupContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;
	
	private AddGroupAction addGroupAction = new AddGroupAction();
	
	public AddToNewGroupContactAction()
	{
		putValue(Action.NAME, "Novo grupo");
		putValue(Action.SHORT_DESCRIPTION, "Cria um novo grupo e adiciona o(s) contato(s) selecionado(s) ao mesmo");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
		putValue(Action.ACTION_COMMAND_KEY, "addToNewGroup-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// verifica se existe algum contato selecionado
		ArrayList<ContactEntry> contacts = ContactManager.getInstance().getSelectedContactsFromTable();
		int total = contacts.size();
		if (total != 0)
		{
			Gui.getInstance().getStatusBar().log("Criando grupo de contatos... ");

			// Row -1 clears the group tree selection before addGroup runs.
			ContactGroupManager.getInstance().getGroupTree().setSelectionRow(-1);
			ContactGroup contactGroup = addGroupAction.addGroup();
			// A null group is reported as cancelled by the user, and then no contacts are added.
			if (contactGroup != null)
			{
				Gui.getInstance().getStatusBar().log("Adicionando contato(s) a " + contactGroup + "... ");
				
				// Unlike adding to an existing group, refused names are not subtracted, so 4
				// selected contacts always report "4 adicionados.".
				for(int i = 0; i < total; i++)
					contactGroup.addContact(contacts.get(i).getName());
								
				if (total == 1)
					Gui.getInstance().getStatusBar().append("um adicionado.");
				else
					Gui.getInstance().getStatusBar().append(total + " adicionados.");
				
				ContactGroupManager.getInstance().rebuildTree();
				JSMSProperties.getInstance().setGroupsChanged(true);
				Gui.getInstance().getMessageTab().updateCharCount();
			}
			else
				Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
		}
		else
			Gui.getInstance().getStatusBar().appendError("nenhum contato selecionado.");
	}
}
