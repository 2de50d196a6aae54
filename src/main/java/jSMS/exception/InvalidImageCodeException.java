/*
 * Signals a wrong image code, always with the same fixed message.
 */
package jSMS.exception;

public class InvalidImageCodeException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public InvalidImageCodeException() {
		super("Invalid image code");
	}
}
