/*
 * Keeps a per-tab draft of configuration values. The constructor seeds a table with the stored
 * value of each key the subclass names. Control events then overwrite entries keyed by the event's
 * action command, until the dialog collects the table.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Abstract tab used in the options dialog window.
 */
public abstract class AbstractConfigurationTab extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	protected Hashtable<String, String> localProperties = new Hashtable<String, String>();

	protected AbstractConfigurationTab()
	{
		// Runs from the superclass constructor before any subclass field is set, so
		// implementations must return keys without reading their own fields. A key absent from
		// storage is seeded as an empty string.
		String[] propertiesName = this.getUsefulProperties();
		for (int i = 0; i < propertiesName.length; i++)
			localProperties.put(propertiesName[i], JSMSProperties.getInstance().getProperty(propertiesName[i], ""));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionName = e.getActionCommand();
		if (e.getSource() instanceof JToggleButton)
		{
			JToggleButton toggleButton = (JToggleButton) e.getSource();
			localProperties.put(actionName, String.valueOf(toggleButton.isSelected()));
		}
		else if (e.getSource() instanceof JComboBox)
		{
			JComboBox comboBox = (JComboBox) e.getSource();
			localProperties.put(actionName, comboBox.getSelectedItem().toString());
		}
		else if (e.getSource() instanceof JTextField)
		{
			JTextField textField = (JTextField) e.getSource();
			localProperties.put(actionName, textField.getText());
		}
	}

	public Hashtable<String, String> getLocalProperties()
	{
		return this.localProperties;
	}

	protected abstract String[] getUsefulProperties();
}
