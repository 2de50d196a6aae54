/*
 * Signals a page parsing failure, carrying the message the thrower gives.
 */
package jSMS.exception;

public class PageParsingException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public PageParsingException(String message) {
		super(message);
	}
}
