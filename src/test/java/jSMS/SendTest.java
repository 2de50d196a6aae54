/*
 * Sends messages as the GUI does and follows them through the history and the stub server's log
 * file. The shared program from TestProgram.start talks to a StubServer that plays the operator
 * sites: it checks logins and image codes, has a daily limit, and writes a line for each message
 * delivered. The helpers profile, send, statusOf, waitStatus and log are reused by HistoryTest.
 * Sending runs on other threads, so results are polled with waitFor. Properties such as
 * Operator.number_of_tries are set back after the test that changes them.
 */
package jSMS;

import static jSMS.TestProgram.answer;
import static jSMS.TestProgram.awaitAnswers;
import static jSMS.TestProgram.click;
import static jSMS.TestProgram.status;
import static jSMS.TestProgram.type;
import static jSMS.TestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.contact.action.CheckOperatorContactAction;
import jSMS.core.SMSContainer;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.ProfileTab;
import jSMS.history.HistoryManager;
import jSMS.message.action.SendMessageAction;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorLogin;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class SendTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * A non-null login gives the profile a one-entry login list for Conecta only; a null login
	 * leaves it with none. The profile is added on the event thread.
	 */
	static UserProfile profile(String name, String login, String password) throws Exception {
		final UserProfile profile = new UserProfile(name, "", "");
		if (login != null) {
			Vector<OperatorLogin> logins = new Vector<OperatorLogin>();
			logins.add(new OperatorLogin(login, password));
			profile.setLoginsFor("Conecta", logins);
		}
		SwingUtilities.invokeAndWait(() -> ProfileManager.getInstance().addProfile(null, profile));
		return profile;
	}

	/**
	 * Sends as the user does: the profile and the contact chosen, the text typed, Enviar.
	 */
	@SafeVarargs
	static Thread send(final UserProfile profile, final ContactEntry to, final String text, Consumer<Window>... answers)
			throws Exception {
		// The answering thread starts before the action: a dialog opened inside invokeAndWait
		// keeps it from returning until someone answers. Callers hand the returned thread to
		// awaitAnswers.
		Thread answering = answer(answers);
		SwingUtilities.invokeAndWait(() -> {
			ProfileManager.getInstance().selectProfile(profile);
			Gui.getInstance().getMessageTab().selectContactMode();
			ContactManager.getInstance().selectElement(to, false);
			Gui.getInstance().getMessageTab().setMessage(text);
			new SendMessageAction().actionPerformed(null);
		});
		return answering;
	}

	/**
	 * The last status in Histórico of the message to that contact, without its count of tries.
	 */
	static String statusOf(String to, String message) {
		String status = null;
		for (Iterator<Vector<Object>> iterator = HistoryManager.getInstance().getHistoryIterator(); iterator.hasNext();) {
			Vector<Object> row = iterator.next();
			if (row.get(4).equals(to) && row.get(5).equals(message))
				status = row.get(1).toString().replaceFirst("^\\(\\d+\\) ", "");
		}
		return status;
	}

	static void waitStatus(final String to, final String message, final String status) throws Exception {
		waitFor(() -> status.equals(statusOf(to, message)));
	}

	static List<String> log() throws Exception {
		return Files.readAllLines(TestProgram.log.toPath());
	}

	/**
	 * Scans the log backwards for the newest line containing " codigo " and returns the text after
	 * it. The Conecta test types that text as the image code.
	 */
	private static String lastCode() throws Exception {
		List<String> lines = log();
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).contains(" codigo "))
				return lines.get(i).replaceFirst(".* codigo ", "");
		throw new AssertionError("no code");
	}

	@Test
	public void aMessageToANewContactChecksItsOperatorFirstThenGoesOutThroughTheOperatorSite() throws Exception {
		UserProfile profile = profile("Remetente", null, null);
		ContactEntry nova = ContactTest.add("Nova", "11", "91230001");
		// The history and the log hold "Ola, Nova!" without its accent. A row for the operator
		// check of Nova comes before the message itself.
		awaitAnswers(send(profile, nova, "Olá, Nova!"));
		waitStatus("Nova", "Ola, Nova!", "ok");
		assertEquals("ok", statusOf("Nova", "Verificando a operadora de Nova"));
		// The last log line names the site, the profile, and the number as DDD plus phone,
		// followed by the text.
		assertTrue(log().get(log().size() - 1).endsWith("Livre de Remetente para 1191230001: Ola, Nova!"));
		// One message sent counts once, and Perfis shows the count of the selected profile.
		assertEquals(1, profile.getSentMessages());
		ProfileTab profileTab = TestProgram.find(Gui.getInstance().getContentPane(), ProfileTab.class).get(0);
		assertTrue(TestProgram.find(profileTab, JLabel.class).stream()
				.anyMatch(label -> label.getText().equals("Número de mensagens enviadas: 1")));
	}

	@Test
	public void aLongMessageToAGroupGoesToEachContactInNumberedSegments() throws Exception {
		final UserProfile profile = profile("Grupo", null, null);
		final ContactGroup group = ContactGroupManager.getInstance().addGroup("Turma", null);
		group.addContact(ContactTest.add("Bia", "21", "91230011").getName());
		group.addContact(ContactTest.add("Caio", "21", "81230012").getName());
		StringBuilder text = new StringBuilder();
		// The words palavra0 to palavra9 are 8 characters and palavra10 to palavra19 are 9. With
		// 19 spaces, the message is 80 + 90 + 19 = 189 characters, more than the 150 - 5 = 145 one
		// segment allows.
		for (int i = 0; i < 20; i++)
			text.append(" palavra").append(i);
		final String message = text.toString().trim();
		SwingUtilities.invokeAndWait(() -> {
			ProfileManager.getInstance().selectProfile(profile);
			Gui.getInstance().getMessageTab().selectGroupMode();
			ContactGroupManager.getInstance().getComboBox().setSelectedItem(group);
			Gui.getInstance().getMessageTab().setMessage(message);
			new SendMessageAction().actionPerformed(null);
		});
		assertEquals("Enviando... no histórico (2 segmentos).", status());

		// Each segment fits Livre's 150 characters less the profile name, with its number.
		for (String to : new String[] { "Bia", "Caio" }) {
			String[] segments = new String[2];
			for (Iterator<Vector<Object>> iterator = HistoryManager.getInstance().getHistoryIterator(); iterator.hasNext();) {
				Vector<Object> row = iterator.next();
				// Only rows whose text starts with "1/2:" or "2/2:" are kept, and the leading
				// digit puts each one in its slot.
				if (row.get(4).equals(to) && row.get(5).toString().matches("[12]/2:.*"))
					segments[row.get(5).toString().charAt(0) - '1'] = row.get(5).toString();
			}
			assertTrue(segments[0].startsWith("1/2:") && segments[1].startsWith("2/2:"));
			assertTrue(segments[0].length() <= 150 - "Grupo".length());
			// Joining both parts after their 4-character prefix with one space gives the message
			// back, so the split falls on a space, and that space is dropped.
			assertEquals(message, segments[0].substring(4) + " " + segments[1].substring(4));
			waitStatus(to, segments[0], "ok");
			waitStatus(to, segments[1], "ok");
		}
		SwingUtilities.invokeAndWait(() -> Gui.getInstance().getMessageTab().selectContactMode());
	}

	@Test
	public void theOperatorCheckPutsThePortedOperatorInTheContactsTableAndSendsThroughIt() throws Exception {
		final ContactEntry portada = ContactTest.add("Portada", "11", "77776666");
		// By its number alone, the contact maps to Conecta. After the check, the portability
		// information, column 3 of the table and the send all use Livre.
		assertEquals("Conecta", OperatorManager.getInstance().getSupportedOperators(portada).get(0).getName());
		SwingUtilities.invokeAndWait(() -> {
			ContactManager.getInstance().selectElement(portada, false);
			new CheckOperatorContactAction().actionPerformed(null);
		});
		waitFor(() -> "Livre".equals(portada.getPortabilityInformation().getOperatorName()));
		final int[] row = new int[1];
		// The selected row is read on the event thread, and it is the row that selectElement
		// chose.
		SwingUtilities.invokeAndWait(() -> row[0] = ContactManager.getInstance().getTable().getSelectedRow());
		assertEquals("Livre", ContactManager.getInstance().getTable().getValueAt(row[0], 3));

		UserProfile profile = profile("Portabilidade", null, null);
		awaitAnswers(send(profile, portada, "via Livre"));
		waitStatus("Portada", "via Livre", "ok");
		assertTrue(log().get(log().size() - 1).endsWith("Livre de Portabilidade para 1177776666: via Livre"));
	}

	@Test
	public void theLoginOperatorLogsInWithTheProfileLoginAndAsksForTheImageCode() throws Exception {
		UserProfile profile = profile("Login", "maria", "segredo");
		ContactEntry conectado = ContactTest.add("Conectado", "11", "71230002");
		Thread answers = send(profile, conectado, "com codigo", w -> {
			try {
				// The code is read only when the dialog appears, which is after the stub has
				// logged it for this login.
				type("Ok", lastCode()).accept(w);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitStatus("Conectado", "com codigo", "ok");
		awaitAnswers(answers);
		assertTrue(log().get(log().size() - 1).endsWith("Conecta de Login para 1171230002: com codigo"));
	}

	@Test
	public void eachRefusalOfTheSitesEndsWithItsStatusAndWarning() throws Exception {
		// A wrong password stops at once; a wrong code is tried again as many times as set.
		UserProfile wrongPassword = profile("Senha errada", "maria", "errada");
		ContactEntry conecta = ContactTest.add("Recusado", "11", "71230003");
		awaitAnswers(send(wrongPassword, conecta, "sem login"));
		// A wrong password ends with its own status, and the message is not tried again.
		waitStatus("Recusado", "sem login", "login inválido");

		// With one try, the wrong code "000" fails once and the message ends with its status.
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "1");
		UserProfile wrongCode = profile("Codigo errado", "maria", "segredo");
		Thread answers = send(wrongCode, conecta, "sem codigo", type("Ok", "000"));
		waitStatus("Recusado", "sem codigo", "código inválido");
		awaitAnswers(answers);
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "3");

		// The site takes StubServer.DAILY_LIMIT messages a day from each sender.
		UserProfile limited = profile("Limitado", null, null);
		ContactEntry livre = ContactTest.add("Limite", "11", "91230004");
		// Each send is waited for until "ok", so DAILY_LIMIT messages are counted. The next one is
		// refused, and its warning is closed with Ok.
		for (int i = 0; i < StubServer.DAILY_LIMIT; i++) {
			awaitAnswers(send(limited, livre, "mensagem " + i));
			waitStatus("Limite", "mensagem " + i, "ok");
		}
		answers = send(limited, livre, "uma a mais", w -> click(w, "Ok"));
		waitStatus("Limite", "uma a mais", "limite excedido");
		awaitAnswers(answers);

		// Chosen by hand, an operator's site refuses the numbers it does not serve.
		JSMSProperties.getInstance().setProperty("Operator.automatically", "false");
		SwingUtilities.invokeAndWait(() -> OperatorManager.getInstance().getComboBox()
				.setSelectedItem(OperatorManager.getInstance().getOperatorByName("Livre")));
		ContactEntry other = ContactTest.add("Fixo", "11", "61230005");
		answers = send(limited, other, "fixo", w -> click(w, "Ok"));
		waitStatus("Fixo", "fixo", "telefone não suportado");
		awaitAnswers(answers);
		JSMSProperties.getInstance().setProperty("Operator.automatically", "true");
	}

	@Test
	public void withNoTriesSetEachOperatorOfTheMessageIsStillTriedOnce() throws Exception {
		UserProfile profile = profile("Duas operadoras", "maria", "segredo");
		ContactEntry livre = ContactTest.add("Duas", "11", "91230009");
		OperatorManager operators = OperatorManager.getInstance();
		// Conecta comes first and needs an image code; it gets "000". Even with zero tries each
		// operator gets one attempt, so the message still goes out through Livre, as the log
		// shows.
		final SMSContainer sms = new SMSContainer(new ArrayList<AbstractOperator>(Arrays.asList(
				operators.getOperatorByName("Conecta"), operators.getOperatorByName("Livre"))), livre, profile, "duas");
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "0");
		Thread answers = answer(type("Ok", "000"));
		// newSMS queues the container straight into the history, without SendMessageAction.
		SwingUtilities.invokeAndWait(() -> HistoryManager.getInstance().newSMS(sms));
		waitStatus("Duas", "duas", "ok");
		awaitAnswers(answers);
		JSMSProperties.getInstance().setProperty("Operator.number_of_tries", "3");
		assertTrue(log().get(log().size() - 1).endsWith("Livre de Duas operadoras para 1191230009: duas"));
	}

	@Test
	public void aCancelThatFindsTheOperatorIdleLeavesItsLaterMessagesAlone() throws Exception {
		UserProfile profile = profile("Ocioso", null, null);
		ContactEntry livre = ContactTest.add("Ocioso", "11", "91230010");
		awaitAnswers(send(profile, livre, "antes"));
		waitStatus("Ocioso", "antes", "ok");
		// As SenderThread.cancel does when a message is removed just as its last stage ended.
		OperatorManager.getInstance().getOperatorByName("Livre").cancelConnection();
		awaitAnswers(send(profile, livre, "depois"));
		awaitAnswers(send(profile, livre, "por fim"));
		waitStatus("Ocioso", "por fim", "ok");
	}

	@Test
	public void nothingIsQueuedForANumberNoOperatorServesOrAnOperatorWithoutLogin() throws Exception {
		UserProfile profile = profile("Sem login", null, null);
		ContactEntry fixo = ContactTest.add("Outro fixo", "11", "61230006");
		// A number no operator serves, and a Conecta number with a profile that has no login, each
		// stop with a warning and a status, and nothing enters the history.
		awaitAnswers(send(profile, fixo, "nenhuma", w -> click(w, "Ok")));
		assertEquals("Enviando... destinatário(s) não suportado(s) por nenhuma operadora.", status());
		ContactEntry conecta = ContactTest.add("Precisa login", "11", "71230007");
		awaitAnswers(send(profile, conecta, "login", w -> click(w, "Ok")));
		assertEquals("Enviando... é necessário login (edite seu perfil).", status());
		assertEquals(null, statusOf("Precisa login", "login"));
	}
}
