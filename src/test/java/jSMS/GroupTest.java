/*
 * Drives the group actions against the one program that TestProgram.start brings up, with
 * TestProgram.run answering their dialogs, and checks the group tree, the buttons of the group tab
 * and the status line. The actions read the tree selection, so select runs before each action that
 * must act on a given group or on none. State is shared across tests, so names differ from test to
 * test.
 */
package jSMS;

import static jSMS.TestProgram.find;
import static jSMS.TestProgram.option;
import static jSMS.TestProgram.run;
import static jSMS.TestProgram.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jSMS.contact.ContactManager;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.group.ContactGroupTree;
import jSMS.group.action.AddGroupAction;
import jSMS.group.action.AddSelectionGroupAction;
import jSMS.group.action.ClearGroupAction;
import jSMS.group.action.EditGroupAction;
import jSMS.group.action.RemoveGroupAction;
import jSMS.gui.Gui;
import jSMS.gui.GroupTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

public class GroupTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * Takes the first GroupTab in the main window and returns the enabled state of its button with
	 * this label; if no button has the label, the test fails with the label as the message.
	 */
	private static boolean buttonEnabled(String text) {
		GroupTab groupTab = find(Gui.getInstance().getContentPane(), GroupTab.class).get(0);
		for (JButton button : find(groupTab, JButton.class))
			if (button.getText().equals(text))
				return button.isEnabled();
		throw new AssertionError(text);
	}

	/**
	 * Every call passes null as the second argument, and this still finds nested groups: "Primos"
	 * is found under "Família" and its parent is checked.
	 */
	private static ContactGroup group(String name) {
		return ContactGroupManager.getInstance().searchGroupByName(name, null);
	}

	/**
	 * Clears the selection, then selects each visible row whose node text equals name. With null,
	 * nothing stays selected. setSelectionPath replaces the selection, so if several rows match,
	 * the last one wins. Rows inside collapsed nodes are not counted by getRowCount, so they
	 * cannot be chosen.
	 */
	private static void select(final String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ContactGroupTree tree = ContactGroupManager.getInstance().getGroupTree();
			tree.clearSelection();
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (name != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject().toString().equals(name))
					tree.setSelectionPath(path);
			}
		});
	}

	@Test
	public void groupsAreMadeUnderTheSelectedGroupFilledFromTheContactsRenamedAndRemoved() throws Exception {
		// With nothing selected, Editar is off and a new group goes to the top level with no
		// parent.
		select(null);
		assertFalse(buttonEnabled("Editar"));
		run(() -> new AddGroupAction().actionPerformed(null), option("Família"));
		assertNull(group("Família").getParentGroup());
		assertTrue(buttonEnabled("Limpar"));

		select("Família");
		assertTrue(buttonEnabled("Editar"));
		// With Família selected, the new group is made under it.
		run(() -> new AddGroupAction().actionPerformed(null), option("Primos"));
		ContactGroup primos = group("Primos");
		assertEquals(group("Família"), primos.getParentGroup());

		// The contacts selected in Contatos go to the selected group, and belong to its parent too.
		ContactTest.add("Paulo", "41", "81110001");
		ContactTest.add("Pedro", "41", "81110002");
		SwingUtilities.invokeAndWait(() -> {
			ContactManager contacts = ContactManager.getInstance();
			// Each contact whose name starts with "P" is added to the selection row by row,
			// starting from an empty selection.
			contacts.getTable().clearSelection();
			for (int row = 0; row < contacts.getTable().getRowCount(); row++)
				if (contacts.getContactFromTable(row).getName().startsWith("P"))
					contacts.getTable().addRowSelectionInterval(row, row);
		});
		select("Primos");
		run(() -> new AddSelectionGroupAction().actionPerformed(null));
		assertEquals("Adicionando contato(s) a [Primos]... 2 adicionados.", status());
		// The two contacts put into Primos are listed under Família as well, because
		// getContactNamesBelow on the parent reaches its subgroup.
		assertEquals(Arrays.asList("Paulo", "Pedro"), group("Família").getContactNamesBelow());

		select("Primos");
		run(() -> new EditGroupAction().actionPerformed(null), option("Sobrinhos"));
		// The rename changes the same ContactGroup object in place, so the reference kept from
		// before now prints the new name.
		assertEquals("Sobrinhos", primos.toString());
		assertTrue(JSMSProperties.getInstance().hadGroupsChanged());

		select("Sobrinhos");
		run(() -> new RemoveGroupAction().actionPerformed(null));
		// Sobrinhos was Família's only subgroup, so removing it leaves Família with no subgroups.
		assertTrue(group("Família").getSubGroups().isEmpty());

		// Clearing asks for confirmation. Yes empties the group list, and Limpar turns off once no
		// group is left.
		run(() -> new ClearGroupAction().actionPerformed(null), option(JOptionPane.YES_OPTION));
		assertTrue(ContactGroupManager.getInstance().getGroups().isEmpty());
		assertFalse(buttonEnabled("Limpar"));
	}

	@Test
	public void aRenameOntoASiblingsNameIsDroppedWhenTheQuestionIsClosed() throws Exception {
		select(null);
		run(() -> new AddGroupAction().actionPerformed(null), option("Amigos"));
		select(null);
		run(() -> new AddGroupAction().actionPerformed(null), option("Colegas"));
		select("Colegas");
		// The new name belongs to a sibling, so the rename raises a second question. Closing that
		// window cancels, which the status reports, and both groups keep their names.
		run(() -> new EditGroupAction().actionPerformed(null), option("Amigos"), option(JOptionPane.CLOSED_OPTION));
		assertEquals("Editando grupo de contatos Colegas... cancelado pelo usuário.", status());
		assertTrue(group("Amigos") != null && group("Colegas") != null);
	}

	@Test
	public void groupsReadFromAnotherFileAreShownAndKeepTheNestedGroupChosenForMessages() throws Exception {
		// Added straight through the manager, with no dialog, so that the file written below
		// differs only in the object identity of its groups.
		ContactGroup escola = ContactGroupManager.getInstance().addGroup("Escola", null);
		final ContactGroup turma = ContactGroupManager.getInstance().addGroup("Turma A", escola);
		// The same groups, as another groups file holds them.
		Vector<ContactGroup> copy = new Vector<ContactGroup>();
		copy.add(new ContactGroup("Escola", null));
		copy.get(0).getSubGroups().add(new ContactGroup("Turma A", copy.get(0)));
		// The file holds a serialized Vector of top-level groups, with each child in its parent's
		// getSubGroups.
		File other = File.createTempFile("grupos", "");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other));
		out.writeObject(copy);
		out.close();

		String path = JSMSProperties.getInstance().getProperty("Groups.filepath");
		// The path points to the other file only around the reload and is put back at once, so
		// later tests read the usual groups file.
		JSMSProperties.getInstance().setProperty("Groups.filepath", other.getPath());
		// Turma A is chosen in the combo before the reload, to check that the choice survives the
		// replacement of every group object.
		SwingUtilities.invokeAndWait(() -> ContactGroupManager.getInstance().getComboBox().setSelectedItem(turma));
		run(() -> ContactGroupManager.getInstance().reload(), option(JOptionPane.YES_OPTION));
		JSMSProperties.getInstance().setProperty("Groups.filepath", path);
		// Compared by reference: the name is the same, but Escola must now be the object read from
		// the file.
		assertTrue(group("Escola") != escola);
		assertTrue(Collections.list(ContactGroupManager.getInstance().getGroupTree().getRoot().children()).stream()
				.anyMatch(node -> ((DefaultMutableTreeNode) node).getUserObject() == group("Escola")));
		// The combo now holds the reloaded nested group, found again by its name.
		assertEquals("Turma A", ContactGroupManager.getInstance().getSelectedGroupFromCombo().toString());
	}
}
