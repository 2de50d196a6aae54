package jSMS.gui.menu;

import jSMS.JSMS;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.gui.configuration.ConfigurationDialog;
import jSMS.gui.menu.action.UpdateAction;
import jSMS.gui.menu.action.UpdateOperatorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Barra de menus da janela principal. Os itens de importar e exportar são acrescentados pelas abas
 * depois de build().
 */
public class MainMenu {
	private JMenu exportMenu;
	private JMenu importMenu;

	public void addExportFileMenuItem(Action action) {
		exportMenu.add(action);
	}

	public void addImportFileMenuItem(Action action) {
		importMenu.add(action);
	}

	public JMenuBar build() {
		JMenu fileMenu = new JMenu("Arquivo");
		fileMenu.setMnemonic(KeyEvent.VK_A);

		importMenu = new JMenu("Importar");
		importMenu.setMnemonic(KeyEvent.VK_I);
		fileMenu.add(importMenu);

		exportMenu = new JMenu("Exportar");
		exportMenu.setMnemonic(KeyEvent.VK_E);
		fileMenu.add(exportMenu);

		fileMenu.addSeparator();
		fileMenu.add(new AbstractJSMSAction() {
			private static final long serialVersionUID = 1L;

			{
				putValue(Action.NAME, "Configurações");
				putValue(Action.SHORT_DESCRIPTION, "Altera as configurações do jSMS");
				putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
				putValue(Action.ACTION_COMMAND_KEY, "configuration-jSMS");
			}

			public void actionPerformed(ActionEvent e) {
				new ConfigurationDialog();
			}
		});

		fileMenu.addSeparator();
		fileMenu.add(new AbstractJSMSAction() {
			private static final long serialVersionUID = 1L;

			{
				putValue(Action.NAME, "Sair");
				putValue(Action.SHORT_DESCRIPTION, "Encerra o jSMS");
				putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
				putValue(Action.ACTION_COMMAND_KEY, "exit-jSMS");
			}

			public void actionPerformed(ActionEvent e) {
				Gui.getInstance().exit();
			}
		});

		JMenu updateMenu = new JMenu("Atualizar");
		updateMenu.setMnemonic(KeyEvent.VK_T);
		updateMenu.add(new UpdateOperatorAction());
		if (JSMS.UPDATE_ENABLED)
			updateMenu.add(new UpdateAction());

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(updateMenu);
		return menuBar;
	}
}
