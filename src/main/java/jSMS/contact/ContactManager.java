/*
 * A single shared store keeps three views of the contacts in step: the name-ordered data vector
 * inherited from AbstractManager, the combo box built on that vector, and a sortable table. Each
 * table row copies five display columns and carries the ContactEntry itself as a sixth, hidden
 * element. The table, its row vector and its model are created in getTable, and the combo box in
 * getComboBox. Both must be called before contacts are added, removed, cleared or selected.
 * persistContact writes operator checks straight into the stored list rather than the in-memory
 * one.
 */
package jSMS.contact;

import jSMS.AbstractManager;
import jSMS.JSMSProperties;
import jSMS.gui.Gui;
import jSMS.gui.WarningMessageDialog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import jsorttable.DefaultSortTableModel;
import jsorttable.JSortTable;

public class ContactManager extends AbstractManager<ContactEntry> {
	private static final ContactManager	instance	= new ContactManager();

	public static ContactManager getInstance() {
		return instance;
	}

	private JComboBox					comboBox;
	private JSortTable					table;
	private Vector<Vector<Object>>		tableContacts;
	private DefaultSortTableModel		tableModel;

	public ContactManager() {
		super(ContactEntry.class, "Contacts.filepath");
	}

	/**
	 * originalEntry is the entry being edited, if any. The identity comparison lets an edit keep
	 * its own number without a prompt. Any other contact with the same DDD and number must be
	 * replaced with the user's consent, or the add is cancelled.
	 */
	public synchronized boolean addContact(String title, ContactEntry originalEntry, ContactEntry contactEntry) {
		// procura contato salvo com o mesmo número
		ContactEntry storedContact = getContactByPhoneNumber(contactEntry.getDDD(), contactEntry.getPhoneNumber());
		if (storedContact != null && storedContact != originalEntry) {
			int option = JOptionPane.showConfirmDialog(Gui.getInstance(), getOverwriteMessage(storedContact), title,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Declining, or closing the question, keeps the stored contact and adds nothing.
			if (option != JOptionPane.YES_OPTION)
				return false;
			removeContact(storedContact);
		}
		// adiciona ao combo e à tabela
		addContactToCombo(contactEntry);
		addContactToTable(contactEntry);
		tableModel.fireTableRowsInserted(0, 0);
		// Passing false selects the new row and scrolls to it without rewriting its cells.
		selectElement(contactEntry, false);
		return true;
	}

	/**
	 * Inserts before the first contact whose lower-cased name sorts after the new one, so a
	 * duplicate name lands after the existing ones. With "ana" and "Carlos" stored, "Bruno" stops
	 * at index 1 and goes between them.
	 */
	private void addContactToCombo(ContactEntry newEntry) {
		// Adiciona na posição ordenada
		int size = data.size(), i;
		for (i = 0; i < size; i++) {
			ContactEntry entry = data.elementAt(i);
			if (entry.getName().toLowerCase().compareTo(newEntry.getName().toLowerCase()) > 0)
				break;
		}
		data.insertElementAt(newEntry, i);
	}

	private void addContactToTable(ContactEntry newEntry) {
		Vector<Object> elem = new Vector<Object>(5);
		elem.add(newEntry.getName());
		elem.add(newEntry.getDDD());
		elem.add(newEntry.getPhoneNumber());
		elem.add(newEntry.getPortabilityInformation().getOperatorNameString());
		elem.add(newEntry.getComment());

		// The sixth element is the contact itself and is not shown as a column;
		// getContactFromTable reads it to map a row back to its entry.
		elem.add(newEntry);
		tableContacts.addElement(elem);

		synchronized (table) {
			table.resortTable();
		}
	}

	/**
	 * Shows the warning at most once, as soon as any contact has no operator name recorded.
	 */
	public void checkPortability() {
		// verifica se tem algum contato sem a informação atualizada da
		// operadora
		for (ContactEntry contactEntry : data) {
			if (contactEntry.getPortabilityInformation().getOperatorName() == null) {
				WarningMessageDialog.showPortabilityCheckWarning();
				break;
			}
		}
	}

	/**
	 * Returns the number of contacts removed, or -1 when the list was already empty.
	 */
	public synchronized int clear() {
		int size = data.size();
		if (size != 0) {
			data.removeAllElements();
			tableContacts.removeAllElements();
			comboBox.setSelectedIndex(-1);
			tableModel.fireTableRowsDeleted(0, size - 1);
			table.clearSelection();
		} else
			size = -1;
		return size;
	}

	/**
	 * After the rows are rebuilt, a combo box that has items but no selection is pointed at its
	 * first item. The contacts-changed flag is then set in the shared properties.
	 */
	protected void dataChanged() {
		reloadTableData();
		if (comboBox.getModel().getSize() != 0 && comboBox.getSelectedIndex() == -1)
			comboBox.setSelectedIndex(0);

		JSMSProperties.getInstance().setContactsChanged(true);
	}

	public JComboBox getComboBox() {
		if (comboBox == null) {
			// The combo box is constructed on the data vector, so inserts and removals on data
			// change its list. The previous selection is restored by name from the properties.
			comboBox = new JComboBox(data);

			// carrega item selecionado
			String selectionName = JSMSProperties.getInstance().getProperty("Contact.selected");
			if (selectionName != null && selectionName.length() > 0) {
				ContactEntry selectedEntry = getContactByName(selectionName);
				if (selectedEntry != null)
					comboBox.setSelectedItem(selectedEntry);
			}
		}
		return comboBox;
	}

	/**
	 * Exact, case-sensitive match; the first contact with that name wins, or null if none matches.
	 */
	public ContactEntry getContactByName(String name) {
		for (Iterator<ContactEntry> iterator = data.iterator(); iterator.hasNext();) {
			ContactEntry entry = iterator.next();
			if (entry.getName().equals(name))
				return entry;
		}
		return null;
	}

	public ContactEntry getContactByPhoneNumber(String ddd, String number) {
		for (Iterator<ContactEntry> iterator = data.iterator(); iterator.hasNext();) {
			ContactEntry entry = iterator.next();
			if (entry.getDDD().equals(ddd) && entry.getPhoneNumber().equals(number))
				return entry;
		}
		return null;
	}

	/**
	 * Returns null when the table has not been built, the index is out of range, or the row lacks
	 * the contact element.
	 */
	public ContactEntry getContactFromTable(int index) {
		// o contato fica no último elemento da linha
		if (tableContacts == null || index < 0 || index >= tableContacts.size())
			return null;

		Vector<Object> vector = tableContacts.elementAt(index);
		if (vector.size() < 6)
			return null;

		return (ContactEntry) vector.elementAt(5);
	}

	public Iterator<ContactEntry> getContactsIterator() {
		return data.iterator();
	}

	public String getOverwriteMessage(Object object) {
		ContactEntry contactEntry = (ContactEntry) object;
		return "Já existe um contato com o telefone (" + contactEntry.getDDD() + ") - "
				+ contactEntry.getPhoneNumber() + ".\nDeseja substitui-lo?";
	}

	public ContactEntry getSelectedContactFromCombo() {
		return (ContactEntry) comboBox.getSelectedItem();
	}

	public ContactEntry getSelectedContactFromTable() {
		return getContactFromTable(table.getSelectedRow());
	}

	/**
	 * Holds one entry per selected row, in the order the table reports the rows.
	 */
	public synchronized ArrayList<ContactEntry> getSelectedContactsFromTable() {
		int[] selection = table.getSelectedRows();
		ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>(selection.length);
		for (int i = 0; i < selection.length; i++)
			contacts.add(getContactFromTable(selection[i]));

		return contacts;
	}

	public JSortTable getTable() {
		if (table == null) {
			tableContacts = new Vector<Vector<Object>>();
			Vector<String> columnNames = new Vector<String>(5);
			columnNames.addElement("Nome");
			columnNames.addElement("DDD");
			columnNames.addElement("Telefone");
			columnNames.addElement("Operadora");
			columnNames.addElement("Comentários");
			table = new JSortTable(tableContacts, columnNames);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table.setShowGrid(true);
			table.setOpaque(false);
			tableModel = (DefaultSortTableModel) table.getModel();

			// Configura tabela
			int widths[] = new int[5];
			widths[0] = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.Name.width");
			widths[1] = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.DDD.width");
			widths[2] = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.Phone_number.width");
			widths[3] = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.Operator.width");
			widths[4] = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.Comment.width");
			// A stored width of zero or less leaves that column at its default width.
			for (int i = 0; i < widths.length; i++)
				if (widths[i] > 0)
					table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

			reloadTableData();

			// Configura coluna ordenada
			int sortedIndex = JSMSProperties.getInstance().getPropertyAsInt("Contact.Column.Sorted.index");
			if (sortedIndex > -1 && sortedIndex < columnNames.size()) {
				boolean ascending = JSMSProperties.getInstance().getPropertyAsBoolean(
						"Contact.Column.Sorted.ascending");
				// The second call is made only when the first left the column in the opposite
				// direction to the saved one.
				table.sortColumn(sortedIndex);
				if (table.isSortedColumnAscending() != ascending)
					table.sortColumn(sortedIndex);
			}
		}
		return table;
	}

	/**
	 * Matches by name alone, unlike equals, which also needs the same DDD and number. Returns the
	 * first such index or -1.
	 */
	protected int indexOfCompatibleData(Object object) {
		ContactEntry contactEntry = (ContactEntry) object;
		int size = data.size();
		for (int iData = 0; iData < size; iData++) {
			ContactEntry dataEntry = data.elementAt(iData);
			if (contactEntry.getName().equals(dataEntry.getName()))
				return iData;
		}
		return -1;
	}

	/**
	 * Loads a fresh copy from storage and copies the operator name and check date into the stored
	 * entry equal to contactEntry, meaning the same name, DDD and number. It then rewrites the
	 * stored list. A failed load or no match returns without saving, and exceptions are printed,
	 * not thrown.
	 */
	public synchronized void persistContact(ContactEntry contactEntry) {
		// carrega contatos
		Vector<ContactEntry> data;
		try {
			data = performLoad();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// procura o contato
		boolean found = false;
		for (ContactEntry entry : data) {
			if (!entry.equals(contactEntry))
				continue;

			// atualiza os valores
			ContactPortabilityInformation portabilityInformation = contactEntry.getPortabilityInformation();
			entry.getPortabilityInformation().setLastOperatorCheckCalendar(
					portabilityInformation.getLastOperatorCheckCalendar());
			entry.getPortabilityInformation().setOperatorName(portabilityInformation.getOperatorName());
			found = true;
			break;
		}

		// se não encontrou, sai
		if (!found)
			return;

		// salva
		try {
			performSave(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every row from data in order; addContactToTable resorts the table after each row.
	 */
	private void reloadTableData() {
		tableContacts.clear();
		int size = data.size();
		for (int i = 0; i < size; i++)
			addContactToTable(data.get(i));
		tableModel.fireTableRowsInserted(0, size - 1);
	}

	/**
	 * Removes only the first table row holding an equal contact. If the removed contact was the
	 * combo's selection, the selection moves to the first remaining item, or to none when the list
	 * is empty.
	 */
	public synchronized boolean removeContact(ContactEntry entry) {
		if (data.removeElement(entry)) {
			// remove da tabela
			int size = tableContacts.size();
			for (int i = 0; i < size; i++)
				if (getContactFromTable(i).equals(entry)) {
					tableModel.removeRow(i);
					break;
				}

			// seleciona o principal
			if (entry.equals(getSelectedContactFromCombo())) {
				if (comboBox.getModel().getSize() == 0)
					comboBox.setSelectedIndex(-1);
				else
					comboBox.setSelectedIndex(0);
			}
			return true;
		}
		return false;
	}

	public synchronized String save() {
		return super.save();
	}

	/**
	 * With edited true, the row's five visible cells are refreshed from the entry before the row
	 * is selected and scrolled into view. The row is found by equals, so it must still hold the
	 * same name, DDD and number.
	 */
	public void selectElement(ContactEntry entry, boolean edited) {
		comboBox.setSelectedItem(entry);
		int size = tableContacts.size();
		for (int i = 0; i < size; i++) {
			if (getContactFromTable(i).equals(entry)) {
				if (edited) {
					Vector<Object> elem = tableContacts.elementAt(i);
					elem.setElementAt(entry.getName(), 0);
					elem.setElementAt(entry.getDDD(), 1);
					elem.setElementAt(entry.getPhoneNumber(), 2);
					elem.setElementAt(entry.getPortabilityInformation().getOperatorNameString(), 3);
					elem.setElementAt(entry.getComment(), 4);
					tableModel.fireTableRowsUpdated(i, i);
				}
				table.getSelectionModel().setSelectionInterval(i, i);
				Rectangle rect = table.getCellRect(i, 0, true);
				table.scrollRectToVisible(rect);
				break;
			}
		}
	}

	public void selectElementAtCombo() {
		comboBox.setSelectedItem(getSelectedContactFromTable());
	}

	/**
	 * Does the same cell refresh as selectElement with edited true, but leaves selection and
	 * scrolling alone. If no row holds an equal contact, nothing changes.
	 */
	public void updateContactAtTable(ContactEntry entry) {
		// atualiza a linha do contato na tabela
		int size = tableContacts.size();
		for (int i = 0; i < size; i++) {
			if (getContactFromTable(i).equals(entry)) {
				Vector<Object> elem = tableContacts.elementAt(i);
				elem.setElementAt(entry.getName(), 0);
				elem.setElementAt(entry.getDDD(), 1);
				elem.setElementAt(entry.getPhoneNumber(), 2);
				elem.setElementAt(entry.getPortabilityInformation().getOperatorNameString(), 3);
				elem.setElementAt(entry.getComment(), 4);
				tableModel.fireTableRowsUpdated(i, i);
				break;
			}
		}
	}
}
