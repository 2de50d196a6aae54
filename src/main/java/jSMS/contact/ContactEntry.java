/*
 * Holds one contact: a name, a two-digit area code (DDD), an eight-digit phone number, a free
 * comment and portability data that is created lazily. The constructor runs the validating setters
 * in order and throws on the first one that rejects its input. A constructed entry therefore
 * always has a non-empty name and a digit-only DDD and number. Equality and hashing use name, DDD
 * and number only.
 */
package jSMS.contact;

import jSMS.exception.JSMSException;

import java.io.Serializable;

public class ContactEntry implements Serializable {
	private static final long					serialVersionUID					= -6608025357266395569L;

	private String								ddd;
	private String								phoneNumber;
	private String								name;
	private String								comment;

	private ContactPortabilityInformation		portabilityInformation;


	public ContactEntry(String name, String ddd, String phoneNumber, String comment) throws JSMSException {
		if (!setName(name))
			throw new JSMSException("nome inválido");
		if (!setDDD(ddd))
			throw new JSMSException("DDD inválido");
		if (!setPhoneNumber(phoneNumber))
			throw new JSMSException("telefone inválido");
		setComment(comment);
	}

	/**
	 * Comment and portability data are ignored, so two entries that differ only in those are
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ContactEntry) {
			ContactEntry o = (ContactEntry) obj;
			if (o.ddd.equals(ddd) && o.name.equals(name) && o.phoneNumber.equals(phoneNumber))
				return true;
		}
		return false;
	}

	/**
	 * From the same fields as equals, so equal contacts hash alike.
	 */
	public int hashCode() {
		return (name + ddd + phoneNumber).hashCode();
	}

	public String getComment() {
		return comment;
	}

	public String getDDD() {
		return ddd;
	}

	/**
	 * Builds DDD, dash, first four digits, dash, remainder; with DDD "11" and number "12345678" it
	 * yields "11-1234-5678".
	 */
	public String getFormattedPhoneNumber() {
		String formatted = ddd + "-";

		if (phoneNumber.length() <= 4)
			return formatted;

		formatted += phoneNumber.substring(0, 4) + "-";

		if (phoneNumber.length() == 5)
			return formatted;

		formatted += phoneNumber.substring(4);

		return formatted;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * The object is created on first access, so callers never receive null.
	 */
	public ContactPortabilityInformation getPortabilityInformation() {
		if (portabilityInformation == null)
			portabilityInformation = new ContactPortabilityInformation();

		return portabilityInformation;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Expects a non-null string of exactly two digits.
	 */
	public boolean setDDD(String ddd) {
		// The first-digit check rules out a leading sign, which parseShort would accept as in
		// "+1". Parsing then rejects a non-digit second character such as "1a". On rejection the
		// old value stays.
		if (ddd.length() != 2 || !Character.isDigit(ddd.charAt(0)))
			return false;

		try {
			Short.parseShort(ddd);
		} catch (NumberFormatException e) {
			return false;
		}

		this.ddd = ddd;
		return true;
	}

	public boolean setName(String name) {
		if (name == null || name.length() == 0)
			return false;

		this.name = name;
		return true;
	}

	/**
	 * Expects a non-null string of exactly eight digits.
	 */
	public boolean setPhoneNumber(String phoneNumber) {
		// As with the DDD, the leading-digit check excludes a sign, and parseLong rejects any
		// other non-digit. A rejected number leaves the previous one in place.
		if (phoneNumber.length() != 8 || !Character.isDigit(phoneNumber.charAt(0)))
			return false;

		try {
			Long.parseLong(phoneNumber);
		} catch (NumberFormatException e) {
			return false;
		}

		this.phoneNumber = phoneNumber;
		return true;
	}

	public String toString() {
		return name + ": (" + ddd + ") " + phoneNumber;
	}
}
