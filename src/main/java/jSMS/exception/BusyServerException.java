/*
 * Signals a busy server, always with the same fixed message.
 */
package jSMS.exception;

public class BusyServerException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public BusyServerException() {
		super("server is busy");
	}
}
