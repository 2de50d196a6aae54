/*
 * Presents three check boxes for the startup update checks and the unstable-version option, each
 * bound to a boolean property. Every box starts from the stored value, uses its property key as
 * action command and reports to this tab. The inherited actionPerformed then records "true" or
 * "false" under that key in the draft table.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * Tab used in the options dialog window.
 */
public class GeneralConfigurationTab extends AbstractConfigurationTab
{
	private static final long serialVersionUID = 1L;

	public GeneralConfigurationTab()
	{
		// Read as a boolean for the box state, while the base constructor has already seeded the
		// draft with the raw stored string under the same key.
		boolean selected = JSMSProperties.getInstance().getPropertyAsBoolean("Startup.operator.update_check");
		JCheckBox automaticOperatorsUpdateCheck = new JCheckBox("Verificar atualizações das operadoras ao iniciar", selected);
		automaticOperatorsUpdateCheck.addActionListener(this);
		// The key under which the inherited handler stores the box's state; it matches a seeded
		// key, so an edit replaces that draft entry.
		automaticOperatorsUpdateCheck.setActionCommand("Startup.operator.update_check");
		// Mnemonics O, V and C give keyboard access to the three boxes.
		automaticOperatorsUpdateCheck.setMnemonic(KeyEvent.VK_O);
		automaticOperatorsUpdateCheck.setHorizontalAlignment(JCheckBox.CENTER);
		automaticOperatorsUpdateCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		automaticOperatorsUpdateCheck.setPreferredSize(new Dimension(350, 22));
		automaticOperatorsUpdateCheck.setToolTipText("<html>Quando o jSMS for iniciado, será verificado no site oficial se<br>há novas versões das operadoras disponíveis.<br><b>ATENÇÃO: o intervalo entre verificações deste tipo é de 24h</b></html>");
		// Non-opaque so the tab's background shows behind the box.
		automaticOperatorsUpdateCheck.setOpaque(false);

		selected = JSMSProperties.getInstance().getPropertyAsBoolean("Startup.update_check");
		JCheckBox automaticJSMSUpdateCheck = new JCheckBox("Verificar atualizações do jSMS ao iniciar", selected);
		automaticJSMSUpdateCheck.addActionListener(this);
		automaticJSMSUpdateCheck.setActionCommand("Startup.update_check");
		automaticJSMSUpdateCheck.setMnemonic(KeyEvent.VK_V);
		automaticJSMSUpdateCheck.setHorizontalAlignment(JCheckBox.CENTER);
		automaticJSMSUpdateCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		automaticJSMSUpdateCheck.setPreferredSize(new Dimension(300, 22));
		automaticJSMSUpdateCheck.setToolTipText("<html>Quando o jSMS for iniciado, será verificado no site oficial se<br>há novas versões da aplicação disponíveis.<br><b>ATENÇÃO: o intervalo entre verificações deste tipo é de 24h</b></html>");
		automaticJSMSUpdateCheck.setOpaque(false);

		selected = JSMSProperties.getInstance().getPropertyAsBoolean("Update.check_unstable");
		// Toggling twice writes "true" back; if storage already holds "true", the dialog sees no
		// change and writes nothing for this key.
		JCheckBox instableCheck = new JCheckBox("Considerar versões instáveis", selected);
		instableCheck.addActionListener(this);
		instableCheck.setActionCommand("Update.check_unstable");
		instableCheck.setMnemonic(KeyEvent.VK_C);
		instableCheck.setHorizontalAlignment(JCheckBox.CENTER);
		instableCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		instableCheck.setPreferredSize(new Dimension(300, 22));
		instableCheck.setToolTipText("Quando for verificado se há uma nova versão do jSMS disponível, as versões instáveis serão levadas em consideração");
		instableCheck.setOpaque(false);

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(automaticOperatorsUpdateCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(automaticJSMSUpdateCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(instableCheck));
		verticalBox.add(Box.createVerticalStrut(15));

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	protected String[] getUsefulProperties()
	{
		// Same three keys as the action commands above, so each box's draft starts at its stored
		// value.
		return new String[] { "Startup.operator.update_check", "Startup.update_check", "Update.check_unstable" };
	}
}
