/*
 * Runs an update check on a background thread while a modal progress dialog is shown, and limits
 * automatic checks to one a day. checkUpdate(boolean) first looks at the stored time of the last
 * completed check. It then resets the dialog, starts a worker that calls the subclass's
 * checkUpdate(), and opens the dialog, which blocks the caller. The subclass fetches through
 * execute, reports with setText and incProgress, stops when checkCancel throws, and finishes with
 * done or doneWithError. One button acts as Cancel during a run and as Ok afterwards; its action
 * command tells actionPerformed which.
 */
package jSMS.gui.action;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.exception.JSMSException;
import jSMS.gui.Gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public abstract class AbstractUpdaterAction extends AbstractJSMSAction
		implements ActionListener, WindowListener {
	private static final long serialVersionUID = 1L;

	protected JButton button;
	/**
	 * Set by cancel() and cleared at the start of each run; the worker only notices it when the
	 * subclass calls checkCancel.
	 */
	private boolean cancel;
	private HttpHost defaultHost;
	protected JDialog dialog;
	private DefaultHttpClient httpClient;
	private JLabel informationLabel;
	/**
	 * Read and written under synchronized(this) in both execute and cancel, so cancel aborts the
	 * request that is actually in flight.
	 */
	private HttpGet lastMethod;
	private JLabel secondaryLabel;
	private JProgressBar progressBar;
	private String propertieName;
	private String englishName;
	private String portugueseMessageTitle;
	private Thread thread;
	/**
	 * The fraction of progress done, from 0.01 at the start up to 1, built up by incProgress.
	 */
	private float totalProportion;
	/**
	 * True while the worker runs, so a second trigger of the action only logs and does not start a
	 * new check.
	 */
	protected boolean updating;

	protected AbstractUpdaterAction(String name, String propertieName,
			String englishName, String portugueseMessageTitle) {

		this.propertieName = propertieName;
		this.englishName = englishName;
		this.portugueseMessageTitle = portugueseMessageTitle;

		// Set as DEFAULT_HOST on both the client and each request, so the subclass's relative
		// request paths resolve against this host.
		defaultHost = new HttpHost("updates.example", 80, "http");

		dialog = new JDialog(Gui.getInstance(), name, true);
		dialog.addWindowListener(this);
		button = new JButton();
		button.addActionListener(this);
		button.setMaximumSize(new Dimension(100, 20));

		secondaryLabel = new JLabel();
		secondaryLabel.setMaximumSize(new Dimension(300, 22));
		secondaryLabel.setHorizontalAlignment(JLabel.CENTER);
		secondaryLabel.setVisible(false);

		informationLabel = new JLabel();
		informationLabel.setMaximumSize(new Dimension(300, 22));
		informationLabel.setHorizontalAlignment(JLabel.CENTER);

		// incProgress scales the fraction onto getMaximum(), so the bar's value comes from the
		// maximum of 101 and not from 100.
		progressBar = new JProgressBar(0, 101);
		progressBar.setStringPainted(true);
		progressBar.setMaximumSize(new Dimension(260, 22));

		Box contentBox = new Box(BoxLayout.Y_AXIS);
		contentBox.add(Box.createVerticalStrut(10));
		contentBox.add(Gui.generateHorizontalGluedBox(informationLabel));
		contentBox.add(Gui.generateHorizontalGluedBox(secondaryLabel));
		contentBox.add(Box.createVerticalStrut(10));
		contentBox.add(Gui.generateHorizontalGluedBox(progressBar));
		contentBox.add(Box.createVerticalStrut(10));
		contentBox.add(Gui.generateHorizontalGluedBox(button));
		contentBox.add(Box.createVerticalStrut(10));
		dialog.getContentPane().add(Gui.generateHorizontalGluedBox(contentBox));

		// Restores the geometry that actionPerformed saves under the Update.window.* keys.
		dialog.setBounds(JSMSProperties.getInstance().getUpdateBounds());
	}

	/**
	 * The button's action command tells the two modes apart. With "cancel", the run is stopped,
	 * and join waits for the worker to end before the dialog hides. With "ok", the current time is
	 * stored under propertieName for shouldCheck. A cancelled check therefore does not reset the
	 * one-day interval.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(button)) {
			if ("cancel".equals(e.getActionCommand())) {
				try {
					cancel();
					thread.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			} else {
				JSMSProperties.getInstance().setProperty(propertieName,
						String.valueOf(System.currentTimeMillis()));
			}
			JSMSProperties.getInstance().setProperty("Update.window.location.x", String.valueOf(dialog.getX()));
			JSMSProperties.getInstance().setProperty("Update.window.location.y", String.valueOf(dialog.getY()));
			JSMSProperties.getInstance().setProperty("Update.window.size.width", String.valueOf(dialog.getWidth()));
			JSMSProperties.getInstance().setProperty("Update.window.size.height", String.valueOf(dialog.getHeight()));
			dialog.setVisible(false);
		} else {
			// Any other source, such as the action itself being triggered, starts a verbose check
			// unless one is already running.
			if (!updating) {
				checkUpdate(true);
			} else {
				JSMS.logln("Preparing to check for " + englishName + " update...already checking");
			}
		}
	}

	/**
	 * The flag is set first so that checkCancel stops the subclass between requests. The abort
	 * interrupts a request that is blocked inside execute. Dropping both references makes the next
	 * execute build a new client.
	 */
	public void cancel() {
		cancel = true;
		synchronized (this) {
			if (lastMethod != null) {
				lastMethod.abort();
			}
		}
		httpClient = null;
		lastMethod = null;
	}

	/**
	 * Subclasses call this between steps. The exception unwinds checkUpdate(), and the worker's
	 * finally then clears updating.
	 */
	protected void checkCancel() throws JSMSException {
		if (cancel) {
			throw new JSMSException("cancelado pelo usuário");
		}
	}

	/**
	 * Runs on the worker thread and does the real check. It must end with done or doneWithError so
	 * that the button switches to Ok.
	 */
	protected abstract void checkUpdate();

	/**
	 * If the last completed check was under a day ago, a silent call returns at once. A verbose
	 * call asks the user and goes on only if they pick OK.
	 */
	public void checkUpdate(boolean verbose) {
		if (!shouldCheck()) {
			JSMS.logln("Preparing to check for " + englishName + " update...checked 24h ago");
			if (verbose) {
				String message = "A última verificação foi efetuada até 24h antes.\nTem certeza que quer verificar novamente?";
				int option = JOptionPane.showConfirmDialog(Gui.getInstance(),
						message, portugueseMessageTitle,
						JOptionPane.OK_CANCEL_OPTION);
				if (option != JOptionPane.OK_OPTION) {
					return;
				}
			} else {
				return;
			}
		}

		// After the subclass returns, the worker shuts down the client's connections. A silent run
		// that did not end in error then clicks the button itself, which by then reads Ok, so the
		// timestamp is saved and the dialog hides.
		thread = new Thread("Updater") {
			public void run() {
				updating = true;
				try {
					checkUpdate();
					// The finished run's client closes its connections before it is dropped.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
					httpClient = null;
					// silent checks close the dialog on their own unless an error is shown
					if (!verbose && !wasDoneWithError()) {
						button.doClick();
					}
				} finally {
					updating = false;
				}
			}
		};
		// Every run resets the state: the cancel flag is cleared, the label turns black again so
		// wasDoneWithError reads false, progress is set to 1%, and the button becomes Cancel.
		cancel = false;
		informationLabel.setText("Verificando atualizações...");
		informationLabel.setForeground(Color.BLACK);
		totalProportion = 0.01f;
		progressBar.setValue(1);
		progressBar.setString("0%");
		button.setText("Cancelar");
		button.setActionCommand("cancel");
		button.requestFocusInWindow();
		// The thread must start before setVisible, because the modal setVisible(true) blocks until
		// the dialog is hidden; the worker drives the dialog while it is open.
		thread.start();
		dialog.setVisible(true);
	}

	/**
	 * Finishes the update event with this message.
	 * 
	 * @param finalStatus
	 *            message to be shown to indicate that the update is done.
	 */
	public void done(String finalStatus) {
		// The label color is not changed here, so doneWithError can set red before it calls this
		// method.
		informationLabel.setText(finalStatus);
		button.setText("Ok");
		button.setActionCommand("ok");
		button.requestFocusInWindow();
	}

	public void done(String finalStatus, String secondaryMessage) {
		secondaryLabel.setText(secondaryMessage);
		secondaryLabel.setVisible(true);
		done(finalStatus);
	}

	public void doneWithError(String errorMessage) {
		// Red is the only marker of failure, and wasDoneWithError reads it.
		informationLabel.setForeground(Color.RED);
		done(errorMessage);
	}

	public void doneWithError(String errorMessage, String secondaryMessage) {
		secondaryLabel.setText(secondaryMessage);
		secondaryLabel.setVisible(true);
		doneWithError(errorMessage);
	}

	protected HttpResponse execute(HttpGet method) throws HttpException,
			IOException {
		synchronized (this) {
			// The request is recorded before any work is done, so a cancel from this point on can
			// abort it.
			lastMethod = method;
		}
		method.getParams().setParameter(ClientPNames.DEFAULT_HOST,
				defaultHost);
		JSMSProperties.getInstance().applyProxySettingsToMethod(method);
		setText("Estabelecendo conexão com o servidor...");

		// The client is created lazily and discarded after each run and on cancel, so every check
		// starts with a fresh client. SO_TIMEOUT is 30 s. A cancel may drop it meanwhile, so this
		// request keeps its own reference.
		DefaultHttpClient client = httpClient;
		if (client == null) {
			client = httpClient = new DefaultHttpClient();
			client.getParams().setParameter(ClientPNames.DEFAULT_HOST, defaultHost);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			JSMSProperties.getInstance().applyProxySettings(client);
		}

		try {
			return client.execute(method);
		} catch (IOException e) {
			// Only the message is kept; the original exception's type and cause are not passed on.
			throw new IOException(e.getMessage());
		}
	}

	public void incProgress(float proportion) {
		// Example: starting at 0.01, adding 0.5 gives 0.51, so the bar is set to (int)(101 × 0.51)
		// = 51 and shows "51%". A total above 1 is capped, which gives 101 and "100%".
		totalProportion += proportion;
		if (totalProportion > 1) {
			totalProportion = 1;
		}
		int newValue = (int) (progressBar.getMaximum() * totalProportion);
		progressBar.setValue(newValue);
		String progressString = ((int) (totalProportion * 100)) + "%";
		progressBar.setString(progressString);
	}

	public void setText(String text) {
		informationLabel.setText(text);
	}

	private boolean shouldCheck() {
		// one day in milliseconds
		long lastTimeCheck = JSMSProperties.getInstance().getPropertyAsLong(
				propertieName)
				+ 86400000L;
		// The check is due once the stored time plus one day has passed. For a last check at time
		// T, it is allowed from T + 86400000 onward.
		if (lastTimeCheck <= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public boolean wasDoneWithError() {
		// This is reliable only because checkUpdate sets the label to black at the start of each
		// run.
		return informationLabel.getForeground().equals(Color.RED);
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window is routed through the button, so a close during a run cancels it, and
		// a close after the run records the check time the same way Ok does.
		button.doClick();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
