/*
 * Menu action that edits the selected profile through the profile editor and reconciles the result
 * with the manager's list.
 */
package jSMS.profile.action;

import jSMS.gui.EditEntry;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class EditProfileAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;

	// constructors
	public EditProfileAction() {
		putValue(NAME, "Editar");
		putValue(SHORT_DESCRIPTION, "Edita o perfil selecionado");
		putValue(MNEMONIC_KEY, KeyEvent.VK_E);
		putValue(ACTION_COMMAND_KEY, "edit-profile");
	}

	public void actionPerformed(ActionEvent e) {
		UserProfile entry, newProfile;

		entry = ProfileManager.getInstance()
				.getSelectedProfile();
		if (entry != null) {
			newProfile = new EditEntry.EditUserProfile("Editar perfil",
					"Editando perfil " + entry.getName() + "... ")
					.processProfileData(entry);
			if (newProfile != null)
				if (entry.getName().equals(newProfile.getName())) {
					entry.setDDD(newProfile.getDDD());
					entry.setName(newProfile.getName());
					entry.setPhoneNumber(newProfile.getPhoneNumber());
					entry.setLoginsFrom(newProfile);
					ProfileManager.getInstance().selectProfile(entry);
				} else { // must remove 'entry'
					ProfileManager.getInstance().removeProfile(entry);
					ProfileManager.getInstance().selectProfile(newProfile);
				}
		}
	}
}
