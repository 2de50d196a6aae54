/*
 * Signals an exceeded messages limit with a stop flag. The no-argument constructor sets the flag
 * to true, so stopping is the default.
 */
package jSMS.exception;

public class MessagesLimitExceededException extends JSMSException {

	private static final long serialVersionUID = 1L;

	private boolean stop;

	public MessagesLimitExceededException() {
		this(true);
	}

	public MessagesLimitExceededException(boolean stop) {
		super("messages limit exceeded");
		this.stop = stop;
	}

	public boolean shouldStop() {
		return stop;
	}
}
