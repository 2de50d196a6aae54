/*
 * Creates a contact group with a name the user types, placing one under each group selected in the
 * group tree, or once with a null parent when nothing is selected. actionPerformed logs the start
 * on the status bar and appends "ok." or a cancel note, depending on whether addGroup returned a
 * group. addGroup does the work and flags the group data as changed in JSMSProperties each time it
 * creates a group.
 */
package jSMS.group.action;

import jSMS.JSMSProperties;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class AddGroupAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;
	
	public AddGroupAction() {
		putValue(Action.NAME, "Novo");
		putValue(Action.SHORT_DESCRIPTION, "Adiciona um novo grupo de contatos");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);
		putValue(Action.ACTION_COMMAND_KEY, "add-contact_group");
	}

	public void actionPerformed(ActionEvent e) {	
		Gui.getInstance().getStatusBar().log("Criando grupo de contatos... ");
		
		ContactGroup newGroup = addGroup();
		if (newGroup == null) {
			Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
		}
		else {
			Gui.getInstance().getStatusBar().append("ok.");
		}	
	}
	
	public ContactGroup addGroup() {
		ArrayList<ContactGroup> groups = ContactGroupManager.getInstance().getGroupTree().getSelectedGroups();
	
		// A null selection becomes a one-element list holding null, so the loop below still runs
		// once, passing a null parent to the manager.
		if (groups == null) {
			groups = new ArrayList<ContactGroup>(1);
			groups.add(null);
		}
		
		ContactGroup newGroup = null;
		
		String name = (String)JOptionPane.showInputDialog(Gui.getInstance(), "Nome para o novo grupo de contatos:", "Novo grupo", JOptionPane.QUESTION_MESSAGE);
		// Cancel (null) and an empty name both return null before anything is created, and
		// actionPerformed reports that as cancelled by the user.
		if (name == null || name.length() == 0) {
			return null;
		}
		
		int size = groups.size();
		for (int i = 0; i < size; i++) {
			ContactGroup group = groups.get(i);
			
			// An existing group with that name under the same parent is reused rather than created
			// again. The returned group is the one from the last parent in the list: with two
			// parents, where only the second already holds the name, the existing group is
			// returned.
			if ((newGroup = ContactGroupManager.getInstance().searchGroupByName(name, group)) == null) {
				newGroup = ContactGroupManager.getInstance().addGroup(name, group);
				JSMSProperties.getInstance().setGroupsChanged(true);
			}
		}	
		
		return newGroup;
	}
}
