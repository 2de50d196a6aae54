/*
 * Builds the proxy settings panel with four text fields for server, port, user name and password,
 * each prefilled from JSMSProperties. Every field uses its property key both as action command and
 * as component name, and registers this tab for action and focus events. Pressing Enter reaches
 * the inherited actionPerformed directly. Losing focus builds a new ActionEvent whose command is
 * the field's name, so edits left by tabbing or clicking away take the same path.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Configuration window tab to handle proxy settings.
 */
public class ProxyConfigurationTab extends AbstractConfigurationTab implements FocusListener {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8044852256724109775L;

	/**
	 * Proxy configuration tab constructor.
	 */
	public ProxyConfigurationTab() {
		// Proxy server
		JLabel label = new JLabel("Servidor de proxy:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(180, 22));
		label.setPreferredSize(new Dimension(140, 22));
		// A null property value gives an empty field.
		JTextField serverField = new JTextField(JSMSProperties.getInstance().getProperty("Proxy.server"));
		serverField.addActionListener(this);
		serverField.setActionCommand("Proxy.server");
		serverField.addFocusListener(this);
		// focusLost builds its event command from this name, so it must stay identical to the
		// action command set above; the same holds for each field below.
		serverField.setName("Proxy.server");
		serverField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		serverField.setPreferredSize(new Dimension(200, 22));
		serverField.setToolTipText("Endereço do servidor de proxy (se for deixado em branco, o proxy será desativado)");
		Box serverBox = new Box(BoxLayout.X_AXIS);
		serverBox.add(label);
		serverBox.add(Box.createHorizontalStrut(5));
		serverBox.add(serverField);
		// Proxy port
		label = new JLabel("Porta proxy:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(180, 22));
		label.setPreferredSize(new Dimension(140, 22));
		JTextField portField = new JTextField(JSMSProperties.getInstance().getProperty("Proxy.port"));
		portField.addActionListener(this);
		portField.setActionCommand("Proxy.port");
		portField.addFocusListener(this);
		portField.setName("Proxy.port");
		portField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		portField.setPreferredSize(new Dimension(200, 22));
		portField.setToolTipText("Porta para conexão ao servidor de proxy (se for deixada em branco, o proxy será desativado)");
		Box portBox = new Box(BoxLayout.X_AXIS);
		portBox.add(label);
		portBox.add(Box.createHorizontalStrut(5));
		portBox.add(portField);
		// Proxy username
		label = new JLabel("Usuário:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(180, 22));
		label.setPreferredSize(new Dimension(140, 22));
		JTextField usernameField = new JTextField(JSMSProperties.getInstance().getProperty("Proxy.username"));
		usernameField.addActionListener(this);
		usernameField.setActionCommand("Proxy.username");
		usernameField.addFocusListener(this);
		usernameField.setName("Proxy.username");
		usernameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		usernameField.setPreferredSize(new Dimension(200, 22));
		usernameField.setToolTipText("Nome do usuário a ser utilizado na autenticação (OPCIONAL)");
		Box usernameBox = new Box(BoxLayout.X_AXIS);
		usernameBox.add(label);
		usernameBox.add(Box.createHorizontalStrut(5));
		usernameBox.add(usernameField);
		// Proxy password
		label = new JLabel("Senha:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(180, 22));
		label.setPreferredSize(new Dimension(140, 22));
		// JPasswordField extends JTextField, so focusLost can handle it with the same cast as the
		// other fields.
		JPasswordField passwordField = new JPasswordField(JSMSProperties.getInstance().getProperty("Proxy.password"));
		passwordField.addActionListener(this);
		passwordField.setActionCommand("Proxy.password");
		passwordField.addFocusListener(this);
		passwordField.setName("Proxy.password");
		passwordField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		passwordField.setPreferredSize(new Dimension(200, 22));
		passwordField.setToolTipText("Senha a ser utilizada na autenticação (OPCIONAL)");
		Box passwordBox = new Box(BoxLayout.X_AXIS);
		passwordBox.add(label);
		passwordBox.add(Box.createHorizontalStrut(5));
		passwordBox.add(passwordField);
		// Main box
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		// Rows are stacked with 15-pixel margins at the top and bottom and 10 pixels between them.
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(serverBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(portBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(usernameBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(passwordBox));
		verticalBox.add(Box.createVerticalStrut(15));
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	/**
	 * Effects applied to a field when it becomes focused.
	 * 
	 * @param e Event parameters.
	 */
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Effects applied to a field when it becomes non-focused.
	 * 
	 * @param e Event parameters.
	 */
	public void focusLost(FocusEvent e) {
		// Only the four fields register this listener, and the password field is a JTextField too,
		// so the cast holds for every source here.
		JTextField component = ((JTextField)e.getSource());
		// Reuses the focus event's source and ID and takes the command from the component name.
		// For example, leaving the port field sends "Proxy.port" through actionPerformed, as if
		// Enter had been pressed there.
		this.actionPerformed(new ActionEvent(e.getSource(), e.getID(), component.getName()));
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#getUsefulProperties()
	 */
	@Override
	protected String[] getUsefulProperties() {
		// Property keys this tab declares, one for each field's name and action command.
		return new String[] {"Proxy.server", "Proxy.port", "Proxy.username", "Proxy.password"};
	}
}
