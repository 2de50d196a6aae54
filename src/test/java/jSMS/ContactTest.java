package jSMS;

import static jSMS.TestProgram.click;
import static jSMS.TestProgram.file;
import static jSMS.TestProgram.option;
import static jSMS.TestProgram.run;
import static jSMS.TestProgram.status;
import static jSMS.TestProgram.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.contact.action.AddContactAction;
import jSMS.contact.action.ClearContactAction;
import jSMS.contact.action.EditContactAction;
import jSMS.contact.action.ExportContactAction;
import jSMS.contact.action.ImportContactAction;
import jSMS.contact.action.RemoveContactAction;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import jsorttable.JSortTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContactTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	static ContactEntry add(String name, String ddd, String phone) throws Exception {
		final ContactEntry entry = new ContactEntry(name, ddd, phone, "");
		SwingUtilities.invokeAndWait(() -> ContactManager.getInstance().addContact("Novo contato", null, entry));
		return entry;
	}

	private static ContactEntry contact(String name) {
		return ContactManager.getInstance().getContactByName(name);
	}

	@Test
	public void newKeepsTheDialogOpenUntilTheEntryIsValidThenEditRenamesEverywhereAndRemoveDeletes() throws Exception {
		run(() -> new AddContactAction().actionPerformed(null), w -> click(w, "Cancelar"));
		assertEquals("Criando contato... cancelado pelo usuário.", status());

		final String[] statusWhileOpen = new String[1];
		JSMSProperties.getInstance().setContactsChanged(false);
		run(() -> new AddContactAction().actionPerformed(null), type("Ok", "Carla", "1", "81112222", "vizinha"), w -> {
			statusWhileOpen[0] = status();
			type("Ok", null, "11").accept(w);
		});
		assertEquals("Criando contato... DDD inválido.", statusWhileOpen[0]);
		assertEquals("Criando contato... ok.", status());
		assertEquals("vizinha", contact("Carla").getComment());
		assertTrue(JSMSProperties.getInstance().hadContactsChanged());

		// A new name replaces the contact, in the table and in its groups.
		ContactGroup group = ContactGroupManager.getInstance().addGroup("Vizinhos", null);
		group.addContact("Carla");
		ContactEntry carla = contact("Carla");
		ContactManager.getInstance().selectElement(carla, false);
		run(() -> new EditContactAction().actionPerformed(null), type("Ok", "Carla Lima"));
		assertNull(contact("Carla"));
		assertEquals("81112222", contact("Carla Lima").getPhoneNumber());
		assertEquals(Arrays.asList("Carla Lima"), group.getContactNames());
		assertEquals(contact("Carla Lima"), ContactManager.getInstance().getSelectedContactFromTable());

		// The same name keeps the contact and takes the new fields.
		ContactEntry carlaLima = contact("Carla Lima");
		run(() -> new EditContactAction().actionPerformed(null), type("Ok", null, "21", null, "prima"));
		assertTrue(carlaLima == contact("Carla Lima"));
		assertEquals("21", carlaLima.getDDD());
		assertEquals("prima", carlaLima.getComment());

		run(() -> new RemoveContactAction().actionPerformed(null));
		assertNull(contact("Carla Lima"));
		assertTrue(group.getContactNames().isEmpty());
		assertEquals("Removendo contato(s)... um removido.", status());
	}

	@Test
	public void aContactWithAnotherOnesNumberIsNotAddedWhenTheQuestionIsClosed() throws Exception {
		add("Dono do número", "21", "81119999");
		final ContactEntry second = new ContactEntry("Outro dono", "21", "81119999", "");
		run(() -> ContactManager.getInstance().addContact("Novo contato", null, second), option(JOptionPane.CLOSED_OPTION));
		assertNotNull(contact("Dono do número"));
		assertNull(contact("Outro dono"));
	}

	@Test
	public void aHeaderClickSortsTheRowsAndEachRowStillGivesItsOwnContact() throws Exception {
		add("Zeca", "21", "81113333");
		add("amanda", "21", "81114444");
		final JSortTable table = ContactManager.getInstance().getTable();
		SwingUtilities.invokeAndWait(() -> {
			JTableHeader header = table.getTableHeader();
			int x = header.getHeaderRect(0).x + 5;
			if (table.getSortedColumnIndex() == 0 && !table.isSortedColumnAscending())
				table.sortColumn(0);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
		});
		assertEquals(0, table.getSortedColumnIndex());
		add("Mario", "21", "81115555");

		// Descending after the click, ignoring case, also for the contact added afterwards.
		String previous = null;
		for (int row = 0; row < table.getRowCount(); row++) {
			String name = table.getValueAt(row, 0).toString();
			assertEquals(name, ContactManager.getInstance().getContactFromTable(row).getName());
			if (previous != null)
				assertTrue(previous.compareToIgnoreCase(name) >= 0);
			previous = name;
		}
		assertFalse(table.isSortedColumnAscending());
	}

	@Test
	public void aLetterKeySelectsTheNextContactWithThatInitial() throws Exception {
		add("Xavier", "21", "81116666");
		add("xuxa", "21", "81117777");
		final JSortTable table = ContactManager.getInstance().getTable();
		SwingUtilities.invokeAndWait(() -> table.getActionMap().get("key x").actionPerformed(null));
		assertEquals("Xavier", ContactManager.getInstance().getSelectedContactFromTable().getName());
		SwingUtilities.invokeAndWait(() -> table.getActionMap().get("key x").actionPerformed(null));
		assertEquals("xuxa", ContactManager.getInstance().getSelectedContactFromTable().getName());
	}

	@Test
	public void exportedContactsComeBackByImportWithTheirCommentAndBadLinesAreCounted() throws Exception {
		ContactEntry entry = new ContactEntry("Ivo", "31", "91112222", "obs, com vírgula");
		SwingUtilities.invokeAndWait(() -> ContactManager.getInstance().addContact("Novo contato", null, entry));
		File exported = File.createTempFile("contatos", ".txt");
		run(() -> new ExportContactAction().actionPerformed(null), file(exported));
		List<String> lines = Files.readAllLines(exported.toPath());
		assertTrue(lines.contains("Ivo,31,91112222,obs, com vírgula"));
		assertEquals(ContactManager.getInstance().getComboBox().getItemCount() + " exportados.",
				status().substring("Exportando contatos... ".length()));

		File toImport = File.createTempFile("contatos", ".txt");
		Files.write(toImport.toPath(), Arrays.asList("Ivo,31,91112222,obs, com vírgula", "sem campos", "Ana,1,91113333,"));
		SwingUtilities.invokeAndWait(() -> ContactManager.getInstance().removeContact(entry));
		JSMSProperties.getInstance().setContactsChanged(false);
		run(() -> new ImportContactAction().actionPerformed(null), file(toImport));
		assertEquals("Importando contatos... um importado, 2 linhas inválidas.", status());
		assertEquals("obs, com vírgula", contact("Ivo").getComment());
		assertTrue(JSMSProperties.getInstance().hadContactsChanged());
	}

	@Test
	public void clearEmptiesTheListOnlyAfterConfirmation() throws Exception {
		add("Limpo", "21", "81118888");
		run(() -> new ClearContactAction().actionPerformed(null), option(JOptionPane.NO_OPTION));
		assertNotNull(contact("Limpo"));
		run(() -> new ClearContactAction().actionPerformed(null), option(JOptionPane.YES_OPTION));
		assertTrue(ContactManager.getInstance().isEmpty());
		assertEquals(0, ContactManager.getInstance().getTable().getRowCount());
	}
}
