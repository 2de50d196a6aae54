/*
 * Signals an invalid image, carrying the message the thrower gives.
 */
package jSMS.exception;

public class InvalidImageException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public InvalidImageException(String message) {
		super(message);
	}
}
