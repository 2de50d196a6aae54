/*
 * Exercises the history table through the stub operator sites. SendTest helpers send and then poll
 * statuses, because delivery happens off the event thread. Rows are then acted on with the history
 * actions, the sending checkbox of the history tab, and the properties that prune or limit the
 * history. Columns 4 and 5 of a row hold the recipient and the text, and the tests match rows on
 * both. Properties changed here are set back before asserting, so the classes sharing the program
 * keep their defaults.
 */
package jSMS;

import static jSMS.TestProgram.awaitAnswers;
import static jSMS.TestProgram.file;
import static jSMS.TestProgram.find;
import static jSMS.TestProgram.option;
import static jSMS.TestProgram.run;
import static jSMS.TestProgram.waitFor;
import static jSMS.SendTest.profile;
import static jSMS.SendTest.send;
import static jSMS.SendTest.statusOf;
import static jSMS.SendTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.Gui;
import jSMS.gui.HistoryTab;
import jSMS.history.HistoryManager;
import jSMS.history.action.ClearHistoryAction;
import jSMS.history.action.EditMessageHistoryAction;
import jSMS.history.action.ExportHistoryAction;
import jSMS.history.action.SendAgainHistoryAction;
import jSMS.profile.UserProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jsorttable.JSortTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class HistoryTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * Counts the table rows with this recipient and text.
	 */
	private static int rows(String to, String message) {
		JSortTable table = HistoryManager.getInstance().getTable();
		int count = 0;
		for (int row = 0; row < table.getRowCount(); row++)
			if (table.getValueAt(row, 4).equals(to) && table.getValueAt(row, 5).equals(message))
				count++;
		return count;
	}

	/**
	 * setRowSelectionInterval replaces the selection, so if several rows match, only the last one
	 * stays selected.
	 */
	private static void select(final String to, final String message) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JSortTable table = HistoryManager.getInstance().getTable();
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 4).equals(to) && table.getValueAt(row, 5).equals(message))
					table.setRowSelectionInterval(row, row);
		});
	}

	@Test
	public void aSentMessageIsEditedResentExportedRemovedAndCleared() throws Exception {
		UserProfile profile = profile("Historico", null, null);
		ContactEntry hilda = ContactTest.add("Hilda", "31", "91230021");
		// No dialog is expected; awaitAnswers just waits for the answering thread to end.
		awaitAnswers(send(profile, hilda, "primeira"));
		waitStatus("Hilda", "primeira", "ok");

		select("Hilda", "primeira");
		// The message is cleared and the contact combo moved to index 0 first, so the asserts show
		// that EditMessageHistoryAction restored both from the row.
		SwingUtilities.invokeAndWait(() -> {
			Gui.getInstance().getMessageTab().clearMessage();
			ContactManager.getInstance().getComboBox().setSelectedIndex(0);
			new EditMessageHistoryAction().actionPerformed(null);
		});
		assertEquals("primeira", Gui.getInstance().getMessageTab().getMessage());
		assertEquals(hilda, ContactManager.getInstance().getSelectedContactFromCombo());

		select("Hilda", "primeira");
		run(() -> new SendAgainHistoryAction().actionPerformed(null));
		// Sending again adds a second row with the same recipient and text. statusOf reads the
		// last matching row, so "ok" here belongs to the resend.
		waitFor(() -> rows("Hilda", "primeira") == 2 && "ok".equals(statusOf("Hilda", "primeira")));

		File exported = File.createTempFile("historico", ".txt");
		run(() -> new ExportHistoryAction().actionPerformed(null), file(exported));
		List<String> lines = Files.readAllLines(exported.toPath());
		// The exported line ends with the operator in brackets, then the profile, contact and
		// text, all separated by commas.
		assertTrue(lines.get(lines.size() - 1).contains(",[Livre],Historico,Hilda,primeira"));

		// The Delete key removes the selected messages.
		select("Hilda", "primeira");
		SwingUtilities.invokeAndWait(() -> HistoryManager.getInstance().getTable().getActionMap().get("del-sms").actionPerformed(null));
		// Of the two rows, only the last one matched was selected, so one row is left.
		assertEquals(1, rows("Hilda", "primeira"));

		run(() -> new ClearHistoryAction().actionPerformed(null), option(JOptionPane.YES_OPTION));
		// Clearing asks for confirmation, and Yes empties the history.
		assertTrue(HistoryManager.getInstance().isEmpty());
	}

	@Test
	public void sendingTurnedOffKeepsMessagesWaitingUntilItIsTurnedOnAgain() throws Exception {
		// The first checkbox of HistoryTab switches sending. The test assumes it starts on, and
		// clicks it again at the end so that sending is on for the tests that follow.
		final JCheckBox enabled = find(find(Gui.getInstance().getContentPane(), HistoryTab.class).get(0), JCheckBox.class).get(0);
		SwingUtilities.invokeAndWait(() -> enabled.doClick());
		UserProfile profile = profile("Pausa", null, null);
		ContactEntry contact = ContactTest.add("Paciente", "31", "91230022");
		awaitAnswers(send(profile, contact, "espera"));
		// Waits one second so the sender would have had time to act; the message must still be
		// waiting.
		Thread.sleep(1000);
		assertEquals("aguardando", statusOf("Paciente", "espera"));
		SwingUtilities.invokeAndWait(() -> enabled.doClick());
		waitStatus("Paciente", "espera", "ok");
	}

	@Test
	public void aSentMessageLeavesTheHistoryWhenSetToAndTheOldestGoesPastTheLimit() throws Exception {
		UserProfile profile = profile("Regras", null, null);
		ContactEntry contact = ContactTest.add("Regrado", "31", "91230023");
		// With this property set, a message sent successfully leaves the history. The test first
		// waits for the stub's log line and then for the row to disappear.
		JSMSProperties.getInstance().setProperty("History.remove_after_successfully_send", "true");
		awaitAnswers(send(profile, contact, "some"));
		waitFor(() -> {
			// A read of the log that fails counts as "not yet", so waitFor keeps polling.
			try {
				return SendTest.log().get(SendTest.log().size() - 1).endsWith("Regras para 3191230023: some");
			} catch (Exception e) {
				return false;
			}
		});
		waitFor(() -> statusOf("Regrado", "some") == null);
		JSMSProperties.getInstance().setProperty("History.remove_after_successfully_send", "false");

		awaitAnswers(send(profile, contact, "fica"));
		waitStatus("Regrado", "fica", "ok");
		int size = HistoryManager.getInstance().getTable().getRowCount();
		// Setting the limit to the current row count means the next message can only fit if one
		// row goes.
		JSMSProperties.getInstance().setProperty("History.limit", String.valueOf(size));
		// The first row from the iterator is taken as the oldest and kept by reference, to check
		// later that it left.
		Vector<Object> oldest = HistoryManager.getInstance().getHistoryIterator().next();
		select("Regrado", "fica");
		awaitAnswers(send(profile, contact, "ultima"));
		waitStatus("Regrado", "ultima", "ok");
		JSMSProperties.getInstance().setProperty("History.limit", "10000");
		JSortTable table = HistoryManager.getInstance().getTable();
		// One row was added and one dropped, so the count is unchanged.
		assertEquals(size, table.getRowCount());
		for (Iterator<Vector<Object>> iterator = HistoryManager.getInstance().getHistoryIterator(); iterator.hasNext();)
			assertTrue(iterator.next() != oldest);
		// The row chosen stays on its message as the oldest leaves.
		assertEquals("fica", table.getValueAt(table.getSelectedRow(), 5));
	}

	@Test
	public void theHistoryReadAgainUnderALowerLimitKeepsTheMessagesWaitingToBeSent() throws Exception {
		final JCheckBox enabled = find(find(Gui.getInstance().getContentPane(), HistoryTab.class).get(0), JCheckBox.class).get(0);
		UserProfile profile = profile("Fila", null, null);
		ContactEntry contact = ContactTest.add("Na fila", "31", "91230024");
		// Sending is turned off before the send, so the message stays waiting while it is saved
		// and read again.
		SwingUtilities.invokeAndWait(() -> enabled.doClick());
		awaitAnswers(send(profile, contact, "na fila"));
		HistoryManager.getInstance().save();
		// After a reload under a limit of 1, the waiting message must still be there. The limit is
		// put back before asserting.
		JSMSProperties.getInstance().setProperty("History.limit", "1");
		SwingUtilities.invokeAndWait(() -> HistoryManager.getInstance().reload());
		JSMSProperties.getInstance().setProperty("History.limit", "10000");
		assertEquals("aguardando", statusOf("Na fila", "na fila"));
		// Turning sending back on lets the kept message go out.
		SwingUtilities.invokeAndWait(() -> enabled.doClick());
		waitStatus("Na fila", "na fila", "ok");
	}
}
