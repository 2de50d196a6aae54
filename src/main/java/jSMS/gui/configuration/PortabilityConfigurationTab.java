/*
 * Builds the portability settings panel: a check box for periodically re-checking a recipient's
 * operator and a combo box of 1 to 14 days between checks. Both controls are kept in fields
 * because actionPerformed reads the check box and enables or disables the combo box to match.
 * Every event, the toggle included, is then passed to the inherited handler with the property key
 * as action command.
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
 * Configuration window tab to handle portability settings.
 */
public class PortabilityConfigurationTab extends AbstractConfigurationTab {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Checkbox for checking daily.
	 */
	private JCheckBox dailyCheck;

	/**
	 * Combobox field for accessing the number of days to check.
	 */
	private JComboBox daysComboBox;


	/**
	 * Portability configuration tab constructor.
	 */
	public PortabilityConfigurationTab() {
		// Whether or not new portability information should be retrieved periodically
		boolean selected = JSMSProperties.getInstance().getPropertyAsBoolean("Portability.check_daily");
		// Kept in a field so actionPerformed can read its selection each time it is toggled.
		this.dailyCheck = new JCheckBox("Verificação diária de operadora", selected);
		this.dailyCheck.addActionListener(this);
		this.dailyCheck.setActionCommand("Portability.check_daily");
		this.dailyCheck.setMnemonic('N');
		this.dailyCheck.setHorizontalAlignment(SwingConstants.CENTER);
		this.dailyCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.dailyCheck.setPreferredSize(new Dimension(350, 22));
		this.dailyCheck.setToolTipText("Indica se a operadora do destinatário deve ou não ser atualizada periodicamente");
		this.dailyCheck.setOpaque(false);
		// Number of days to wait for a daily portability check
		JLabel label = new JLabel("Verificar a cada (dias):");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(240, 22));
		label.setPreferredSize(new Dimension(170, 22));
		Vector<Integer> daysVector = new Vector<Integer>(14);
		// Offers 1 to 14 days as Integer items, matched by Integer equality against the stored
		// number of days.
		for (int i = 1; i < 15; i++) {
			daysVector.addElement(i);
		}
		this.daysComboBox = new JComboBox(daysVector);
		this.daysComboBox.setSelectedItem(new Integer(JSMSProperties.getInstance().getPropertyAsInt("Portability.number_of_days")));
		this.daysComboBox.addActionListener(this);
		// The day count only matters for periodic checks, so the combo starts enabled only when
		// the saved check_daily value is true.
		this.daysComboBox.setEnabled(selected);
		this.daysComboBox.setActionCommand("Portability.number_of_days");
		this.daysComboBox.setMaximumSize(new Dimension(70, 22));
		this.daysComboBox.setPreferredSize(new Dimension(50, 22));
		this.daysComboBox.setToolTipText("Define a freqüência em dias na qual a operadora de um destinatário deverá ser verificada");
		Box daysBox = new Box(BoxLayout.X_AXIS);
		daysBox.add(label);
		daysBox.add(Box.createHorizontalStrut(8));
		daysBox.add(this.daysComboBox);
		// Main box
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(this.dailyCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(daysBox));
		verticalBox.add(Box.createVerticalStrut(15));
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
		if (e.getActionCommand().equals("Portability.check_daily")) {
			// Keeps the combo's enabled state in step with the check box after each toggle; the
			// selected day count is left as it is.
			this.daysComboBox.setEnabled(this.dailyCheck.isSelected());
		}
		// Runs for every event, not in an else branch, so the check-box toggle also reaches the
		// inherited handler.
		super.actionPerformed(e);
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#getUsefulProperties()
	 */
	@Override
	protected String[] getUsefulProperties() {
		// Property keys this tab declares, one for each of its two controls.
		return new String[] {"Portability.check_daily", "Portability.number_of_days"};
	}
}
