/*
 * Menu action that empties the profile list after a confirmation and reports on the status bar how
 * many profiles were removed, or why none were.
 */
package jSMS.profile.action;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.profile.ProfileManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class ClearProfileAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 7613846150991239326L;

	public ClearProfileAction() {
		putValue(NAME, "Limpar");
		putValue(SHORT_DESCRIPTION, "Limpa a lista de perfis");
		putValue(MNEMONIC_KEY, KeyEvent.VK_L);
		putValue(ACTION_COMMAND_KEY, "clear-profilesList");
	}

	public void actionPerformed(ActionEvent e) {
		int response;

		Gui.getInstance().getStatusBar().log("Limpando a lista de perfis... ");
		response = JOptionPane.showConfirmDialog(Gui.getInstance(), "Tem certeza que deseja limpar a lista de perfis?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Only an explicit Yes proceeds; No or closing the dialog counts as cancelled.
		if (response == JOptionPane.YES_OPTION) {
			int total;

			total = ProfileManager.getInstance().clear();
			// -1 from clear means the list was already empty; a count of 1 gets the singular
			// wording.
			if (total == -1)
				Gui.getInstance().getStatusBar().append("já está vazia.");
			else if (total == 0)
				Gui.getInstance().getStatusBar().append("nenhum removido.");
			else {
				if (total == 1)
					Gui.getInstance().getStatusBar().append("um removido.");
				else
					Gui.getInstance().getStatusBar().append(total + " removidos.");
				// Changes are flagged only when profiles were actually removed.
				JSMSProperties.getInstance().setProfilesChanged(true);
			}
		} else
			Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
	}
}
