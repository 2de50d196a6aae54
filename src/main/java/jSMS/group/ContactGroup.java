/*
 * Keeps a named group of contact names that can hold nested child groups under a parent, so groups
 * form a tree. addContact keeps each group's own names in case-insensitive alphabetical order. The
 * "Below" methods recurse through subGroups to collect, remove or rename names across the whole
 * subtree. The parent link and the parent's subGroups vector must agree, and setParentGroup moves
 * a group between two parents' vectors.
 */
package jSMS.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class ContactGroup implements Serializable {
	
	private static final long serialVersionUID = 3256445785200933169L;
	
	private String name;
	private Vector<String> contactNames;
	private Vector<ContactGroup> subGroups;
	private ContactGroup parentGroup;

	public ContactGroup(String name, ContactGroup parentGroup) {
		this.name = name;
		this.parentGroup = parentGroup;
		this.subGroups = new Vector<ContactGroup>();
		this.contactNames = new Vector<String>();
	}

	/**
	 * The duplicate check is exact (Vector.contains uses equals), but the ordering ignores case.
	 * The name is inserted before the first entry that sorts after it: with ["alice","Carl"],
	 * adding "Bob" stops at index 1 and gives ["alice","Bob","Carl"]. It returns false only when
	 * the exact name is already present.
	 */
	public boolean addContact(String contactName) {
		if (!this.contactNames.contains(contactName)) {
			int i;
			for (i = 0; i < this.contactNames.size(); i++) {
				String entryName = this.contactNames.elementAt(i);
				if (entryName.toLowerCase().compareTo(contactName.toLowerCase()) > 0) {
					break;
				}
			}
			this.contactNames.insertElementAt(contactName, i);
			return true;
		}
		return false;
	}

	/**
	 * Comparing subGroups through Vector.equals calls this method on each child in turn, so two
	 * groups are equal only when their whole subtrees match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ContactGroup) {
			ContactGroup g = (ContactGroup) obj;
			// The parent is compared, by name, only when this group has one, so a top-level group
			// can equal a nested one. A whole parent would compare this group again.
			if (this.name.equals(g.name) && (this.parentGroup == null || g.parentGroup != null && this.parentGroup.name.equals(g.parentGroup.name))
				&& this.subGroups.equals(g.subGroups) && this.contactNames.equals(g.contactNames))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live vector, so names removed or added through it skip the ordering that
	 * addContact applies.
	 */
	public Vector<String> getContactNames() {
		return this.contactNames;
	}

	/**
	 * This group's names come first in stored order, then each child subtree's names depth-first,
	 * and a name shared by several groups appears only once.
	 */
	public ArrayList<String> getContactNamesBelow() {
		ArrayList<String> contacts = new ArrayList<String>();
		contacts.addAll(this.contactNames);
		for (int i = 0; i < this.subGroups.size(); i++) {
			ContactGroup subGroup = this.subGroups.elementAt(i);
			ArrayList<String> list = subGroup.getContactNamesBelow();
			for (int j = 0; j < list.size(); j++) {
				if (!contacts.contains(list.get(j)))
					contacts.add(list.get(j));
			}
		}
		return contacts;
	}

	/**
	 * Direct children come first, then deeper groups. Duplicates are dropped by equals, so two
	 * separate groups that compare equal appear only once.
	 */
	public Vector<ContactGroup> getGroupsBelow() {
		Vector<ContactGroup> belowGroups = new Vector<ContactGroup>();
		belowGroups.addAll(this.subGroups);
		for (int i = 0; i < this.subGroups.size(); i++) {
			ContactGroup subGroup = this.subGroups.elementAt(i);
			Vector<ContactGroup> v = subGroup.getGroupsBelow();
			for (int j = 0; j < v.size(); j++) {
				if (!belowGroups.contains(v.elementAt(j)))
					belowGroups.addElement(v.elementAt(j));
			}
		}
		return belowGroups;
	}

	public ContactGroup getParentGroup() {
		return this.parentGroup;
	}

	public Vector<ContactGroup> getSubGroups() {
		return this.subGroups;
	}

	/**
	 * Recursion continues after a hit, so every subgroup is visited. Within each group,
	 * removeElement drops only the first occurrence. The result is true if any group in the
	 * subtree held the name.
	 */
	public boolean removeContactNameBelow(String contactName) {
		boolean found = this.contactNames.removeElement(contactName);
		for (int i = 0; i < this.subGroups.size(); i++) {
			ContactGroup subGroup = this.subGroups.elementAt(i);
			if (subGroup.removeContactNameBelow(contactName))
				found = true;
		}
		return found;
	}

	/**
	 * The renamed entry keeps its old position and is not re-sorted. Only the first occurrence in
	 * each group is replaced.
	 */
	public boolean replaceContactsNameBelow(String contactName, String newContactName) {
		int index = this.contactNames.indexOf(contactName);
		boolean found;
		if (index != -1) {
			this.contactNames.setElementAt(newContactName, index);
			found = true;
		} else {
			found = false;
		}
		for (int i = 0; i < this.subGroups.size(); i++) {
			ContactGroup subGroup = this.subGroups.elementAt(i);
			if (subGroup.replaceContactsNameBelow(contactName, newContactName))
				found = true;
		}
		return found;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both the current parent and the new parent must be non-null, or this throws a
	 * NullPointerException. The removal from the old parent's subGroups goes by equals.
	 */
	public void setParentGroup(ContactGroup newParentGroup) {
		this.parentGroup.getSubGroups().removeElement(this);
		this.parentGroup = newParentGroup;
		this.parentGroup.getSubGroups().addElement(this);
	}

	/**
	 * The combo box and tree display this name, and the manager also matches groups by it.
	 */
	public String toString() {
		return this.name;
	}

}
