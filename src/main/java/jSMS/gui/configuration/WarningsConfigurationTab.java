package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Tab used in the options dialog window. A checked box hides its warning, as the "Não mostrar essa
 * mensagem novamente" box of WarningMessageDialog does.
 */
public class WarningsConfigurationTab extends AbstractConfigurationTab
{
	private static final long serialVersionUID = 1L;

	private static final String[] LABELS = { "Perfil muito longo", "Limite de mensagens da operadora",
			"Destinatário não suportado", "Operadora em manutenção", "Operadora exige login", "Telefone não suportado",
			"Contatos sem operadora" };

	public WarningsConfigurationTab()
	{
		JLabel label = new JLabel("Não mostrar os avisos:");
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(label));

		// The action command of each box is the key of its warning, in the order of LABELS.
		String[] keys = this.getUsefulProperties();
		for (int i = 0; i < keys.length; i++)
		{
			JCheckBox check = new JCheckBox(LABELS[i], JSMSProperties.getInstance().getPropertyAsBoolean(keys[i]));
			check.addActionListener(this);
			check.setActionCommand(keys[i]);
			check.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
			check.setPreferredSize(new Dimension(300, 22));
			check.setOpaque(false);
			verticalBox.add(Box.createVerticalStrut(3));
			verticalBox.add(Gui.generateHorizontalGluedBox(check));
		}
		verticalBox.add(Box.createVerticalStrut(10));

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	protected String[] getUsefulProperties()
	{
		return new String[] { "Warning.expensive_profile", "Warning.operator.limit_exceeded",
				"Warning.destination_not_supported", "Warning.operator.maintenance", "Warning.operator.login",
				"Warning.phone_not_supported", "Warning.portability.check" };
	}
}
