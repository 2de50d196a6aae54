/*
 * Runs as a singleton that holds the top-level groups in the inherited data vector and keeps two
 * Swing views in step with them. The first view is a combo model listing a fixed all-contacts
 * entry plus every group at any depth; the second is a ContactGroupTree. Most changes end in
 * rebuildTree, which empties and refills both views from data, keeps the combo selection, and
 * re-expands the tree nodes that were selected. Contact-name lookups, removals and renames fan out
 * over each top-level group's subtree. The superclass constructor receives the ContactGroup class
 * and a property key.
 */
package jSMS.group;

import jSMS.AbstractManager;
import jSMS.JSMSProperties;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ContactGroupManager extends AbstractManager<ContactGroup> {

	private static final ContactGroupManager instance = new ContactGroupManager();

	public static ContactGroupManager getInstance() {
		return instance;
	}

	private JComboBox comboBox;
	private DefaultComboBoxModel comboModel;
	private ContactGroupTree groupTree;
	private DefaultTreeModel treeModel;
	private MainContactGroup mainContactGroup;

	/**
	 * The combo model, tree, tree model and main group must exist before rebuildTree, which reads
	 * all of them.
	 */
	public ContactGroupManager() {
		super(ContactGroup.class, "Groups.filepath");

		this.comboModel = new DefaultComboBoxModel();
		this.groupTree = new ContactGroupTree();
		this.treeModel = (DefaultTreeModel) this.groupTree.getModel();

		this.mainContactGroup = new MainContactGroup();
		rebuildTree();
	}

	/**
	 * With a null parent the group becomes top-level in data; otherwise it is appended only to the
	 * parent's subGroups. This method does not check for duplicate names.
	 */
	public synchronized ContactGroup addGroup(String groupName, ContactGroup parent) {
		ContactGroup group = new ContactGroup(groupName, parent);
		if (parent == null)
			this.data.addElement(group);
		else
			parent.getSubGroups().addElement(group);
		rebuildTree();
		return group;
	}

	/**
	 * The count covers top-level groups only, so nested groups are not counted. With zero groups
	 * nothing is touched.
	 */
	public synchronized int clear() {
		int total = this.data.size();
		if (total != 0) {
			this.data.removeAllElements();
			this.comboModel.setSelectedItem(null);
			this.treeModel.nodesWereRemoved(this.groupTree.getRoot(), new int[0], null);
			rebuildTree();
		}
		return total;
	}

	/**
	 * Each top-level group's whole subtree is searched, and names must match exactly.
	 */
	public boolean containsContactName(String contactName) {
		for (int i = 0; i < this.data.size(); i++) {
			ContactGroup group = this.data.elementAt(i);
			if (group.getContactNamesBelow().contains(contactName))
				return true;
		}
		return false;
	}

	/**
	 * After the rebuild, if nothing is selected, the first combo item is selected. That item is
	 * always the main all-contacts entry. The groups are then flagged as changed in the shared
	 * properties.
	 */
	protected void dataChanged() {
		rebuildTree();
		if (this.comboModel.getSize() != 0 && this.comboModel.getSelectedItem() == null)
			this.comboModel.setSelectedItem(this.comboModel.getElementAt(0));

		JSMSProperties.getInstance().setGroupsChanged(true);
	}

	/**
	 * The combo box is created lazily on first call. It restores the group named by the
	 * "Group.selected" property; the loop does not stop at a match, so if several groups share the
	 * name, the last one is selected.
	 */
	public JComboBox getComboBox() {
		if (this.comboBox == null) {
			this.comboBox = new JComboBox(this.comboModel);
			String selectionName = JSMSProperties.getInstance().getProperty("Group.selected");
			if (selectionName != null && selectionName.length() > 0) {
				for (int i = 0; i < this.comboModel.getSize(); i++) {
					if (this.comboModel.getElementAt(i).toString().equals(selectionName)) {
						this.comboModel.setSelectedItem(this.comboModel.getElementAt(i));
					}
				}
			}
		}
		return this.comboBox;
	}

	public Vector<ContactGroup> getGroups() {
		return this.data;
	}

	public ContactGroupTree getGroupTree() {
		return this.groupTree;
	}

	public String getOverwriteMessage(Object object) {
		ContactGroup contactGroup = (ContactGroup) object;
		return "Já existe um grupo com o nome " + contactGroup + ".\nDeseja substitui-lo?";
	}

	public ContactGroup getSelectedGroupFromCombo() {
		return (ContactGroup) this.comboModel.getSelectedItem();
	}

	/**
	 * Compatibility is decided by name alone and only among top-level groups. It returns the first
	 * matching index, or -1.
	 */
	protected int indexOfCompatibleData(Object object) {
		ContactGroup contactGroup = (ContactGroup) object;
		int size = this.data.size();
		for (int iData = 0; iData < size; iData++) {
			ContactGroup group = this.data.elementAt(iData);
			if (contactGroup.toString().equals(group.toString())) {
				return iData;
			}
		}
		return -1;
	}

	/**
	 * The tree selection and combo selection are read first because clearing the views drops them.
	 * Index 0 of the combo is always the main entry. Each top-level group is followed by its
	 * descendants, and getIndexOf (by equals) skips a group already listed. A size of 1 means
	 * there are no real groups, so the main entry is selected; otherwise the old selection is
	 * restored only if an equal group is still present.
	 */
	public void rebuildTree() {
		TreePath[] treeSelection = this.groupTree.getSelectionPaths();
		this.groupTree.clear();
		ContactGroup comboSelection = getSelectedGroupFromCombo();
		this.comboModel.removeAllElements();
		this.comboModel.addElement(this.mainContactGroup);
		for (int i = 0; i < this.data.size(); i++) {
			ContactGroup group = this.data.elementAt(i);
			this.comboModel.addElement(group);
			this.groupTree.createGroupEntry(group, null);
			Vector<ContactGroup> v = group.getGroupsBelow();
			for (int j = 0; j < v.size(); j++) {
				if (this.comboModel.getIndexOf(v.elementAt(j)) == -1)
					this.comboModel.addElement(v.elementAt(j));
			}
		}
		if (this.comboModel.getSize() != 1) {
			if (this.comboModel.getIndexOf(comboSelection) != -1)
				this.comboModel.setSelectedItem(comboSelection);
		} else {
			this.comboModel.setSelectedItem(this.mainContactGroup);
		}
		this.groupTree.reload();
		// The old nodes were discarded, so expandUntilNode finds their equivalents by user object.
		// It clears the selection on each call, so only expansion is restored.
		if (treeSelection != null) {
			for (int i = 0; i < treeSelection.length; i++)
				this.groupTree.expandUntilNode((DefaultMutableTreeNode) treeSelection[i].getLastPathComponent());
		}
	}

	public boolean removeContactByName(String contactName) {
		boolean found = false;
		for (int i = 0; i < this.data.size(); i++) {
			ContactGroup group = this.data.elementAt(i);
			if (group.removeContactNameBelow(contactName)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Only the top-level list and combo entry are removed. The tree is not rebuilt, and the
	 * group's descendants stay in the combo.
	 */
	public void removeGroup(ContactGroup contactGroup) {
		this.data.remove(contactGroup);
		this.comboModel.removeElement(contactGroup);
	}

	/**
	 * Returns -1 when nothing is selected in the tree.
	 */
	public int removeSelectedGroups() {
		int total = this.groupTree.removeSelection();
		if (this.comboModel.getSize() == 0)
			this.comboModel.setSelectedItem(null);
		return total;
	}

	public boolean replaceContactsName(String contactName, String newContactName) {
		boolean found = false;
		for (int i = 0; i < this.data.size(); i++) {
			ContactGroup group = this.data.elementAt(i);
			if (group.replaceContactsNameBelow(contactName, newContactName)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * With a null group, the whole combo list is searched, which covers every group at any depth
	 * plus the main entry, and the first name match wins. With a group, only its direct children
	 * are checked, without recursion.
	 */
	public ContactGroup searchGroupByName(String groupName, ContactGroup group) {
		if (group == null) {
			int size = this.comboModel.getSize();
			for (int i = 0; i < size; i++) {
				group = (ContactGroup) this.comboModel.getElementAt(i);
				if (group.toString().equals(groupName))
					return group;
			}
			return null;
		}
		int size = group.getSubGroups().size();
		for (int i = 0; i < size; i++) {
			ContactGroup g = group.getSubGroups().elementAt(i);
			if (g.toString().equals(groupName))
				return g;
		}
		return null;
	}

}
