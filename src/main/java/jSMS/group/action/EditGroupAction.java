/*
 * Renames each group selected in the group tree, asking for the new names one group at a time.
 * When another group under the same parent already has the new name, the user chooses whether to
 * replace it; declining skips only that group. The tree is rebuilt and the group data flagged as
 * changed once, after the loop, and only if at least one rename happened.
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

public class EditGroupAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;
	
	public EditGroupAction() {
		putValue(Action.NAME, "Editar");
		putValue(Action.SHORT_DESCRIPTION, "Altera o nome de grupos de contatos. Se houver um contato selecionado, o grupo ao qual o mesmo pertence será editado.");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
		putValue(Action.ACTION_COMMAND_KEY, "edit-contact_group");
	}

	public void actionPerformed(ActionEvent e) {
		ArrayList<ContactGroup> groups = ContactGroupManager.getInstance().getGroupTree().getSelectedGroups();
		if (groups == null) {
			Gui.getInstance().getStatusBar().logError("Selecione pelo menos um grupo de contatos.");
			return;
		}
		
		boolean changed = false;
		
		int size = groups.size();
		for (int i = 0; i < size; i++) {
			ContactGroup group = groups.get(i);
			
			Gui.getInstance().getStatusBar().log("Editando grupo de contatos " + group + "... ");
			
			// The group is passed as the initial selection value, so the text field starts with
			// its current name.
			String name = (String)JOptionPane.showInputDialog(Gui.getInstance(), "Novo nome para o grupo de contatos:", "Editar grupo", JOptionPane.QUESTION_MESSAGE, null, null, group);
			if (name == null || name.length() == 0) {
				Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
			}
			else {
				// Entering the unchanged name changes nothing and is reported as already existing.
				if (!group.toString().equals(name)) {
					// The clash check is limited to the siblings under the group's parent, which
					// is null for a top-level group.
					ContactGroup g = ContactGroupManager.getInstance().searchGroupByName(name, group.getParentGroup());
					if (g != null) {
						int option = JOptionPane.showConfirmDialog(Gui.getInstance(), "Já existe um grupo de contatos com o nome " + name + ".\nDeseja substitui-lo?", "Novo grupo", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						// Only YES replaces the existing group; NO or closing the dialog skips this one.
						if (option != JOptionPane.YES_OPTION) {
							Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
							continue;
						}
												
						// For a nested group, the clashing group is taken out of its parent's
						// sub-group list, and the renamed group's parent is set to that same
						// parent. For a top-level group, the manager removes the clash instead.
						if (group.getParentGroup() != null) {
							g.getParentGroup().getSubGroups().remove(g);
							group.setParentGroup(g.getParentGroup());
						}
						else {
							ContactGroupManager.getInstance().removeGroup(g);
						}
					}
					
					// The rename runs only after any clashing group has been dropped in the step
					// above.
					group.setName(name);
	
					changed = true;
					Gui.getInstance().getStatusBar().append("renomeado para " + name + ".");
				}
				else {
					Gui.getInstance().getStatusBar().append("já existente.");
				}
			}
		}		
		
		if (changed) {
			ContactGroupManager.getInstance().rebuildTree();
			JSMSProperties.getInstance().setGroupsChanged(true);
		}
	}
}
