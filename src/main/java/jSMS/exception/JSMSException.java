/*
 * Checked exception that every other exception here extends. It takes only a message, no cause.
 */
package jSMS.exception;

public class JSMSException  extends Exception {
	private static final long serialVersionUID = 1L;

	public JSMSException(String message) {
		super(message);
	}
}
