/*
 * Lets the user pick, through a file chooser, where the contacts, groups, profiles and history
 * files and the operators directory live. Each row pairs a read-only text field, filled from the
 * stored property, with a "..." button whose action command is the property key. This tab listens
 * to all five buttons, and actionPerformed maps the key back to its field by prefix and opens a
 * chooser. On approval it writes the absolute path both to the field and to the draft table that
 * ConfigurationDialog later merges.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Tab used in the options dialog window. It's specific for config files and it uses.
 */
public class FilesConfigurationTab extends AbstractConfigurationTab
{
	private static final long serialVersionUID = 1L;
	/**
	 * Display-only mirrors of the draft paths; they are not editable and have no listener, so they
	 * change only through actionPerformed.
	 */
	private JTextField contactField;
	private JTextField groupField;
	private JTextField historyField;
	private JTextField operatorField;
	private JTextField profileField;

	public FilesConfigurationTab()
	{
		JLabel label = new JLabel("Contatos:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(140, 22));
		// Every row uses the same 80-pixel preferred label width so the text fields line up.
		label.setPreferredSize(new Dimension(80, 22));
		// Initial text comes straight from the stored property rather than from the draft table,
		// though both read the same key at construction.
		this.contactField = new JTextField(JSMSProperties.getInstance().getProperty("Contacts.filepath"));
		this.contactField.setEditable(false);
		this.contactField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.contactField.setPreferredSize(new Dimension(240, 22));
		this.contactField.setToolTipText("Indica o caminho do arquivo que contém a lista de contatos do jSMS");
		JButton browseContactButton = new JButton("...");
		browseContactButton.addActionListener(this);
		// The action command is the property key itself; actionPerformed relies on its .filepath
		// suffix and its prefix to pick the field.
		browseContactButton.setActionCommand("Contacts.filepath");
		browseContactButton.setMaximumSize(new Dimension(50, 20));
		browseContactButton.setPreferredSize(new Dimension(40, 20));
		browseContactButton.setToolTipText("Altera o caminho do arquivo que contém a lista de contatos do jSMS");
		Box contactBox = new Box(BoxLayout.X_AXIS);
		contactBox.add(label);
		contactBox.add(Box.createHorizontalStrut(8));
		contactBox.add(this.contactField);
		contactBox.add(Box.createHorizontalStrut(1));
		contactBox.add(browseContactButton);

		label = new JLabel("Grupos:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(140, 22));
		label.setPreferredSize(new Dimension(80, 22));
		this.groupField = new JTextField(JSMSProperties.getInstance().getProperty("Groups.filepath"));
		this.groupField.setEditable(false);
		this.groupField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.groupField.setPreferredSize(new Dimension(240, 22));
		this.groupField.setToolTipText("Indica o caminho do arquivo que contém a lista de grupos de contatos do jSMS");
		JButton browseGroupButton = new JButton("...");
		browseGroupButton.addActionListener(this);
		browseGroupButton.setActionCommand("Groups.filepath");
		browseGroupButton.setMaximumSize(new Dimension(50, 20));
		browseGroupButton.setPreferredSize(new Dimension(40, 20));
		browseGroupButton.setToolTipText("Altera o caminho do arquivo que contém a lista de grupos de contatos do jSMS");
		Box groupBox = new Box(BoxLayout.X_AXIS);
		groupBox.add(label);
		groupBox.add(Box.createHorizontalStrut(8));
		groupBox.add(this.groupField);
		groupBox.add(Box.createHorizontalStrut(1));
		groupBox.add(browseGroupButton);

		label = new JLabel("Perfis:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(140, 22));
		label.setPreferredSize(new Dimension(80, 22));
		this.profileField = new JTextField(JSMSProperties.getInstance().getProperty("Profiles.filepath"));
		this.profileField.setEditable(false);
		this.profileField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.profileField.setPreferredSize(new Dimension(240, 22));
		this.profileField.setToolTipText("Indica o caminho do arquivo que contém a lista de perfis do jSMS");
		JButton browseProfileButton = new JButton("...");
		browseProfileButton.addActionListener(this);
		browseProfileButton.setActionCommand("Profiles.filepath");
		browseProfileButton.setMaximumSize(new Dimension(50, 20));
		browseProfileButton.setPreferredSize(new Dimension(40, 20));
		browseProfileButton.setToolTipText("Altera o caminho do arquivo que contém a lista de perfis do jSMS");
		Box profileBox = new Box(BoxLayout.X_AXIS);
		profileBox.add(label);
		profileBox.add(Box.createHorizontalStrut(8));
		profileBox.add(this.profileField);
		profileBox.add(Box.createHorizontalStrut(1));
		profileBox.add(browseProfileButton);

		label = new JLabel("Histórico:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(140, 22));
		label.setPreferredSize(new Dimension(80, 22));
		this.historyField = new JTextField(JSMSProperties.getInstance().getProperty("History.filepath"));
		this.historyField.setEditable(false);
		this.historyField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.historyField.setPreferredSize(new Dimension(240, 22));
		this.historyField.setToolTipText("Indica o caminho do arquivo que contém o histórico de mensagens do jSMS");
		JButton browseHistoryButton = new JButton("...");
		browseHistoryButton.addActionListener(this);
		browseHistoryButton.setActionCommand("History.filepath");
		browseHistoryButton.setMaximumSize(new Dimension(50, 20));
		browseHistoryButton.setPreferredSize(new Dimension(40, 20));
		browseHistoryButton.setToolTipText("Altera o caminho do arquivo que contém o histórico de mensagens do jSMS");
		Box historyBox = new Box(BoxLayout.X_AXIS);
		historyBox.add(label);
		historyBox.add(Box.createHorizontalStrut(8));
		historyBox.add(this.historyField);
		historyBox.add(Box.createHorizontalStrut(1));
		historyBox.add(browseHistoryButton);

		label = new JLabel("Operadoras:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(140, 22));
		label.setPreferredSize(new Dimension(80, 22));
		this.operatorField = new JTextField(JSMSProperties.getInstance().getProperty("Operators.filepath"));
		this.operatorField.setEditable(false);
		this.operatorField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.operatorField.setPreferredSize(new Dimension(240, 22));
		// Unlike the other rows this one names a directory, which actionPerformed honours by
		// switching the chooser to directories only.
		this.operatorField.setToolTipText("Indica o caminho do diretório que contém operadoras para o jSMS");
		JButton browseOperatorButton = new JButton("...");
		browseOperatorButton.addActionListener(this);
		browseOperatorButton.setActionCommand("Operators.filepath");
		browseOperatorButton.setMaximumSize(new Dimension(50, 20));
		browseOperatorButton.setPreferredSize(new Dimension(40, 20));
		browseOperatorButton.setToolTipText("Altera o caminho do diretório que contém operadoras para o jSMS");
		Box operatorBox = new Box(BoxLayout.X_AXIS);
		operatorBox.add(label);
		operatorBox.add(Box.createHorizontalStrut(8));
		operatorBox.add(this.operatorField);
		operatorBox.add(Box.createHorizontalStrut(1));
		operatorBox.add(browseOperatorButton);

		// Rows are shown in the order operators, history, contacts, groups, profiles, which
		// differs from the order in which they are built.
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(operatorBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(historyBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(contactBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(groupBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(profileBox));
		verticalBox.add(Box.createVerticalStrut(15));

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionName = e.getActionCommand();
		// Only the browse buttons carry a .filepath command; any other event goes to the inherited
		// handler.
		if (actionName.endsWith(".filepath"))
		{
			int selectionMode = JFileChooser.FILES_ONLY;
			JTextField textField;
			File currentDirectory = null;

			// Prefix match on the key: Contacts.filepath starts with Contact, Groups.filepath with
			// Group, and any .filepath key matching no prefix falls to the history field.
			if (actionName.startsWith("Contact"))
				textField = this.contactField;
			else if (actionName.startsWith("Group"))
				textField = this.groupField;
			else if (actionName.startsWith("Profile"))
				textField = this.profileField;
			else if (actionName.startsWith("Operator"))
			{
				textField = this.operatorField;
				// The operators path is itself a directory, so the chooser opens in it instead of
				// in its parent.
				selectionMode = JFileChooser.DIRECTORIES_ONLY;
				currentDirectory = new File(textField.getText());
			}
			else
				textField = this.historyField;

			if (currentDirectory == null)
				currentDirectory = new File(textField.getText()).getParentFile();
			JFileChooser fileChooser = new JFileChooser(currentDirectory);
			fileChooser.setFileSelectionMode(selectionMode);
			// Cancelling the chooser leaves both the field and the draft untouched.
			if (fileChooser.showOpenDialog(Gui.getInstance()) == JFileChooser.APPROVE_OPTION)
			{
				// A relative stored path is replaced by an absolute one once the user browses and
				// approves.
				String filePath = fileChooser.getSelectedFile().getAbsolutePath();
				textField.setText(filePath);
				// Stored under the button's key, so ConfigurationDialog.done compares it with the
				// saved value and reloads the matching manager.
				this.localProperties.put(actionName, filePath);
			}
		}
		else
		{
			// Inherited handling by source type; no button in this tab reaches it.
			super.actionPerformed(e);
		}
	}

	protected String[] getUsefulProperties()
	{
		return new String[] { "Contacts.filepath", "Groups.filepath", "Profiles.filepath", "History.filepath" };
	}
}
