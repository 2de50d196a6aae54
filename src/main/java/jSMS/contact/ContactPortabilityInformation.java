/*
 * Records which phone operator a contact belongs to and when that was last checked, and is
 * serialized with its contact. The checking flag is transient, so it is not stored and reads false
 * after deserialization.
 */
package jSMS.contact;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class ContactPortabilityInformation implements Serializable {
	private static final long		serialVersionUID	= 1L;

	private GregorianCalendar		lastOperatorCheckCalendar;
	private String					operatorName;
	private transient boolean		checkingOperator;

	public ContactPortabilityInformation() {
	}

	public GregorianCalendar getLastOperatorCheckCalendar() {
		return lastOperatorCheckCalendar;
	}

	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * Returns "?" when no operator is known; this is the text shown in the contact table's
	 * operator column.
	 */
	public String getOperatorNameString() {
		String operator = getOperatorName();
		return operator == null ? "?" : operator;
	}

	public boolean isCheckingOperator() {
		return checkingOperator;
	}

	public void setCheckingOperator(boolean checkingOperator) {
		this.checkingOperator = checkingOperator;
	}

	public void setLastOperatorCheckCalendar(GregorianCalendar lastOperatorCheckCalendar) {
		this.lastOperatorCheckCalendar = lastOperatorCheckCalendar;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
}
