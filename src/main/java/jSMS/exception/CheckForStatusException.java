/*
 * Signals that the send status should be checked now, with a fixed message.
 */
package jSMS.exception;

public class CheckForStatusException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public CheckForStatusException() {
		super("check for status now");
	}
}
