package jSMS;

import static jSMS.TestProgram.awaitAnswers;
import static jSMS.TestProgram.click;
import static jSMS.TestProgram.file;
import static jSMS.TestProgram.find;
import static jSMS.TestProgram.run;
import static jSMS.SendTest.profile;
import static jSMS.SendTest.send;
import static jSMS.SendTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.Gui;
import jSMS.profile.UserProfile;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	@SafeVarargs
	private static void configure(Consumer<Window>... answers) throws Exception {
		final JMenuItem item = Gui.getInstance().getJMenuBar().getMenu(0).getItem(3);
		assertEquals("Configurações", item.getText());
		run(() -> item.doClick(), answers);
	}

	private static void tab(Window w, String title) {
		JTabbedPane tabs = find(w, JTabbedPane.class).get(0);
		tabs.setSelectedIndex(tabs.indexOfTab(" " + title + " "));
	}

	/**
	 * Types the proxy port as the user does, the field then losing the focus.
	 */
	private static Consumer<Window> proxyPort(final int port) {
		return w -> {
			tab(w, "Servidor Proxy");
			JTextField portField = (JTextField) find(w, JTextComponent.class).get(6);
			portField.setText(String.valueOf(port));
			portField.postActionEvent();
			click(w, "Salvar");
		};
	}

	@Test
	public void salvarWritesTheSettingsAndAChangedFileLoadsItsData() throws Exception {
		File otherContacts = File.createTempFile("contatos", "");
		Vector<ContactEntry> contacts = new Vector<ContactEntry>();
		contacts.add(new ContactEntry("Do outro arquivo", "51", "91239999", ""));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(otherContacts));
		out.writeObject(contacts);
		out.close();

		configure(w -> {
			tab(w, "Avisos");
			click(w, "Operadora em manutenção");
			tab(w, "Arquivos");
			int contactsButton = 2;
			for (JButton button : find(w, JButton.class))
				if (button.getText().equals("...") && contactsButton-- == 0)
					button.doClick();
		}, file(otherContacts), w -> click(w, "Salvar"));

		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(new File(TestProgram.home, "jSMS.properties"));
		saved.load(in);
		in.close();
		assertEquals("true", saved.getProperty("Warning.operator.maintenance"));
		assertEquals(otherContacts.getPath(), saved.getProperty("Contacts.filepath"));
		assertNotNull(ContactManager.getInstance().getContactByName("Do outro arquivo"));
		JSMSProperties.getInstance().setProperty("Warning.operator.maintenance", "false");
	}

	@Test
	public void aChangedProxyReachesTheOperators() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		UserProfile profile = profile("Proxy", null, null);
		ContactEntry contact = ContactTest.add("Sem proxy", "51", "91230041");

		configure(proxyPort(closedPort));
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "1");
		awaitAnswers(send(profile, contact, "recusada"));
		waitStatus("Sem proxy", "Verificando a operadora de Sem proxy", "erro na conexão");
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "3");

		configure(proxyPort(TestProgram.server.getPort()));
		awaitAnswers(send(profile, contact, "aceita"));
		waitStatus("Sem proxy", "aceita", "ok");
	}
}
