package jSMS;

import static jSMS.TestProgram.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jSMS.gui.Gui;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * Separators appear as "-" because JMenu.getItem gives null for them. This lets the expected
	 * lists show where each separator sits.
	 */
	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++)
			texts.add(menu.getItem(i) == null ? "-" : menu.getItem(i).getText());
		return texts;
	}

	@Test
	public void startShowsTabsAndMenusAndLoadsTheOperatorsFromTheUpdateSite() {
		Gui gui = Gui.getInstance();
		JTabbedPane tabs = find(gui.getContentPane(), JTabbedPane.class).get(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i).trim());
		assertEquals(Arrays.asList("Mensagem", "Contatos", "Grupos", "Perfis", "Operadoras", "Histórico"), titles);

		JMenuBar menuBar = gui.getJMenuBar();
		JMenu fileMenu = menuBar.getMenu(0);
		assertEquals(Arrays.asList("Importar", "Exportar", "-", "Configurações", "-", "Sair"), texts(fileMenu));
		// Items 0 and 1 of the file menu are submenus, so the casts to JMenu hold only while that
		// order stays.
		assertEquals(Arrays.asList("Contatos"), texts((JMenu) fileMenu.getItem(0)));
		assertEquals(Arrays.asList("Contatos", "Histórico"), texts((JMenu) fileMenu.getItem(1)));
		// UpdateTest clicks these two items by position: 0 is Operadoras and 1 is jSMS.
		assertEquals(Arrays.asList("Operadoras", "jSMS"), texts(menuBar.getMenu(1)));

		// The operators were downloaded at start into operator/ and loaded from there.
		assertTrue(new File(TestProgram.home, "operator/ConectaOperator$3.class").exists());
		assertNotNull(OperatorManager.getInstance().getOperatorByName("Livre"));
		assertNotNull(OperatorManager.getInstance().getOperatorByName("Conecta"));
		// Of the loaded operators, only Conecta answers true to requiresLogin, hence the count of
		// 1.
		assertEquals(1, OperatorManager.getInstance().getLoginRequiredOperators().size());
		assertNotNull(ProfileManager.getInstance().getProfileByName("jSMS"));
	}
}
