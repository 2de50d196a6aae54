/*
 * Drives the profile actions with scripted answers to their dialogs, and checks the resulting
 * profile, its logins for each operator, and the status line. Both tests share the program's
 * single profile list. The second one clears the list and then adds back a profile named jSMS.
 */
package jSMS;

import static jSMS.TestProgram.click;
import static jSMS.TestProgram.option;
import static jSMS.TestProgram.run;
import static jSMS.TestProgram.status;
import static jSMS.TestProgram.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;
import jSMS.profile.action.AddProfileAction;
import jSMS.profile.action.ClearProfileAction;
import jSMS.profile.action.EditProfileAction;
import jSMS.profile.action.RemoveProfileAction;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	@Test
	public void aNewProfileTakesTheLoginsOfTheOperatorsThatRequireOneAndIsEditedInPlace() throws Exception {
		final String[] statusWhileOpen = new String[1];
		// The changed flag is reset first, so the check at the end reflects only this add.
		JSMSProperties.getInstance().setProfilesChanged(false);
		// The first answer confirms an empty name and records the status while the dialog is still
		// open. Later answers give the name, then "maria;segredo", which becomes Conecta's login
		// and password.
		run(() -> new AddProfileAction().actionPerformed(null), type("Ok", ""), w -> {
			statusWhileOpen[0] = status();
			type("Novo", "Trabalho").accept(w);
		}, option("maria;segredo"), w -> click(w, "Ok"));
		assertEquals("Criando perfil... nome inválido.", statusWhileOpen[0]);
		assertEquals("Criando perfil... ok.", status());
		UserProfile profile = ProfileManager.getInstance().getSelectedProfile();
		assertEquals("Trabalho", profile.getName());
		assertEquals("maria", profile.getLoginsFor("Conecta").get(0).getLogin());
		assertEquals("segredo", profile.getLoginsFor("Conecta").get(0).getPassword());
		assertTrue(JSMSProperties.getInstance().hadProfilesChanged());

		// A cancelled edit leaves the logins as they were; the same name keeps the profile.
		run(() -> new EditProfileAction().actionPerformed(null), w -> {
			// The first login is selected and removed, then the dialog is cancelled, so the
			// removal must not stick.
			TestProgram.find(w, javax.swing.JList.class).get(0).setSelectedIndex(0);
			click(w, "Remover");
			click(w, "Cancelar");
		});
		assertEquals(1, profile.getLoginsFor("Conecta").size());
		run(() -> new EditProfileAction().actionPerformed(null), type("Ok", null, "11", "81234567"));
		// Editing without a new name changes the existing object in place: the same reference, the
		// new DDD, and the same logins.
		assertTrue(profile == ProfileManager.getInstance().getProfileByName("Trabalho"));
		assertEquals("11", profile.getDDD());
		assertEquals("maria", profile.getLoginsFor("Conecta").get(0).getLogin());

		run(() -> new RemoveProfileAction().actionPerformed(null));
		assertNull(ProfileManager.getInstance().getProfileByName("Trabalho"));
	}

	@Test
	public void aNewProfileWithPhoneWarnsThatItCostsCharactersAndClearEmptiesTheList() throws Exception {
		run(() -> new AddProfileAction().actionPerformed(null), type("Ok", "Casa", "11", "81234567"), w -> click(w, "Ok"));
		assertEquals("Casa", ProfileManager.getInstance().getSelectedProfile().getName());

		run(() -> new ClearProfileAction().actionPerformed(null), option(JOptionPane.YES_OPTION));
		assertTrue(ProfileManager.getInstance().isEmpty());
		assertNull(ProfileManager.getInstance().getSelectedProfile());
		// Adds a profile back after the clear, so the list is not left empty.
		ProfileManager.getInstance().addProfile(null, new UserProfile("jSMS", "", ""));
	}
}
