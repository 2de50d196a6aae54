/*
 * Adds the contacts selected in the contacts table, by name, to every group selected in the group
 * tree, and reports on the status bar how many were new to each group. With no group selected it
 * only logs an error, and with no table row selected it appends an error and adds nothing. Only a
 * group that gained at least one contact triggers a tree rebuild and the changed flag in
 * JSMSProperties. The message tab's character count is refreshed whenever at least one group was
 * selected.
 */
package jSMS.group.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;

public class AddSelectionGroupAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;
	
	public AddSelectionGroupAction() {
		putValue(Action.NAME, "Adicionar contato(s)");
		putValue(Action.SHORT_DESCRIPTION, "Adiciona, ao grupo selecionado, os contatos que estão selecionados na aba contatos");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
		putValue(Action.ACTION_COMMAND_KEY, "add-contacts_to_groups");
	}

	public void actionPerformed(ActionEvent e) {	
		ArrayList<ContactGroup> groups = ContactGroupManager.getInstance().getGroupTree().getSelectedGroups();
		if (groups != null) {
			Gui.getInstance().getStatusBar().log("Adicionando contato(s) a " + groups + "... ");
			
			int[] rows = ContactManager.getInstance().getTable().getSelectedRows();
			int total = rows.length;
			
			if (total != 0) {
				for (int i = 0; i < groups.size(); i++) {
					ContactGroup group = groups.get(i);
					// count of contacts actually added to this group
					total = rows.length;
	
					// A false result from addContact decrements the count, and the messages below
					// read such a name as one already in the group. For example, 3 selected rows
					// with one of them already in the group give "2 adicionados."
					for (int j = 0; j < rows.length; j++) {
						ContactEntry entry = ContactManager.getInstance().getContactFromTable(rows[j]);
						if (!group.addContact(entry.getName())) {
							total--;
						}
					}
					
					// One message is appended per group, so with several groups the results follow
					// one another after the single log line.
					if (total == 0) {
						Gui.getInstance().getStatusBar().append("contato(s) já existente(s).");
					}
					else {
						if (total == 1) {
							Gui.getInstance().getStatusBar().append("um adicionado.");
						}
						else {
							Gui.getInstance().getStatusBar().append(total + " adicionados.");
						}
						
						// Being inside the loop, the rebuild runs once for every group that gained
						// contacts, not once per action.
						ContactGroupManager.getInstance().rebuildTree();
						JSMSProperties.getInstance().setGroupsChanged(true);
					}
				}
			}
			else {
				Gui.getInstance().getStatusBar().appendError("nenhum contato selecionado.");
			}
			
			Gui.getInstance().getMessageTab().updateCharCount();
		}
		else {
			Gui.getInstance().getStatusBar().logError("Selecione pelo menos um grupo de contatos.");
		}
	}
}
