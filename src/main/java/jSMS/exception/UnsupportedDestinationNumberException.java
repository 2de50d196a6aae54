/*
 * Signals a destination phone number that is not supported, always with a fixed message.
 */
package jSMS.exception;

public class UnsupportedDestinationNumberException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public UnsupportedDestinationNumberException() {
		super("Unsupported destination phone number");
	}
}
