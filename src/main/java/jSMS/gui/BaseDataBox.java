/*
 * Builds a vertical form of labelled text fields for a name, DDD and phone number, plus an
 * optional comment row, and copies values between those fields and ContactEntry or UserProfile
 * objects. Each row puts a right-aligned label beside a field that stretches sideways but stays 22
 * px tall, and pressing Enter in any field moves focus onward. The comment field exists only when
 * the constructor receives showCommentsBox true, so the comment-related methods need a box built
 * that way.
 */
package jSMS.gui;

import jSMS.contact.ContactEntry;
import jSMS.exception.JSMSException;
import jSMS.profile.UserProfile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BaseDataBox extends Box implements ActionListener {

	private static final long	serialVersionUID	= 1L;

	// atributos
	private JTextField	nameField;
	private JTextField	dddField;
	private JTextField	phoneField;

	// comentário do contato
	private JTextField	commentField;

	/**
	 * showCommentsBox decides whether the comment row and commentField are created; when it is
	 * false, commentField stays null and the form ends after the phone row.
	 */
	public BaseDataBox(boolean showCommentsBox) {
		super(BoxLayout.Y_AXIS);

		JLabel nameLabel;
		Box nameBox;

		JLabel dddLabel;
		Box dddBox;

		JLabel phoneLabel;
		Box phoneBox;

		JLabel commentLabel;
		Box commentBox;

		// name
		nameLabel = new JLabel("Nome:");
		// All labels share the same 120 px preferred and 140 px maximum width and align right, so
		// the fields in every row start at the same horizontal position.
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);
		nameLabel.setMaximumSize(new Dimension(140,22));
		nameLabel.setPreferredSize(new Dimension(120,22));

		nameField = new JTextField();
		// Enter in this field calls actionPerformed, which passes focus to the next component.
		nameField.addActionListener(this);
		// An unbounded maximum width lets BoxLayout stretch the field across the row, while the
		// fixed 22 px height stops it from growing vertically.
		nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		nameField.setPreferredSize(new Dimension(70, 22));

		nameBox = new Box(BoxLayout.X_AXIS);
		nameBox.add(nameLabel);
		nameBox.add(Box.createHorizontalStrut(5));
		nameBox.add(nameField);

		// DDD
		dddLabel = new JLabel("DDD:");
		dddLabel.setHorizontalAlignment(JLabel.RIGHT);
		dddLabel.setMaximumSize(new Dimension(140,22));
		dddLabel.setPreferredSize(new Dimension(120,22));

		dddField = new JTextField();
		dddField.addActionListener(this);
		dddField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		dddField.setPreferredSize(new Dimension(70, 22));

		dddBox = new Box(BoxLayout.X_AXIS);
		dddBox.add(dddLabel);
		dddBox.add(Box.createHorizontalStrut(5));
		dddBox.add(dddField);

		// phone
		phoneLabel = new JLabel("Telefone:");
		phoneLabel.setHorizontalAlignment(JLabel.RIGHT);
		phoneLabel.setMaximumSize(new Dimension(140,22));
		phoneLabel.setPreferredSize(new Dimension(120,22));

		phoneField = new JTextField();
		phoneField.addActionListener(this);
		phoneField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		phoneField.setPreferredSize(new Dimension(70, 22));

		phoneBox = new Box(BoxLayout.X_AXIS);
		phoneBox.add(phoneLabel);
		phoneBox.add(Box.createHorizontalStrut(5));
		phoneBox.add(phoneField);

		// comments
		if (showCommentsBox) {
			commentLabel = new JLabel("Comentários:");
			commentLabel.setHorizontalAlignment(JLabel.RIGHT);
			commentLabel.setMaximumSize(new Dimension(140, 22));
			commentLabel.setPreferredSize(new Dimension(120, 22));

			commentField = new JTextField();
			commentField.addActionListener(this);
			commentField.setPreferredSize(new Dimension(70, 22));
			commentField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
			commentField.setToolTipText("Comentários do contato (pode ser vazio)");

			commentBox = new Box(BoxLayout.X_AXIS);
			commentBox.add(commentLabel);
			commentBox.add(Box.createHorizontalStrut(5));
			commentBox.add(commentField);
		} else {
			// A null comment box tells the check before the final add to skip the comment row and
			// its strut.
			commentBox = null;
		}

		// Each row is wrapped by Gui.generateHorizontalGluedBox and separated from the next by a
		// 10 px vertical strut.
		add(Gui.generateHorizontalGluedBox(nameBox));
		add(Box.createVerticalStrut(10));
		add(Gui.generateHorizontalGluedBox(dddBox));
		add(Box.createVerticalStrut(10));
		add(Gui.generateHorizontalGluedBox(phoneBox));
		if (commentBox != null) {
			add(Box.createVerticalStrut(10));
			add(Gui.generateHorizontalGluedBox(commentBox));
		}
	}

	/**
	 * Runs when Enter is pressed in any field, because only the text fields register this
	 * listener, so the cast holds; transferFocus lets the user fill the form from the keyboard.
	 */
	public void actionPerformed(ActionEvent e) {
		JComponent c;

		c = (JComponent) e.getSource();
		c.transferFocus();
	}

	/**
	 * Copies all four values into the fields, including the comment, so it needs a box built with
	 * showCommentsBox true.
	 */
	public void copyDataFrom(ContactEntry c) {
		nameField.setText(c.getName());
		dddField.setText(c.getDDD());
		phoneField.setText(c.getPhoneNumber());
		commentField.setText(c.getComment());
	}

	/**
	 * A profile carries no comment, so the comment field, if present, keeps its current text.
	 */
	public void copyDataFrom(UserProfile p) {
		nameField.setText(p.getName());
		dddField.setText(p.getDDD());
		phoneField.setText(p.getPhoneNumber());
	}

	/**
	 * Builds a new ContactEntry from the current field text; a JSMSException from its constructor
	 * passes straight to the caller. It reads commentField, so the box must have the comment row.
	 */
	public ContactEntry copyDataToContact() throws JSMSException {
		return new ContactEntry(nameField.getText(), dddField.getText(), phoneField.getText(), commentField.getText());
	}

	public UserProfile copyDataToProfile() throws JSMSException {
		return new UserProfile(nameField.getText(), dddField.getText(), phoneField.getText());
	}

	/**
	 * Lets callers chain focus past the form: the comment field when it exists, otherwise the
	 * phone field, which is then the last row.
	 */
	public JComponent getLastFocusableComponent() {
		if (commentField != null) {
			return commentField;
		} else {
			return phoneField;
		}
	}

	/**
	 * Needs the comment row, since commentField is only created when showCommentsBox was true.
	 */
	public void setCommentToolTip(String s) {
		commentField.setToolTipText(s);
	}

	public void setDddToolTip(String s) {
		dddField.setToolTipText(s);
	}

	public void setNameToolTip(String s) {
		nameField.setToolTipText(s);
	}

	public void setPhoneNumberToolTip(String s) {
		phoneField.setToolTipText(s);
	}
}
