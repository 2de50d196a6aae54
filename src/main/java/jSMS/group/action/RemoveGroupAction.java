/*
 * Removes the groups selected in the tree through ContactGroupManager.removeSelectedGroups and
 * turns the returned value into a status-bar message. -1 means nothing was selected and is shown
 * as an error, 0 means none was removed, and any other value is the number removed.
 */
package jSMS.group.action;

import jSMS.JSMSProperties;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class RemoveGroupAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 6427463216263293995L;
	
	public RemoveGroupAction() {
		putValue(Action.NAME, "Remover");
		putValue(Action.SHORT_DESCRIPTION, "Remove o(s) grupo(s) de contatos selecionado(s)");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
		putValue(Action.ACTION_COMMAND_KEY, "remove-group");
	}
	
	public void actionPerformed(ActionEvent e) {
		Gui.getInstance().getStatusBar().log("Removendo grupo(s) de contato... ");
		
		int total = ContactGroupManager.getInstance().removeSelectedGroups();
		if (total == -1) {
			Gui.getInstance().getStatusBar().appendError("nenhum selecionado.");
		}
		else if (total == 0) {
			Gui.getInstance().getStatusBar().append("nenhum removido.");
		}
		else {
			// A count of 1 gets a singular phrase; larger counts are printed, e.g. 3 gives "3
			// removidos."
			if (total == 1) {
				Gui.getInstance().getStatusBar().append("um removido.");
			}
			else {
				Gui.getInstance().getStatusBar().append(total + " removidos.");
			}
			
			// The tree selection is cleared and the changed flag set only after a positive count;
			// on -1 or 0 the selection is kept as it was.
			ContactGroupManager.getInstance().getGroupTree().clearSelection();
			JSMSProperties.getInstance().setGroupsChanged(true);
		}
	}
}
