/*
 * Signals that sending an SMS was cancelled, with a fixed message.
 */
package jSMS.exception;

public class SendCancelledException extends JSMSException {

	private static final long serialVersionUID = 1L;


	public SendCancelledException() {
	  super("SMS send cancelled");
	}
}
