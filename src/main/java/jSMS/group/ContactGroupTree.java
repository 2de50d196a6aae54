/*
 * Shows groups and their contact entries under a hidden root labelled "Grupos", built by
 * createGroupEntry from ContactGroupManager.rebuildTree. Group nodes allow children and contact
 * nodes do not, so an empty group still shows as a folder. Press, drag and release share the
 * dragging and handled flags to decide selection and when to show the popup menu. removeSelection
 * edits the underlying ContactGroup objects and then asks the manager to rebuild the tree.
 */
package jSMS.group;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ContactGroupTree extends JTree implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * dragging is set by any drag and reset on release, so a drag-release does not collapse the
	 * selection. handled marks a press that was already processed as a popup trigger, so the
	 * release does not process it again.
	 */
	private boolean dragging, handled;
	private DefaultTreeModel treeModel;
	private JPopupMenu popupMenu;

	public ContactGroupTree() {
		super(new DefaultMutableTreeNode("Grupos"));

		setEditable(false);
		addMouseListener(this);
		addMouseMotionListener(this);

		this.treeModel = (DefaultTreeModel) getModel();
		// With this setting, leaf status comes from allowsChildren rather than from the child
		// count.
		this.treeModel.setAsksAllowsChildren(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	public void clear() {
		getRoot().removeAllChildren();
		this.treeModel.reload();
	}

	/**
	 * A name that ContactManager cannot resolve gives null and gets no node.
	 */
	public void createContactEntry(ContactEntry entry, DefaultMutableTreeNode parent) {
		if (entry != null) {
			DefaultMutableTreeNode newEntry = new DefaultMutableTreeNode(entry, false);
			parent.add(newEntry);
		}
	}

	/**
	 * Subgroups are added before contacts, so inside each group node the child groups come first,
	 * followed by contacts in the group's stored order.
	 */
	public void createGroupEntry(ContactGroup group, DefaultMutableTreeNode parent) {
		if (parent == null)
			parent = getRoot();
		DefaultMutableTreeNode newGroup = new DefaultMutableTreeNode(group, true);
		parent.add(newGroup);
		Vector<ContactGroup> v = group.getSubGroups();
		for (int i = 0; i < v.size(); i++) {
			ContactGroup subGroup = v.elementAt(i);
			createGroupEntry(subGroup, newGroup);
		}
		ContactManager contactManager = ContactManager.getInstance();
		Vector<String> vNames = group.getContactNames();
		for (int i = 0; i < vNames.size(); i++) {
			String contactName = vNames.elementAt(i);
			createContactEntry(contactManager.getContactByName(contactName), newGroup);
		}
	}

	public void expandUntilNode(DefaultMutableTreeNode node) {
		clearSelection();
		if (node != null) {
			expandUntilNode(new TreePath(getRoot()), node);
		}
	}

	/**
	 * The search is depth-first and compares user objects with equals rather than node identity.
	 * It expands the first matching direct child of a node and returns, but a match found deeper
	 * does not stop the scan of later siblings. Expanding a contact leaf's path makes its
	 * ancestors visible.
	 */
	private void expandUntilNode(TreePath parent, DefaultMutableTreeNode lastNode) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
		if (node.getUserObject().equals(lastNode.getUserObject())) {
			expandPath(parent);
		} else if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				if (n.getUserObject().equals(lastNode.getUserObject())) {
					expandPath(path);
					return;
				}
				expandUntilNode(path, lastNode);
			}
		}
	}

	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) this.treeModel.getRoot();
	}

	/**
	 * Returns null when nothing is selected, or when any selected path is the root or a contact
	 * directly under the root. A contact node maps to its parent group, so a group can appear
	 * twice in the list.
	 */
	public ArrayList<ContactGroup> getSelectedGroups() {
		TreePath[] paths = getSelectionPaths();
		if (paths != null) {
			ArrayList<ContactGroup> list = new ArrayList<ContactGroup>();
			for (int i = 0; i < paths.length; i++) {
				TreePath path = paths[i];
				DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (last.equals(getRoot()))
					return null;
				Object obj = last.getUserObject();
				if (obj instanceof ContactEntry) {
					// The second-to-last path component is the group node that holds this contact.
					last = (DefaultMutableTreeNode) path.getPathComponent(path.getPathCount() - 2);
					if (last.equals(getRoot()))
						return null;
					obj = last.getUserObject();
				}
				list.add((ContactGroup) obj);
			}
			return list;
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		this.dragging = true;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Depending on the platform, the popup trigger arrives on press or on release. A press that
	 * triggers is handled here and flagged so that mouseReleased skips it.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			processMouseClick(e);
			this.handled = true;
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!this.handled)
			processMouseClick(e);
		this.dragging = false;
		this.handled = false;
	}

	/**
	 * A click on empty space clears the selection. A popup trigger on an unselected row selects
	 * only that row; on a selected row it keeps the multi-selection so the menu acts on all of it.
	 * A plain click with no drag, Ctrl or Shift narrows the selection to the clicked row.
	 */
	private void processMouseClick(MouseEvent event) {
		TreePath path = getPathForLocation(event.getX(), event.getY());
		if (path != null) {
			if (getSelectionPath() != null) {
				if (event.isPopupTrigger()) {
					boolean isPathSelected = false;
					TreePath[] paths = getSelectionPaths();
					for (int i = 0; i < paths.length; i++) {
						if (paths[i].equals(path)) {
							isPathSelected = true;
							break;
						}
					}
					if (!isPathSelected)
						setSelectionPath(path);
				} else if (!this.dragging && !event.isControlDown() && !event.isShiftDown())
					setSelectionPath(path);
			} else {
				setSelectionPath(path);
			}
		} else {
			clearSelection();
		}
		if (event.isPopupTrigger() && this.popupMenu != null) {
			this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}

	/**
	 * reload collapses everything. The root is shown for a moment so that row 0 is the root and
	 * can be expanded, then hidden again so its children become the top rows.
	 */
	public void reload() {
		this.treeModel.reload();
		setRootVisible(true);
		expandRow(0);
		setRootVisible(false);
	}

	/**
	 * A selected contact is removed by name from its parent group. A selected group is detached
	 * from its parent's subGroups, or from the manager's top-level list if it has no parent. Both
	 * removals go by equals. The count is the number of selected paths, or -1 if none.
	 */
	public int removeSelection() {
		TreePath[] paths = getSelectionPaths();
		int total;
		if (paths != null) {
			ContactGroupManager groupManager = ContactGroupManager.getInstance();
			for (int i = 0; i < paths.length; i++) {
				TreePath path = paths[i];
				DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object obj = last.getUserObject();
				if (obj instanceof ContactEntry) {
					ContactEntry entry = (ContactEntry) obj;
					last = (DefaultMutableTreeNode) path.getPathComponent(path.getPathCount() - 2);
					obj = last.getUserObject();
					ContactGroup group = (ContactGroup) obj;
					// removeElement drops only the first occurrence of this name in the group.
					group.getContactNames().removeElement(entry.getName());
				} else {
					ContactGroup group = (ContactGroup) obj;
					if (group.getParentGroup() == null)
						groupManager.getGroups().remove(group);
					else
						group.getParentGroup().getSubGroups().remove(group);
				}
			}
			groupManager.rebuildTree();
			total = paths.length;
		} else {
			total = -1;
		}
		this.treeModel.nodesWereRemoved(getRoot(), new int[0], null);
		return total;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

}
