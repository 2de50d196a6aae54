/*
 * Shows a modal window of seven configuration tabs and, on save, merges each tab's draft table
 * into the shared properties singleton. Only keys whose draft differs from the stored value are
 * written. A changed file path triggers a reload of the matching manager, and a changed proxy key
 * triggers one proxy reload after the loop. save is called only when something changed. Cancel,
 * the window close box and the Save button all go through done, which hides the dialog first.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.history.HistoryManager;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Dialog used to config jSMS.
 */
public class ConfigurationDialog extends JDialog implements WindowListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Tabs in the order done visits them; a tab left out of this list would still show in the
	 * window, but its edits would never be merged.
	 */
	private ArrayList<AbstractConfigurationTab> configurationTabsList;
	private JSMSProperties properties = JSMSProperties.getInstance();
	private JTabbedPane tabbedPane;

	public ConfigurationDialog()
	{
		// Modal with the main window as owner, so the final setVisible(true) in this constructor
		// blocks the caller until the dialog is hidden.
		super(Gui.getInstance(), "Configurações", true);
		this.configurationTabsList = new ArrayList<AbstractConfigurationTab>();

		this.setBounds(this.properties.getConfigurationBounds());
		// The close box does nothing by itself; windowClosing routes it to done(false), so closing
		// behaves like Cancel.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(this);

		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		// Derived from the bounds set just above, so setBounds must come first; for example, a
		// 500x400 dialog gives a 485x300 tab pane.
		this.tabbedPane.setPreferredSize(new Dimension(this.getWidth() - 15, this.getHeight() - 100));
		this.tabbedPane.setMinimumSize(new Dimension(100, 100));

		AbstractConfigurationTab generalTab = new GeneralConfigurationTab();
		this.tabbedPane.addTab(" Geral ", null, generalTab, "Configurações gerais do jSMS");
		this.configurationTabsList.add(generalTab);

		AbstractConfigurationTab filesTab = new FilesConfigurationTab();
		this.tabbedPane.addTab(" Arquivos ", null, filesTab, "Localização de arquivos utilizados pelo jSMS para armazenar informações");
		this.configurationTabsList.add(filesTab);

		AbstractConfigurationTab operatorsTab = new OperatorsConfigurationTab();
		this.tabbedPane.addTab(" Operadoras ", null, operatorsTab, "Opções relacionadas a operadoras e ao envio de mensagens");
		this.configurationTabsList.add(operatorsTab);

		AbstractConfigurationTab portabilityTab = new PortabilityConfigurationTab();
		this.tabbedPane.addTab(" Portabilidade ", null, portabilityTab, "Opções relacionadas à portabilidade dos contatos");
		this.configurationTabsList.add(portabilityTab);

		AbstractConfigurationTab proxyTab = new ProxyConfigurationTab();
		this.tabbedPane.addTab(" Servidor Proxy ", null, proxyTab, "Configurações de servidor de proxy");
		this.configurationTabsList.add(proxyTab);

		AbstractConfigurationTab warningsTab = new WarningsConfigurationTab();
		this.tabbedPane.addTab(" Avisos ", null, warningsTab, "Configuração dos avisos de ajuda");
		this.configurationTabsList.add(warningsTab);

		AbstractConfigurationTab historyTab = new HistoryConfigurationTab();
		this.tabbedPane.addTab(" Histórico ", null, historyTab, "Opções do histórico de mensagens");
		this.configurationTabsList.add(historyTab);

		JButton saveButton = new JButton("Salvar");
		saveButton.setToolTipText("");
		saveButton.setMaximumSize(new Dimension(120, 20));
		saveButton.setPreferredSize(new Dimension(90, 20));
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConfigurationDialog.this.done(true);
			}
		});

		JButton cancelButton = new JButton("Cancelar");
		cancelButton.setToolTipText("");
		cancelButton.setMaximumSize(new Dimension(120, 20));
		cancelButton.setPreferredSize(new Dimension(90, 20));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ConfigurationDialog.this.done(false);
			}
		});

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(saveButton);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(cancelButton);

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(this.tabbedPane));
		verticalBox.add(Box.createVerticalStrut(20));
		verticalBox.add(Gui.generateHorizontalGluedBox(buttonsBox));
		verticalBox.add(Box.createVerticalStrut(15));

		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.getContentPane().add(horizontalBox);

		this.setVisible(true);
	}

	public void done(boolean save)
	{
		this.setVisible(false);
		if (save)
		{
			// changed decides whether save runs. proxyChanged defers the proxy reload until every
			// tab is merged, so several changed proxy keys cost a single reload.
			boolean changed = false;
			boolean proxyChanged = false;
			for (AbstractConfigurationTab tab : this.configurationTabsList)
			{
				Hashtable<String, String> hashtable = tab.getLocalProperties();
				Iterator<String> iterator = hashtable.keySet().iterator();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					Object value = hashtable.get(key);
					String storedProperty = this.properties.getProperty(key);
					// A key missing from storage counts as changed. Operators.filepath is not
					// seeded by its tab, so it appears here only after a directory was chosen in
					// this session.
					if ((storedProperty == null) || (!storedProperty.equals(value)))
					{
						// Stored before the reloads below, so the new path is already in the
						// properties when the matching reload runs. The match is by prefix:
						// Contacts.filepath starts with Contact, Groups.filepath with Group, and
						// so on.
						this.properties.put(key, value);
						changed = true;
						if (key.endsWith(".filepath"))
						{
							if (key.startsWith("Contact"))
								ContactManager.getInstance().reload();
							if (key.startsWith("Group"))
								ContactGroupManager.getInstance().reload();
							if (key.startsWith("History"))
								HistoryManager.getInstance().reload();
							if (key.startsWith("Operator"))
								OperatorManager.getInstance().reloadOperators();
							if (key.startsWith("Profile"))
								ProfileManager.getInstance().reload();
						}
						else if (key.startsWith("Proxy"))
						{
							proxyChanged = true;
						}
					}
				}
			}
			if (changed)
			{
				try
				{
					// On an IOException the trace is printed and the merged values stay in memory
					// only.
					this.properties.save();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (proxyChanged)
				OperatorManager.getInstance().reloadProxyConfiguration();
			// Geometry is recorded only on save and after the write above, so this call does not
			// write it to disk.
			this.properties.setProperty("Configuration.window.location.x", String.valueOf(this.getX()));
			this.properties.setProperty("Configuration.window.location.y", String.valueOf(this.getY()));
			this.properties.setProperty("Configuration.window.size.width", String.valueOf(this.getWidth()));
			this.properties.setProperty("Configuration.window.size.height", String.valueOf(this.getHeight()));
		}
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		// Discards every tab's draft, the same as Cancel.
		this.done(false);
	}

	public void windowClosed(WindowEvent e)
	{
		this.setVisible(true);
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}
}
