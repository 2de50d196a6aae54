package jSMS.group;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;

import java.util.ArrayList;
import java.util.Iterator;

public class MainContactGroup extends ContactGroup {

	private static final long serialVersionUID = 1097580636839460982L;

	public MainContactGroup() {
		super("TODOS", null);
	}

	/**
	 * Every contact known to ContactManager, in iterator order, whether or not it belongs to any
	 * group.
	 */
	public ArrayList<String> getContactNamesBelow() {
		ArrayList<String> contacts = new ArrayList<String>();
		Iterator<ContactEntry> iterator = ContactManager.getInstance().getContactsIterator();
		while (iterator.hasNext())
			contacts.add(iterator.next().getName());
		return contacts;
	}
}
