/*
 * Keeps user profiles in a name-ordered list that backs a lazily built combo box, and moves that
 * combo box's selection as profiles are added, removed or cleared. The shared instance comes from
 * getInstance. getComboBox must run before addProfile, clear, removeProfile or selectProfile,
 * because their selection steps use the combo box. dataChanged marks the profile set as modified
 * in the application properties.
 */
package jSMS.profile;

import jSMS.AbstractManager;
import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ProfileManager extends AbstractManager<UserProfile> {
	private static final ProfileManager instance = new ProfileManager();
	private JComboBox comboBox;

	public static ProfileManager getInstance() {
		return instance;
	}

	public ProfileManager() {
		super(UserProfile.class, "Profiles.filepath");
	}

	public boolean addProfile(String title, UserProfile profile) {
		UserProfile storedProfile;
		int i;

		storedProfile = getProfileByName(profile.getName());
		// An existing profile with the same name is removed before inserting, so names stay
		// unique. Only an explicit No cancels; Yes or closing the dialog overwrites.
		if (storedProfile != null)
			if (JOptionPane.showConfirmDialog(Gui.getInstance(), getOverwriteMessage(storedProfile), title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
				return false;
			else
				removeProfile(storedProfile);

		// Stops at the first entry whose name sorts after the new one, so a name-sorted list stays
		// sorted. With Ana and Carlos, Bia stops at i = 1. If no name sorts after it, i ends at
		// size and the profile is appended.
		for (i = 0; i < data.size(); i++) {
			UserProfile entry;

			entry = data.elementAt(i);
			if (entry.getName().compareTo(profile.getName()) > 0)
				break;
		}
		data.add(i, profile);
		selectElement(i);
		return true;
	}

	/**
	 * Returns the number removed, or -1 when the list was already empty.
	 */
	public int clear() {
		int size;

		size = data.size();
		if (size != 0) {
			data.removeAllElements();
			selectFirstElement();
			return size;
		} else
			return -1;
	}

	protected void dataChanged() {
		// Falls back to the first item when the model has items but none is selected.
		if (comboBox.getModel().getSize() != 0 && comboBox.getSelectedIndex() == -1)
			comboBox.setSelectedIndex(0);
		JSMSProperties.getInstance().setProfilesChanged(true);
	}

	public JComboBox getComboBox() {
		if (comboBox == null) {
			comboBox = new JComboBox(data);
			// The saved selection is tried first as an index, and an out-of-range index is
			// ignored. Text that doesn't parse as an integer is looked up as a profile name, so a
			// numeric name is read as an index.
			String selection = JSMSProperties.getInstance().getProperty("Profile.selected");
			if (selection != null && selection.length() > 0) {
				try {
					int index;
					index = Integer.parseInt(selection);
					if (index > -1 && index < data.size())
						comboBox.setSelectedIndex(index);
				} catch (NumberFormatException e) {
					UserProfile selectedProfile;
					selectedProfile = getProfileByName(selection);
					if (selectedProfile != null)
						comboBox.setSelectedItem(selectedProfile);
				}
			}
		}

		return comboBox;
	}

	public String getOverwriteMessage(Object object) {
		UserProfile profile;

		profile = (UserProfile) object;
		return "Já existe um perfil com o nome " + profile.getName() + ".\nDeseja substitui-lo?";
	}

	/**
	 * Returns null only for an index at or past the end.
	 */
	public UserProfile getProfile(int index) {
		if (index < data.size())
			return data.elementAt(index);
		else
			return null;
	}

	public UserProfile getProfileByName(String name) {
		for (int i = 0; i < data.size(); i++) {
			UserProfile profile;

			profile = getProfile(i);
			if (profile.getName().equals(name))
				return profile;
		}
		return null;
	}

	public UserProfile getSelectedProfile() {
		if (comboBox == null)
			return null;
		else
			return (UserProfile) comboBox.getSelectedItem();
	}

	/**
	 * Profiles match by equal names; -1 when none matches.
	 */
	protected int indexOfCompatibleData(Object object) {
		UserProfile profile;
		int size;

		profile = (UserProfile) object;
		size = data.size();
		for (int iData = 0; iData < size; iData++) {
			UserProfile dataProfile;

			dataProfile = data.elementAt(iData);
			if (profile.getName().equals(dataProfile.getName()))
				return iData;
		}

		return -1;
	}

	public boolean isEmpty() {
		if (data == null || data.size() == 0)
			return true;
		else
			return false;
	}

	public boolean removeProfile(UserProfile entry) {
		// removeElement matches by equals, which UserProfile doesn't override, so only that very
		// object is removed.
		if (data.removeElement(entry)) {
			selectFirstElement();
			return true;
		} else
			return false;
	}

	private void selectElement(int index) {
		if (index == -1)
			comboBox.setSelectedItem(null);
		else
			comboBox.setSelectedIndex(index);
	}

	private void selectFirstElement() {
		if (comboBox.getModel().getSize() != 0)
			selectElement(0);
		else
			selectElement(-1);
	}

	public void selectProfile(UserProfile userProfile) {
		// A profile not in the list gives -1, which clears the selection.
		selectElement(data.indexOf(userProfile));
	}
}
