/*
 * Removes every contact group after a yes/no warning confirmation, then reports the outcome on the
 * status bar. ContactGroupManager.clear returns a value that picks the message: -1 when there were
 * no groups, 0 when none was removed, otherwise the number removed. Only a positive count flags
 * the group data as changed.
 */
package jSMS.group.action;

import jSMS.JSMSProperties;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ClearGroupAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 2608034129698516713L;
	
	public ClearGroupAction() {
		putValue(Action.NAME, "Limpar");
		putValue(Action.SHORT_DESCRIPTION, "Remove todos os grupos de contatos");
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_L);
		putValue(Action.ACTION_COMMAND_KEY, "clear-groups");
	}
	public void actionPerformed(ActionEvent e) {
		Gui.getInstance().getStatusBar().log("Removendo grupos de contatos... ");
		
		int response = JOptionPane.showConfirmDialog(Gui.getInstance(), "Tem certeza que deseja limpar a lista de grupos de contatos?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than YES, including closing the dialog, leaves the groups untouched and
		// is reported as cancelled by the user.
		if (response == JOptionPane.YES_OPTION) {
			int total = ContactGroupManager.getInstance().clear();
			if (total == -1) {
				Gui.getInstance().getStatusBar().append("não há grupos.");
			}
			else if (total == 0) {
				Gui.getInstance().getStatusBar().append("nenhum removido.");
			}
			else {
				// Exactly one removal gets a singular phrase; any larger count is printed, e.g. 4
				// gives "4 removidos."
				if (total == 1) {
					Gui.getInstance().getStatusBar().append("um removido.");
				}
				else {
					Gui.getInstance().getStatusBar().append(total + " removidos.");
				}
				
				JSMSProperties.getInstance().setGroupsChanged(true);
			}
		}
		else {
			Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");		
		}
	}
}
