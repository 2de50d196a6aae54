/*
 * Holds one user's name, a two-character ddd, an eight-character phone number, a sent-message
 * count and per-operator logins. The ddd and phone number are validated as they are set. Both
 * setters store null or empty input as empty text. A rejected value leaves the field unchanged and
 * returns false, and the constructor turns that false into a JSMSException.
 */
package jSMS.profile;

import jSMS.exception.JSMSException;
import jSMS.operator.OperatorLogin;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UserProfile implements Serializable {
	private static final long serialVersionUID = 2L;
	private String ddd;
	private Hashtable<String, Vector<OperatorLogin>> logins;
	private String name;
	private String phoneNumber;
	private long sentMessages;

	public UserProfile(String name, String ddd, String phoneNumber) throws JSMSException {
		if (!setDDD(ddd))
			throw new JSMSException("DDD inválido");
		if (!setPhoneNumber(phoneNumber))
			throw new JSMSException("telefone inválido");
		setName(name);

		logins = new Hashtable<String, Vector<OperatorLogin>>();
	}

	public String getDDD() {
		return ddd;
	}

	/**
	 * A missing operator yields a fresh empty vector that isn't stored, so changes to it last only
	 * through setLoginsFor.
	 */
	public Vector<OperatorLogin> getLoginsFor(String operatorName) {
		Vector<OperatorLogin> vector;

		if (logins == null)
			logins = new Hashtable<String, Vector<OperatorLogin>>();

		vector = logins.get(operatorName);
		if (vector == null)
			vector = new Vector<OperatorLogin>();

		return vector;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public long getSentMessages() {
		return sentMessages;
	}

	public void incSentMessages() {
		sentMessages++;
	}

	/**
	 * Sum of the three lengths: ddd 11, phone 12345678 and name Ana give 2 + 8 + 3 = 13.
	 */
	public int length() {
		return ddd.length() + phoneNumber.length() + name.length();
	}

	public boolean setDDD(String ddd) {
		if (ddd == null || ddd.length() == 0) {
			this.ddd = "";
			return true;
		} else if (ddd.length() != 2 || !Character.isDigit(ddd.charAt(0)))
			return false;
		// Only the first character was checked for a digit; parsing rejects later non-digits, as
		// in 1a.
		try {
			Short.parseShort(ddd);
		} catch (NumberFormatException e) {
			return false;
		}

		this.ddd = ddd;
		return true;
	}

	public void setLoginsFor(String operatorName, Vector<OperatorLogin> loginsVector) {
		if (logins == null)
			logins = new Hashtable<String, Vector<OperatorLogin>>();
		logins.put(operatorName, loginsVector);
	}

	public void setLoginsFrom(UserProfile profile) {
		// Copies the operator map, but the login vectors stay shared with the other profile.
		logins = new Hashtable<String, Vector<OperatorLogin>>(profile.logins);
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean setPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			this.phoneNumber = "";
			return true;
		} else if (phoneNumber.length() != 8 || !Character.isDigit(phoneNumber.charAt(0)))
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
		if (logins == null)
			logins = new Hashtable<String, Vector<OperatorLogin>>();

		StringBuffer buffer;
		Iterator<String> iterator;

		buffer = new StringBuffer();
		iterator = logins.keySet().iterator();
		while (iterator.hasNext()) {
			Vector<OperatorLogin> data;
			String key;

			key = iterator.next();
			data = logins.get(key);
			if (data.size() != 0)
				buffer.append("[" + key + "] ");
		}

		// Operators with at least one login become bracketed tags in hash table order, placed
		// right after the number: Ana: (11) 12345678[X] [Y].
		return name + ": (" + ddd + ") " + phoneNumber + buffer.toString().trim();
	}
}
