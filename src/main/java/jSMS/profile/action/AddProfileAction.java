/*
 * Menu action that runs the new-profile editor and selects the profile it returns. When name, ddd
 * and phone number are all filled in, it shows the expensive-profile warning.
 */
package jSMS.profile.action;

import jSMS.gui.EditEntry;
import jSMS.gui.WarningMessageDialog;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class AddProfileAction extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;

	// constructors
	public AddProfileAction() {
		putValue(NAME, "Novo");
		putValue(SHORT_DESCRIPTION, "Adiciona um novo perfil");
		putValue(MNEMONIC_KEY, KeyEvent.VK_N);
		putValue(ACTION_COMMAND_KEY, "add-profile");
	}

	public void actionPerformed(ActionEvent e) {
		UserProfile userProfile;

		userProfile = new EditEntry.EditUserProfile("Novo perfil", "Criando perfil... ")
				.processProfileData();
		// A null result leaves nothing to select. A profile missing from the manager's list leaves
		// the combo box with no selection.
		if (userProfile != null) {
			ProfileManager.getInstance().selectProfile(userProfile);
			if (!userProfile.getName().equals("")
					&& !userProfile.getDDD().equals("")
					&& !userProfile.getPhoneNumber().equals(""))
				WarningMessageDialog.showExpensiveProfileWarning();
		}
	}

}
