/*
 * Menu action that removes the selected profile, logs progress on the status bar and flags the
 * profile set as changed.
 */
package jSMS.profile.action;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RemoveProfileAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 4812597039047828699L;

	public RemoveProfileAction() {
		putValue(NAME, "Remover");
		putValue(SHORT_DESCRIPTION, "Remove o perfil selecionado");
		putValue(MNEMONIC_KEY, KeyEvent.VK_R);
		putValue(ACTION_COMMAND_KEY, "del-profile");
	}

	public void actionPerformed(ActionEvent e) {
		UserProfile entry;

		entry = ProfileManager.getInstance().getSelectedProfile();
		if (entry != null) {
			Gui.getInstance().getStatusBar().log("Removendo perfil " + entry.getName() + "... ");
			// The status bar reports ok whatever removeProfile returns; with no selection only an
			// error is logged.
			ProfileManager.getInstance().removeProfile(entry);
			JSMSProperties.getInstance().setProfilesChanged(true);
			Gui.getInstance().getStatusBar().append("ok.");
		} else
			Gui.getInstance().getStatusBar().logError("Nenhum perfil selecionado.");
	}
}
