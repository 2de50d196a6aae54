/*
 * Signals a failed login for the given name, with a flag that tells whether sending should stop.
 */
package jSMS.exception;

public class InvalidLoginException extends JSMSException {

	private static final long serialVersionUID = 1L;

	private boolean stop;

	public InvalidLoginException(String name, boolean shouldStop) {
		super("invalid login " + name + ")");
		stop = shouldStop;
	}

	public boolean shouldStop() {
		return stop;
	}
}
