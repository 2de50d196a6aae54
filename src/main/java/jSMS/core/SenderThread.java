/*
 * Runs the background sending loop. It takes the next queued message from HistoryManager and tries
 * the message's operators in order, each with a configured number of attempts. It reports each
 * status change back to HistoryManager, then sleeps a configured delay. When the queue is empty,
 * it sets its pause flag and blocks on the mutex until another thread notifies it. setDone stops
 * the loop, and cancel() aborts the running operator's connection under the same lock that guards
 * the operator field.
 */
package jSMS.core;

import jSMS.JSMSProperties;
import jSMS.gui.WarningMessageDialog;
import jSMS.history.HistoryManager;
import jSMS.operator.AbstractOperator;
import jSMS.profile.ProfileManager;

import java.util.ArrayList;

public class SenderThread extends Thread {

	private boolean done;
	private boolean pause;
	private boolean waiting;
	private boolean cancel;
	private Object mutex;

	private AbstractOperator operator;

	public SenderThread() {
		super("Sender");
		mutex = new Object();
	}

	/**
	 * Does nothing while no operator is in use. Sharing the lock with the operator assignment
	 * makes the flag and cancelConnection reach the operator that is actually running.
	 */
	public void cancel() {
		synchronized(this) {
			if(operator != null) {
				cancel = true;
				operator.cancelConnection();
			}
		}
	}

	private void checkPause() {
		if(pause)
			pause();
	}

	public Object getMutex() {
		return mutex;
	}

	/**
	 * Also true during the delay after each message, not only while paused.
	 */
	public boolean isPaused() {
		synchronized(this) {
			return pause || waiting;
		}
	}

	/**
	 * Blocks until another thread notifies the object from getMutex(). An interrupt is printed and
	 * sending goes on. The flag is read again under the lock, so a resume made since the check is
	 * not lost.
	 */
	private void pause() {
		try {
			synchronized(mutex) {
				if(pause)
					mutex.wait();
			}
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while(!done) {
			checkPause();

			SMSContainer sms;
			// Under the lock that queuing takes, so a message queued meanwhile clears this pause.
			synchronized(HistoryManager.getInstance()) {
				sms = HistoryManager.getInstance().getNextMessage();
				// no more messages
				if(sms == null)
					pause = true;
			}
			if(sms != null) {
				cancel = false;
				// Starts as error so the retry loop runs at least once. It carries over between
				// operators, so after an ok result the later operators run no attempts.
				int lastStatus = SMSContainer.STATUS_ERROR;
				int tryTimes = JSMSProperties.getInstance().getPropertyAsInt("Operator.number_of_tries");
				int tryNumber;
				int size;
				// A configured try count of 0 is treated as one try.
				if(tryTimes == 0)
				  tryTimes = 1;

				ArrayList<AbstractOperator> opers = sms.getOperators();

				size = opers.size();

				for(int iOperator = 0; iOperator < size; ++iOperator) {
				  tryNumber = 0;

				  synchronized(this) {
            operator = opers.get(iOperator);
          }

          // Stops on ok, cancel or an unsupported number. After a limit or invalid-login result it
          // stops only if the message asks to stop sending. With 3 tries and two operators that
          // keep returning error, six attempts run.
          while( tryNumber++ < tryTimes && !done &&
                 lastStatus != SMSContainer.STATUS_OK &&
                 lastStatus != SMSContainer.STATUS_CANCELLED &&
                 lastStatus != SMSContainer.STATUS_UNSUPPORTED_PHONE_NUMBER &&
                 (lastStatus != SMSContainer.STATUS_MESSAGES_LIMIT_EXCEEDED || !sms.stopSending()) &&
                 (lastStatus != SMSContainer.STATUS_INVALID_LOGIN        || !sms.stopSending())) {
            sms.incTriedTimes();

            // Every attempt except the very first of the message waits first, including the first
            // try on a later operator.
            if(tryNumber != 1 || iOperator != 0) {
              sms.setStatus(SMSContainer.STATUS_WAITING);
              HistoryManager.getInstance().reported(sms);
              waitBetweenTries();
            }

            sms.setStatus(SMSContainer.STATUS_SENDING);
            HistoryManager.getInstance().reported(sms);

            if(cancel) {
              lastStatus = SMSContainer.STATUS_CANCELLED;
              break;
            }
            if(done)
              break;
            checkPause();

            HistoryManager.getInstance().reported(sms);
            // False only when retrying the same operator after a refused connection or a timeout.
            boolean restart = tryNumber == 1 || (lastStatus != SMSContainer.STATUS_CONNECTION_REFUSED && lastStatus != SMSContainer.STATUS_CONNECTION_TIMEOUT);
            sms.setStatus(operator.run(sms, restart));
            lastStatus = sms.getStatus();
            // Read again after each attempt, so a changed setting applies to the message being
            // sent.
            tryTimes = JSMSProperties.getInstance().getPropertyAsInt("Operator.number_of_tries");
            if(tryTimes == 0)
              tryTimes = 1;
          }

            // No further operator is tried after a cancel or a limit result.
            if(lastStatus == SMSContainer.STATUS_CANCELLED || lastStatus == SMSContainer.STATUS_MESSAGES_LIMIT_EXCEEDED)
              break;
				}

				synchronized(this) {
				    operator = null;
				}
				// Covers a break after the status was set to sending. For example, a cancel leaves
				// the status at sending here, and it becomes cancelled.
				if(sms.getStatus() == SMSContainer.STATUS_SENDING) {
					sms.setStatus(lastStatus);
				}

				if(sms.getStatus() == SMSContainer.STATUS_OK) {
				  sms.getOrigin().incSentMessages();
				  ProfileManager.getInstance().getComboBox().setSelectedItem(ProfileManager.getInstance().getSelectedProfile());
				}

				HistoryManager.getInstance().reported(sms);

				if(sms.getStatus() == SMSContainer.STATUS_MESSAGES_LIMIT_EXCEEDED) {
					WarningMessageDialog.showLimitExceededWarning(sms);
				}
				else if(sms.getStatus() == SMSContainer.STATUS_UNSUPPORTED_PHONE_NUMBER)
					WarningMessageDialog.showUnsupportedPhoneNumberWarning(sms);

				// Clears the destination's portability checking flag once if any operator is for
				// portability.
				for(AbstractOperator oper : sms.getOperators())
				  if(oper.isForPortability()) {
				    sms.getDestination().getPortabilityInformation().setCheckingOperator(false);
				    break;
				  }
				waitAfterSend();
			}
		}
	}

	public void setDone(boolean value) {
		done = value;
	}

	public void setPause(boolean value) {
		pause = value;
	}

		public void waitAfterSend() {
		synchronized(this) {
		  waiting = true;
		}

		// The setting is in seconds, so 5 gives 5000 ms. A value of 0 or less skips the sleep.
		long time = JSMSProperties.getInstance().getPropertyAsInt("Operator.waiting_time") * 1000;

		try {
			if(time > 0)
				Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		synchronized(this) {
		  waiting = false;
		}
	}

	private void waitBetweenTries() {
    long time = JSMSProperties.getInstance().getPropertyAsInt("Operator.attempt_waiting_time") * 1000;

    try {
      if(time > 0)
        Thread.sleep(time);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
	}
}
