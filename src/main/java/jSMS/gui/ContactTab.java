/*
 * Lays out the contacts tab: a label with the contacts file path, the shared contact table from
 * ContactManager in a scroll pane, and a row of add, edit, remove and clear buttons. The same
 * action objects drive the buttons, a right-click popup menu, the main menu's import and export
 * items, and key bindings for Delete and the letters a–z, so enabling or disabling an action
 * affects every place it appears. The tab listens to the table: selection changes toggle the
 * per-contact actions, model changes toggle clear and export and refresh the message tab's
 * character count, and a double-click starts a new message.
 */
package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.contact.ContactManager;
import jSMS.contact.action.AddContactAction;
import jSMS.contact.action.AddToGroupContactAction;
import jSMS.contact.action.AddToNewGroupContactAction;
import jSMS.contact.action.CheckOperatorContactAction;
import jSMS.contact.action.ClearContactAction;
import jSMS.contact.action.ContactByLetterAction;
import jSMS.contact.action.EditContactAction;
import jSMS.contact.action.ExportContactAction;
import jSMS.contact.action.ImportContactAction;
import jSMS.contact.action.NewMessageToContactAction;
import jSMS.contact.action.RemoveContactAction;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.gui.menu.MainMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import jsorttable.JSortTable;

public class ContactTab extends Box implements ListSelectionListener, MouseListener, TableModelListener {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Ação do menu de contato para adicionar o contato selecionado no menu de popup ao grupo.
	 */
	private AbstractJSMSAction				addToGroupAction;

	/**
	 * Ação para verificar a operadora do número do contato selecionado.
	 */
	private AbstractJSMSAction				checkOperatorAction;

	/**
	 * Ação do menu de contato para limpar os campos.
	 */
	private AbstractJSMSAction				clearAction;

	/**
	 * Ação do menu de contato para editar um contato do menu de popup.
	 */
	private AbstractJSMSAction				editAction;

	/**
	 * ação "SubMenu->Contato->Exportar".
	 */
	private AbstractJSMSAction				exportAction;

	/**
	 * Ação do menu de contato de criar uma mensagem para o contato selecionado no menu de popup.
	 */
	private AbstractJSMSAction				newMessageAction;

	/**
	 * Ação do menu de contato para remover o contato do menu de popup.
	 */
	private AbstractJSMSAction				removeAction;

