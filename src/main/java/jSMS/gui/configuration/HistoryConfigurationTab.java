/*
 * Builds the history settings panel: a check box for saving history, a combo box for the storage
 * limit and a check box for removing a message from history after a successful send. Each control
 * starts from the value held by JSMSProperties and reports changes to this tab with its property
 * key as action command. Only the limit combo is handled here, with "ilimitado" mapped to the
 * number 0; the two check boxes go to the inherited handler.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Configuration window tab to display history related settings.
 */
public class HistoryConfigurationTab extends AbstractConfigurationTab {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * History configuration tab constructor.
	 */
	public HistoryConfigurationTab() {
		// Boolean to save modifications
		boolean selected = JSMSProperties.getInstance().getPropertyAsBoolean("History.enabled");
		// The initial state comes from the saved property, and the action command set below is the
		// key the inherited handler receives.
		JCheckBox enabledCheck = new JCheckBox("Salvar modificações", selected);
		enabledCheck.addActionListener(this);
		enabledCheck.setActionCommand("History.enabled");
		enabledCheck.setMnemonic('S');
		enabledCheck.setHorizontalAlignment(SwingConstants.CENTER);
		// An unbounded maximum width lets the check box stretch across its row while staying 22
		// pixels tall.
		enabledCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		enabledCheck.setPreferredSize(new Dimension(240, 22));
		enabledCheck.setOpaque(false);
		enabledCheck.setToolTipText("Indica se o histórico deve ser ou não salvo toda vez que o jSMS for finalizado");
		// Limit of entries that can be stored in the history
		JLabel label = new JLabel("Limite de armazenamento:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(240, 22));
		label.setPreferredSize(new Dimension(170, 22));
		// Eight entries: the first means no limit, and the rest are the numeric limits as text.
		Vector<String> limitsVector = new Vector<String>(8);
		limitsVector.addElement("ilimitado");
		limitsVector.addElement("100");
		limitsVector.addElement("500");
		limitsVector.addElement("1000");
		limitsVector.addElement("5000");
		limitsVector.addElement("10000");
		limitsVector.addElement("50000");
		limitsVector.addElement("100000");
		JComboBox limitComboBox = new JComboBox(limitsVector);
		limitComboBox.addActionListener(this);
		limitComboBox.setActionCommand("History.limit");
		limitComboBox.setMaximumSize(new Dimension(175, 22));
		limitComboBox.setPreferredSize(new Dimension(100, 22));
		limitComboBox.setToolTipText("Define o número máximo de mensagens que será armazenado no histórico");
		// A stored 0 means no limit and selects the first item; for example, a stored 500 selects
		// "500". A stored value not in the list leaves the selection of this non-editable combo
		// unchanged.
		int limit = JSMSProperties.getInstance().getPropertyAsInt("History.limit");
		// The combo box items are strings, so the stored limit is selected by its text
		if (limit != 0) limitComboBox.setSelectedItem(String.valueOf(limit));
		else limitComboBox.setSelectedIndex(0);
		// The label, an 8-pixel gap and the combo box form one left-to-right row.
		Box limitBox = new Box(BoxLayout.X_AXIS);
		limitBox.add(label);
		limitBox.add(Box.createHorizontalStrut(8));
		limitBox.add(limitComboBox);
		// Boolean to remove messages from history after successfully send
		selected = JSMSProperties.getInstance().getPropertyAsBoolean("History.remove_after_successfully_send");
		JCheckBox removeCheck = new JCheckBox("Remover mensagem após enviar com sucesso", selected);
		removeCheck.addActionListener(this);
		removeCheck.setActionCommand("History.remove_after_successfully_send");
		removeCheck.setMnemonic('R');
		removeCheck.setHorizontalAlignment(SwingConstants.CENTER);
		removeCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		removeCheck.setPreferredSize(new Dimension(400, 22));
		removeCheck.setOpaque(false);
		removeCheck.setToolTipText("Após enviar uma mensagem com sucesso, a mesma é automaticamente removida do histórico");
		// Main box
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		// Rows are stacked with 15-pixel struts at the top and bottom and 10 pixels between them.
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(enabledCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(limitBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(removeCheck));
		verticalBox.add(Box.createVerticalStrut(15));
		// 15-pixel struts on both sides give the column a horizontal margin inside the tab.
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the limit combo needs translating; both check boxes fall through to the inherited
		// handler.
		if ("History.limit".equals(e.getActionCommand())) {
			JComboBox limitComboBox = (JComboBox)e.getSource();
			String value = limitComboBox.getSelectedItem().toString();
			// "ilimitado" is stored as "0", matching the constructor's reading. Every other item
			// is already the digits of the limit, so "1000" is stored unchanged.
			if (value.equals("ilimitado")) value = "0";
			this.localProperties.put("History.limit", value);
		} else {
			super.actionPerformed(e);
		}
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#getUsefulProperties()
	 */
	@Override
	protected String[] getUsefulProperties() {
		// Property keys this tab declares, one for each of its three controls.
		return new String[] {"History.limit", "History.enabled", "History.remove_after_successfully_send"};
	}
}
