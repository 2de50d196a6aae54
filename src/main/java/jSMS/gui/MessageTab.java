/*
 * Builds the message-composition tab: radio buttons choose contact or group sending, two shared
 * combo boxes pick the recipient, and a text area holds the message. Every document edit and
 * recipient change calls updateCharCount, which calls countMessages. countMessages takes the
 * selected profile, the selected contacts and their supported operators, then uses getMessages to
 * split the text into space-separated segments that fit the operators' character limit. The
 * results fill the "Caracteres" and "Mensagens" labels and enable the clear, copy and send
 * actions. updateOperatorLogo places the logos of the recipients' operators side by side next to
 * the recipient box.
 */
package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.contact.action.EnableSendingContactAction;
import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;
import jSMS.group.ContactGroupManager;
import jSMS.group.action.EnableSendingGroupAction;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.message.action.ClearMessageAction;
import jSMS.message.action.CopyMessageAction;
import jSMS.message.action.SendMessageAction;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Listens to its own message document, to both recipient combo boxes and to the contact combo
 * box's popup.
 */
public class MessageTab extends Box implements DocumentListener, 
		ItemListener, PopupMenuListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shows how many characters are still free in the last segment, or the full limit when the
	 * message is empty.
	 */
	private JLabel charsLabel;
	/**
	 * Shows the segment count from countMessages, including -1 when no count is possible.
	 */
	private JLabel msgsLabel;
	private JLabel operatorLogoLabel;
	/**
	 * These three actions are enabled only while the text area is non-empty, as set by
	 * updateCharCount.
	 */
	private AbstractJSMSAction clearAction;
	private AbstractJSMSAction copyAction;
	private AbstractJSMSAction sendAction;
	private JRadioButton contactRadioButton;
	private JRadioButton groupRadioButton;
	private PlainDocument messageDocument;
	private JTextArea textArea;

	
	/**
	 * createMessagePane (called below) creates the labels, actions and text area that
	 * updateCharCount uses, so no document event can be handled before it has run.
	 */
	public MessageTab() {
		super(BoxLayout.X_AXIS);
		
		JLabel sendingModeLabel = new JLabel("Modo de envio:");
		sendingModeLabel.setHorizontalAlignment(JLabel.RIGHT);
		sendingModeLabel.setMaximumSize(new Dimension(200, 22)); 
		sendingModeLabel.setMinimumSize(new Dimension(100, 22));
		// The ButtonGroup makes the two modes mutually exclusive; the switching itself is done by
		// each button's EnableSending action.
		ButtonGroup group = new ButtonGroup();
		contactRadioButton = new JRadioButton(new EnableSendingContactAction());
		contactRadioButton.setOpaque(false);
		group.add(contactRadioButton);
		groupRadioButton = new JRadioButton(new EnableSendingGroupAction());
		groupRadioButton.setOpaque(false);
		group.add(groupRadioButton);
		
		JLabel toLabel = new JLabel("Para:");
		toLabel.setHorizontalAlignment(JLabel.RIGHT);
		toLabel.setMaximumSize(new Dimension(100, 22));
		toLabel.setMinimumSize(new Dimension(60, 22));
		JComboBox contactComboBox = ContactManager.getInstance().getComboBox();
		// Only the contact combo box gets the popup listener, so closing its list puts focus back
		// in the message area.
		contactComboBox.addPopupMenuListener(this);
		contactComboBox.setMaximumSize(new Dimension(300, 25));
		contactComboBox.setPreferredSize(new Dimension(250, 25));
		contactComboBox.setMinimumSize(new Dimension(80, 25));
		// Choosing another recipient refreshes both the operator logo and the counters through
		// itemStateChanged.
		contactComboBox.addItemListener(this);
		JComboBox groupComboBox = ContactGroupManager.getInstance().getComboBox();
		groupComboBox.setMaximumSize(new Dimension(300, 25));
		groupComboBox.setPreferredSize(new Dimension(250, 25));
		groupComboBox.setMinimumSize(new Dimension(80, 25));
		groupComboBox.addItemListener(this);
		
		operatorLogoLabel = new JLabel();
		
		Box typeBox = new Box(BoxLayout.X_AXIS);
		typeBox.add(sendingModeLabel);
		typeBox.add(Box.createHorizontalStrut(10));
		typeBox.add(contactRadioButton);
		typeBox.add(Box.createHorizontalStrut(5));
		typeBox.add(groupRadioButton);
		Box toBox = new Box(BoxLayout.X_AXIS);
		toBox.add(toLabel);
		toBox.add(Box.createHorizontalStrut(10));
		toBox.add(contactComboBox);
		toBox.add(groupComboBox);
		toBox.add(Box.createHorizontalStrut(10));
		toBox.add(operatorLogoLabel);
		
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(typeBox));
		verticalBox.add(Box.createVerticalStrut(5));
		verticalBox.add(Gui.generateHorizontalGluedBox(toBox));
		verticalBox.add(Box.createVerticalStrut(20));
		verticalBox.add(createMessagePane());
		verticalBox.add(Box.createVerticalStrut(5));
		
		add(Box.createHorizontalStrut(5));
		add(verticalBox);
		add(Box.createHorizontalStrut(5));
	}

	/**
	 * Each of the three DocumentListener callbacks just recounts, so inserts, removals and
	 * attribute changes all refresh the counters.
	 */
	public void changedUpdate(DocumentEvent e) {
		updateCharCount();
	}

	/**
	 * Returns true only when there was text to remove; the removal itself fires removeUpdate,
	 * which refreshes the counters.
	 */
	public boolean clearMessage() {
		if(textArea.getText().length() != 0) {
			textArea.setText(""); // NON-NLS
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when there is no selected profile, no selected contact, no supported operator, or
	 * getMessages throws. Returns 0 for an empty message; otherwise returns the segment count. It
	 * also writes the remaining-character figure to charsLabel as a side effect.
	 */
	public int countMessages() {
		// retrieve information about the message to count
		UserProfile origin = ProfileManager.getInstance().getSelectedProfile();
		if(origin == null)
			return -1;
		ArrayList<ContactEntry> destinations
				= Gui.getInstance().getSelectedContacts();
		if(destinations.size() == 0) {
			return -1;
		}
		ArrayList<AbstractOperator> operatorsVector
				= OperatorManager.getInstance().getSupportedOperators(destinations);
		if(operatorsVector.size() == 0) {
			return -1;
		}
		
		int numberOfCharacters = OperatorManager.getInstance().
				getNumberOfCharactersFrom(operatorsVector, origin);
		
		// trivial situation: empty message
		if(getMessage().length() == 0) {
			charsLabel.setText(String.valueOf(numberOfCharacters));
			return 0;
		}
		
		// count number of messages to send, compose a label with that
		// information and display it in the interface
		try {
			ArrayList<String> messages = getMessages(operatorsVector,
					origin);
			// if there is no message there is no last message
			int currentTypedChars;
			if(messages.isEmpty()) {
				currentTypedChars = 0;
			}
			else {
				currentTypedChars
					= messages.get(messages.size() - 1).length();
			}
			// With a limit of 160 and a last segment of 30 characters, the label shows 130.
			int charsNumber = numberOfCharacters - currentTypedChars;
			// A last segment longer than the limit shows the full limit instead of a negative
			// number.
			if(charsNumber < 0) {
				charsNumber = numberOfCharacters;
			}
			charsLabel.setText(String.valueOf(charsNumber));
			return messages.size();
		}
		catch(JSMSException e) {
			return -1;
		}
	}
	
	private Box createMessagePane() {
		// message text area and scroll pane
		messageDocument = new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a)
					throws BadLocationException {
				if(JSMSProperties.getInstance().isHideForbiddenMessageChars()) {
					str = SMSContainer.parseMessage(str);
				}
				super.insertString(offs, str, a);
			}
		};
		textArea = new JTextArea(messageDocument);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.getDocument().addDocumentListener(this);
		// Ctrl+Enter runs its own SendMessageAction instance, separate from sendAction, so
		// updateCharCount's enabling and disabling does not apply to this binding.
		textArea.getInputMap().
				put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "send-message");
		textArea.getActionMap().put("send-message", new SendMessageAction());
		JScrollPane scrollPane = new JScrollPane(textArea, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.setMaximumSize(
				new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE)
			);
		// The preferred width follows the main window's width at the moment this pane is built.
		scrollPane.setPreferredSize(
				new Dimension(Gui.getInstance().getWidth() - 100, 200)
		);
		
		// buttons
		sendAction = new SendMessageAction();
		JButton sendButton = new JButton(sendAction);
		sendButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		sendButton.setPreferredSize(new Dimension(90,22));
		copyAction = new CopyMessageAction();
		JButton copyButton = new JButton(copyAction);
		copyButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		copyButton.setPreferredSize(new Dimension(90,22));
		clearAction = new ClearMessageAction();
		JButton clearButton = new JButton(clearAction);
		clearButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		clearButton.setPreferredSize(new Dimension(90,22));
		
		// A null layout lets the label sit at fixed bounds below the titled border inside the
		// 70x45 panel.
		JPanel charsPanel = new JPanel(null);
		charsPanel.setBorder(BorderFactory.createTitledBorder(null, "Caracteres",
				TitledBorder.CENTER, TitledBorder.TOP));
		charsPanel.setMaximumSize(new Dimension(90,45));
		charsPanel.setMinimumSize(new Dimension(70,45));
		charsPanel.setPreferredSize(new Dimension(70,45));
		charsPanel.setOpaque(false);
		charsLabel = new JLabel("");
		charsLabel.setHorizontalAlignment(JLabel.CENTER);
		charsLabel.setBounds(5, 20, 60, 20);
		charsPanel.add(charsLabel);
		
		JPanel msgsPanel = new JPanel(null);
		msgsPanel.setBorder(BorderFactory.createTitledBorder(null, "Mensagens",
				TitledBorder.CENTER, TitledBorder.TOP));
		msgsPanel.setMaximumSize(new Dimension(90,45));
		msgsPanel.setMinimumSize(new Dimension(70,45));
		msgsPanel.setPreferredSize(new Dimension(70,45));
		msgsPanel.setOpaque(false);
		msgsLabel = new JLabel("");
		msgsLabel.setHorizontalAlignment(JLabel.CENTER);
		msgsLabel.setBounds(5, 20, 60, 20);
		msgsPanel.add(msgsLabel);
		
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Gui.generateHorizontalGluedBox(sendButton));
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Gui.generateHorizontalGluedBox(copyButton));
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Gui.generateHorizontalGluedBox(clearButton));
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Gui.generateHorizontalGluedBox(charsPanel));
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(Gui.generateHorizontalGluedBox(msgsPanel));
		rightBox.add(Box.createVerticalGlue());
		
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(10));
		horizontalBox.add(scrollPane);
		horizontalBox.add(Box.createHorizontalStrut(20));
		horizontalBox.add(rightBox);
		horizontalBox.add(Box.createHorizontalStrut(10));
		
		Box messageBox = new Box(BoxLayout.Y_AXIS);
		messageBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		messageBox.setBorder(BorderFactory.createTitledBorder(null,
				"Escreva suas mensagens (mensagens grandes serão quebradas)",
				TitledBorder.CENTER, TitledBorder.TOP));
		messageBox.add(Box.createVerticalStrut(10));
		messageBox.add(horizontalBox);
		messageBox.add(Box.createVerticalStrut(5));
		
		return messageBox;
	}

	public void focusMessageArea() {
		textArea.requestFocusInWindow();
	}
	
	public String getMessage() {
		return textArea.getText();
	}

	/**
	 * Throws when any word is longer than the limit, or when numbering would need more than 999
	 * segments. The text is first split with nothing reserved. Only if that gives more than one
	 * segment and "Sending.number_segments" is true is it split again with room for an "i/n:"
	 * prefix.
	 */
	public ArrayList<String> getMessages(
			ArrayList<AbstractOperator> operatorsList,
			UserProfile origin) throws JSMSException {
		int numberOfCharacters
			= OperatorManager.getInstance().
					getNumberOfCharactersFrom(operatorsList, origin);
		// verify if the message contains words too big to fit in SMS
		// messages
		StringTokenizer tokenizer = new StringTokenizer(getMessage(), " "); //NON-NLS
		while(tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			if(word.length() > numberOfCharacters) {
				throw new JSMSException("contém palavra(s) muito grande(s)");
			}
		}
		
		// split the message into segments
		ArrayList<String> messages = getMessages(getMessage(),
					numberOfCharacters, 0);
		int numberOfReservedCharacters;
		int messagesLimit;
		if(messages.size() != 1
				&& JSMSProperties.getInstance().getPropertyAsBoolean("Sending.number_segments")) {
			// Four characters fit "9/9:". Each later pass reserves two more, one extra digit for
			// the index and one for the total: "99/99:" needs 6 and "999/999:" needs 8.
			numberOfReservedCharacters = 4;
			// message limit: 9 for length 1, 99 for length 2, 999 for length 3
			messagesLimit = 9;
			// The passes use limits 9, 99 and 999. A pass ends the loop as soon as the re-split
			// count is within its limit. The next step after 999 is 9999, which stops the loop.
			for(; messagesLimit<1000; messagesLimit *= 10, messagesLimit += 9,
					numberOfReservedCharacters += 2) {
				messages = getMessages(getMessage(),
							numberOfCharacters,
							numberOfReservedCharacters);
				int size = messages.size();
				if(size <= messagesLimit) {
					// add the number of segments at the beginning of each message
					for(int iMessage = 0; iMessage < size; iMessage++) {
						String message = messages.get(iMessage);
						// The third of twelve segments becomes "3/12:" followed by its text.
						message = (iMessage+1) + "/" + size + ":" + message;  //NON-NLS
						// a word that fills the segment leaves no room for its number
						if(message.length() > numberOfCharacters) {
							throw new JSMSException("contém palavra(s) muito grande(s)");
						}
						messages.set(iMessage, message);
					}
					break;
				}
			}
			// Reached only when no pass hit the break, since the loop's last step sets the limit
			// to 9999.
			if(messagesLimit > 999) { // cannot segment message in 999 blocks
				throw new JSMSException("número de segmentos maior que 999");
			}
		}
		return messages;
	}

	// return an array list with messages whose length will be at most
	// numberOfCharacters. numberOfReservedCharacters indicates how much space
	// should be reserved for numbering of messages (i.e., it indicates how
	// much messages must be taken from the original one)
	private ArrayList<String> getMessages(String textData,
			int numberOfCharacters, int numberOfReservedCharacters) {
		// size of vector containing messages is dynamic
		ArrayList<String> messages = new ArrayList<String>();
		// Words are packed greedily. The buffer keeps a trailing space, so its length plus the
		// next word is exactly the joined length. Example with limit 10 and nothing reserved:
		// "aaaa bbbb cc" gives "aaaa bbbb" (9) and "cc", because adding "cc" would make 12.
		StringBuffer message = new StringBuffer();
		// separate message words
		StringTokenizer tokenizer = new StringTokenizer(textData, " "); //NON-NLS
		while(tokenizer.hasMoreTokens()) {
			// retrieve word to process and compute how much characters are
			// required by new message string
			String token = tokenizer.nextToken();
			int length = message.length() + token.length()
					+ numberOfReservedCharacters;
			// The non-empty check lets a single word start a segment even when it alone exceeds
			// the limit. Runs of spaces collapse, because the tokenizer skips empty tokens.
			if(length > numberOfCharacters && message.length() != 0) {
				// process message
				messages.add(message.toString().trim());
				message.setLength(0);
			}
			// add token to message
			message.append(token + ' ');
		}
		// process last part of message
		if(message.length() != 0) {
			// Text made only of spaces yields an empty list, which countMessages treats as zero
			// typed characters.
			messages.add(message.toString().trim());
		}
		messages.trimToSize();
		return messages;
	}
	
	public void insertUpdate(DocumentEvent e) {
		updateCharCount();
	}

	/**
	 * Both the operator logo and the character limit depend on the selected recipients, so both
	 * are refreshed.
	 */
	public void itemStateChanged(ItemEvent e) {
		updateOperatorLogo();
		updateCharCount();
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		focusMessageArea();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

	public void removeUpdate(DocumentEvent e) {
		updateCharCount();
	}

	/**
	 * doClick selects the button and runs its sending-mode action, as if the user had clicked it.
	 */
	public void selectContactMode(){
		this.contactRadioButton.doClick();
	}
	public void selectGroupMode(){
		this.groupRadioButton.doClick();
	}
	
	public void setMessage(String message) {
		textArea.setText(message);
	}
	
	/**
	 * When countMessages gives -1, the messages label shows "-1" and the characters label is
	 * forced to "0". The actions depend only on whether any text exists, not on the count.
	 */
	public void updateCharCount() {
		// where to update: input message area
		int numberOfMessages = countMessages();
		msgsLabel.setText(String.valueOf(numberOfMessages));
		if(numberOfMessages == -1) {
			charsLabel.setText("0"); // NON-NLS
		}
		clearAction.setEnabled(getMessage().length() != 0);
		copyAction.setEnabled(getMessage().length() != 0);
		sendAction.setEnabled(getMessage().length() != 0);
	}

	/**
	 * The label is hidden when there is no profile, no selected contact, no supported operator, or
	 * no operator with a logo.
	 */
	public void updateOperatorLogo() {
		ImageIcon icon = null;
		
		UserProfile origin = ProfileManager.getInstance().getSelectedProfile();
		if(origin != null) {
			ArrayList<ContactEntry> destinations
					= Gui.getInstance().getSelectedContacts();
			if(destinations.size() != 0) {
				ArrayList<AbstractOperator> operatorsVector =
						OperatorManager.getInstance().
								getSupportedOperators(destinations);
				int size = operatorsVector.size();
				if(size != 0) {
					// search and display logo
					boolean scale
						= JSMSProperties.getInstance().
							getProperty("Sending.mode").
							equals("groups");
					BufferedImage finalImage = null;
					for(int i=0; i<size; i++) {
						ImageIcon logo = operatorsVector.get(i).getLogo();
						if(logo != null) {
							Image image = logo.getImage();
							// Each logo is copied into an ARGB buffer so that its pixels can be
							// read as a raster below.
							BufferedImage bufferedImage = new BufferedImage(
									image.getWidth(null),
									image.getHeight(null),
									BufferedImage.TYPE_INT_ARGB);
							bufferedImage.createGraphics().
									drawImage(image, 0, 0, null);
							if(scale) {
								image = bufferedImage.getScaledInstance(
										bufferedImage.getWidth() / 2, 
										bufferedImage.getHeight() / 2,
										Image.SCALE_SMOOTH);
								bufferedImage = new BufferedImage(
										image.getWidth(null),
										image.getHeight(null),
										BufferedImage.TYPE_INT_ARGB);
								bufferedImage.createGraphics().
										drawImage(image, 0, 0, null);
							}
							// Each logo is appended to the right after a 5 px gap: widths 40 and
							// 30 give a 75 px wide result whose height is that of the tallest logo.
							if(finalImage != null) {
								// The new raster starts zeroed, so in ARGB the 5-pixel gap and any
								// area below a shorter logo are transparent.
								WritableRaster raster =
										bufferedImage.getRaster().
												createCompatibleWritableRaster(
														finalImage.getWidth() +
														bufferedImage.getWidth() + 5,
														Math.max(finalImage.getHeight(), bufferedImage.getHeight()));
								raster.setDataElements(0, 0, finalImage.getData());
								raster.setDataElements(finalImage.getWidth() + 5, 0,
										bufferedImage.getData());
								// The combined image reuses the colour model of the newest logo,
								// which matches the raster it was made compatible with.
								finalImage = new BufferedImage(
										bufferedImage.getColorModel(),
										raster, false, null);
							}
							else {
								finalImage = bufferedImage;
							}
						}
					}
					if(finalImage != null) {
						icon = new ImageIcon(finalImage);
					}
				}
			}
		}
		
		if(icon != null) {
			operatorLogoLabel.setIcon(icon);
			operatorLogoLabel.setVisible(true);
		}
		else {
			operatorLogoLabel.setVisible(false);
		}
	}
}