	/**
	 * Preferred widths come from the Gui instance's current width minus a margin (30 px for the
	 * label, 50 px for the table), so they reflect the main window's size at construction time.
	 */
	public ContactTab(MainMenu mainMenu) {
		super(BoxLayout.X_AXIS);

		// STRINGS --------------------------------------------------

		JLabel filePathLabel = new JLabel("Arquivo: " + JSMSProperties.getInstance().getProperty("Contacts.filepath"));
		filePathLabel.setHorizontalAlignment(JLabel.CENTER);
		filePathLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		filePathLabel.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 30, 22));

		// ACTIONS --------------------------------------------------

		JSortTable table = ContactManager.getInstance().getTable();
		// These registrations make this tab receive every selection change, model change and mouse
		// click on the shared table.
		table.getSelectionModel().addListSelectionListener(this);
		table.getModel().addTableModelListener(this);
		table.addMouseListener(this);

		// Declared final so the popup's show method can empty and refill it each time.
		final JMenu groupsMenu = new JMenu("Adicionar ao grupo");

		JPopupMenu popupMenu = new JPopupMenu("Contatos") {
			private static final long	serialVersionUID	= -7636127887641192483L;

			// Recursive: a group with subgroups becomes a submenu built from its
			// AddToGroupContactAction, and each subgroup is added inside it at the next level. A
			// group without subgroups becomes a plain item, so group A with subgroups B and C
			// gives menu A holding items B and C.
			private void populateGroupSubMenu(ContactGroup group, JMenu menu) {
				AbstractJSMSAction action;

				action = new AddToGroupContactAction(group);
				if (group.getSubGroups().size() != 0) {
					JMenu groupMenu = new JMenu(action);

					// adiciona a este menu todos os seus respectivos sub-menus
					menu.add(groupMenu);

					for (int i = 0; i < group.getSubGroups().size(); i++) {
						ContactGroup g = group.getSubGroups().elementAt(i);

						populateGroupSubMenu(g, groupMenu);
					}
				} else {
					JMenuItem groupMenuItem = new JMenuItem(action);

					// adiciona a este menu todas as suas respectivas ações
					menu.add(groupMenuItem);
				}
			};

			// Rebuilds the groups submenu on every popup, so groups added or removed since the
			// last one appear. A separator precedes the new-group entry only when at least one
			// group is listed, and the submenu is disabled while no table row is selected.
			public void show(Component invoker, int x, int y) {
				groupsMenu.removeAll();

				Vector<ContactGroup> groupsVector = ContactGroupManager.getInstance().getGroups();
				int size = groupsVector.size();

				for (int i = 0; i < size; i++) {
					ContactGroup group = groupsVector.elementAt(i);

					populateGroupSubMenu(group, groupsMenu);
				}

				if (size != 0) {
					groupsMenu.addSeparator();
				}

				groupsMenu.add(new AddToNewGroupContactAction());

				groupsMenu.setEnabled(ContactManager.getInstance().getTable().getSelectedRow() != -1);

				super.show(invoker, x, y);
			}
		};
		table.setPopupMenu(popupMenu);

		// SCROLL PANES ---------------------------------------------

		JScrollPane contactsTableScrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contactsTableScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		contactsTableScrollPane.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 50, 220));

		// CONTACTS -------------------------------------------------

		AbstractJSMSAction action;
		JButton addButton;
		JButton editButton;
		JButton removeContactButton;
		JButton clearButton;

		action = new AddContactAction();
		popupMenu.add(action);

		addButton = new JButton(action);
		addButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		addButton.setPreferredSize(new Dimension(90, 22));

		// -----

		editAction = new EditContactAction();
		popupMenu.add(editAction);

		editButton = new JButton(editAction);
		editButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		editButton.setPreferredSize(new Dimension(90, 22));

		// -----

		removeAction = new RemoveContactAction();
		popupMenu.add(removeAction);

		removeContactButton = new JButton(removeAction);
		removeContactButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		removeContactButton.setPreferredSize(new Dimension(90, 22));

		// adiciona o binding para o delete
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "del-contact");
		table.getActionMap().put("del-contact", removeAction);

		// -----

		clearAction = new ClearContactAction();
		popupMenu.add(clearAction);

		clearButton = new JButton(clearAction);
		clearButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		clearButton.setPreferredSize(new Dimension(90, 22));

		// -----

		popupMenu.addSeparator();

		newMessageAction = new NewMessageToContactAction();
		popupMenu.add(newMessageAction);

		checkOperatorAction = new CheckOperatorContactAction();
		popupMenu.add(checkOperatorAction);

		popupMenu.add(groupsMenu);

		action = new ImportContactAction();
		mainMenu.addImportFileMenuItem(action);
		popupMenu.addSeparator();
		// setText changes only the popup item returned by add, so the main menu entry keeps the
		// action's own text.
		popupMenu.add(action).setText("Importar contatos");

		exportAction = new ExportContactAction();
		mainMenu.addExportFileMenuItem(exportAction);
		popupMenu.add(exportAction).setText("Exportar contatos");

		// BOXES ----------------------------------------------------

		Box contactButtons = new Box(BoxLayout.X_AXIS);
		contactButtons.add(Box.createHorizontalGlue());
		contactButtons.add(addButton);
		contactButtons.add(Box.createHorizontalGlue());
		contactButtons.add(editButton);
		contactButtons.add(Box.createHorizontalGlue());
		contactButtons.add(removeContactButton);
		contactButtons.add(Box.createHorizontalGlue());
		contactButtons.add(clearButton);
		contactButtons.add(Box.createHorizontalGlue());

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(filePathLabel));
		verticalBox.add(Box.createVerticalStrut(5));
		verticalBox.add(contactsTableScrollPane);
		verticalBox.add(Box.createVerticalStrut(5));
		verticalBox.add(contactButtons);
		verticalBox.add(Box.createVerticalStrut(10));

		add(Box.createHorizontalStrut(10));
		add(verticalBox);
		add(Box.createHorizontalStrut(10));

		// atalhos de teclado por letra
		char chars[] = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
		                's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
		char character;
		Object command;
		ContactByLetterAction letterAction;

		// Each letter's key code is looked up by reflection on KeyEvent's "VK_" constants using
		// the upper-case letter, so 'q' reads VK_Q. That code is then bound in the table's input
		// map to the action's command key.
		for (int i = 0; i < chars.length; i++) {
			character = chars[i];
			letterAction = new ContactByLetterAction(character);

			command = letterAction.getValue(Action.ACTION_COMMAND_KEY);

			int code = 0;
			try {
				Object key = KeyEvent.class.getField("VK_" + Character.toUpperCase(character)).get(null);
				code = Integer.parseInt(key.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			table.getInputMap().put(KeyStroke.getKeyStroke(code, 0), command);
			table.getActionMap().put(command, letterAction);
		}
	}

	/**
	 * A double-click anywhere on the table runs newMessageAction directly, passing null as the
	 * event.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			newMessageAction.actionPerformed(null);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * valueChanged uses this action, so it must be set before the first selection change on the
	 * table.
	 */
	public void setAddToGroupAction(AbstractJSMSAction action) {
		addToGroupAction = action;
	}

	/**
	 * Clear and export stay enabled only while ContactManager holds contacts, and the message
	 * tab's character count is refreshed after every model change.
	 */
	public void tableChanged(TableModelEvent e) {
		boolean enabled = !ContactManager.getInstance().isEmpty();

		clearAction.setEnabled(enabled);
		exportAction.setEnabled(enabled);

		Gui.getInstance().getMessageTab().updateCharCount();
	}

	/**
	 * The per-contact actions are enabled only while a contact is selected in the table.
	 */
	public void valueChanged(ListSelectionEvent e) {
		boolean enabled = ContactManager.getInstance().getSelectedContactFromTable() != null;

		editAction.setEnabled(enabled);
		removeAction.setEnabled(enabled);
		newMessageAction.setEnabled(enabled);
		checkOperatorAction.setEnabled(enabled);
		addToGroupAction.setEnabled(enabled);
	}
}
