package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.exception.JSMSException;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorLogin;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Modal dialog that creates or edits a contact or a profile. The status text opens a line in the
 * status bar and the outcome completes it; an invalid entry keeps the dialog open.
 */
public class EditEntry extends JDialog implements ActionListener {

	/**
	 * Dialog of a contact, with the comment row.
	 */
	public static class EditContactEntry extends EditEntry {
		private static final long	serialVersionUID	= 1L;

		public EditContactEntry(String title, String statusText) {
			super(title, statusText, true);
		}

		/**
		 * Returns the new contact, already added, or null when cancelled.
		 */
		public ContactEntry processContactData() {
			return processContactData(null);
		}

		/**
		 * A contact whose name changed is added in place of the original; with the same name it is
		 * only returned, for the caller to copy its fields into the original.
		 */
		public ContactEntry processContactData(ContactEntry original) {
			if (original != null)
				baseDataBox.copyDataFrom(original);

			while (showEntry()) {
				try {
					ContactEntry entry = baseDataBox.copyDataToContact();
					if ((original == null || !original.getName().equals(entry.getName()))
							&& !ContactManager.getInstance().addContact(getTitle(), original, entry))
						break;
					JSMSProperties.getInstance().setContactsChanged(true);
					return done(entry);
				} catch (JSMSException e) {
					Gui.getInstance().getStatusBar().appendError(e.getMessage() + ".");
				}
			}
			return done(null);
		}
	}

	/**
	 * Dialog of a profile, with the logins of each operator that requires one.
	 */
	public static class EditUserProfile extends EditEntry {
		private static final long	serialVersionUID	= 1L;

		private LoginManagerBox		loginManagerBox;

		public EditUserProfile(String title, String statusText) {
			super(title, statusText, false);

			if (!OperatorManager.getInstance().getLoginRequiredOperators().isEmpty()) {
				loginManagerBox = new LoginManagerBox();
				entryBox.add(Box.createVerticalStrut(15));
				entryBox.add(loginManagerBox);
			}
		}

		/**
		 * Returns the new profile, already added, or null when cancelled.
		 */
		public UserProfile processProfileData() {
			return processProfileData(null);
		}

		/**
		 * Same as processContactData: only a profile whose name changed is added.
		 */
		public UserProfile processProfileData(UserProfile original) {
			if (original != null)
				baseDataBox.copyDataFrom(original);

			// The box edits copies, so a cancelled dialog leaves the original logins untouched.
			if (loginManagerBox != null) {
				Hashtable<String, Vector<OperatorLogin>> logins = new Hashtable<String, Vector<OperatorLogin>>();
				ArrayList<AbstractOperator> operators = OperatorManager.getInstance().getLoginRequiredOperators();
				for (AbstractOperator operator : operators) {
					Vector<OperatorLogin> vector = new Vector<OperatorLogin>();
					if (original != null)
						vector.addAll(original.getLoginsFor(operator.getName()));
					logins.put(operator.getName(), vector);
				}
				loginManagerBox.setOriginalData(logins);
			}

			while (showEntry()) {
				try {
					UserProfile profile = baseDataBox.copyDataToProfile();
					if (profile.getName().length() == 0)
						throw new JSMSException("nome inválido");
					if (loginManagerBox != null)
						loginManagerBox.copyDataTo(profile);
					if ((original == null || !original.getName().equals(profile.getName()))
							&& !ProfileManager.getInstance().addProfile(getTitle(), profile))
						break;
					JSMSProperties.getInstance().setProfilesChanged(true);
					return done(profile);
				} catch (JSMSException e) {
					Gui.getInstance().getStatusBar().appendError(e.getMessage() + ".");
				}
			}
			return done(null);
		}
	}

	private static final long	serialVersionUID	= 1L;

	private boolean				accepted;

	protected BaseDataBox		baseDataBox;

	/**
	 * Holds the data rows; subclasses add their own rows below them.
	 */
	protected Box				entryBox;

	private String				statusText;

	protected EditEntry(String title, String statusText, boolean showCommentsBox) {
		super(Gui.getInstance(), title, true);
		this.statusText = statusText;
		Gui.getInstance().getStatusBar().log(statusText);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		baseDataBox = new BaseDataBox(showCommentsBox);
		entryBox = new Box(BoxLayout.Y_AXIS);
		entryBox.add(baseDataBox);

		JButton okButton = new JButton("Ok");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		okButton.setPreferredSize(new Dimension(90, 22));
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancelar");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		cancelButton.setPreferredSize(new Dimension(90, 22));

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(okButton);
		buttonsBox.add(Box.createHorizontalStrut(20));
		buttonsBox.add(cancelButton);

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(entryBox);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(buttonsBox));
		verticalBox.add(Box.createVerticalStrut(15));

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		getContentPane().add(horizontalBox);
	}

	public void actionPerformed(ActionEvent e) {
		accepted = "ok".equals(e.getActionCommand());
		setVisible(false);
	}

	/**
	 * Completes the status line: a null entry means the user cancelled.
	 */
	protected <T> T done(T entry) {
		dispose();
		if (entry == null)
			Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
		else
			Gui.getInstance().getStatusBar().append("ok.");
		return entry;
	}

	/**
	 * Blocks until the dialog closes; true when Ok was pressed. An error shown in the status line
	 * stays there while the dialog is open, and the line starts again when it closes.
	 */
	protected boolean showEntry() {
		accepted = false;
		pack();
		setSize(Math.max(getWidth(), 420), getHeight());
		setLocationRelativeTo(Gui.getInstance());
		setVisible(true);
		Gui.getInstance().getStatusBar().log(statusText);
		return accepted;
	}
}
