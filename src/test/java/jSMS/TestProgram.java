package jSMS;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jSMS.gui.Gui;
import jSMS.gui.StatusBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubserver.StubServer;

/**
 * Starts the program once per test JVM the way a user does, with JSMS.main in a working folder
 * that holds .jSMS, after the proxy was pointed at the stand-in server; and answers the modal
 * dialogs that the program opens.
 */
public final class TestProgram {
	public static File home;
	public static File log;
	public static StubServer server;
	private static Throwable answerError;
	private static volatile int answered;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		File work = Files.createTempDirectory("jSMS").toFile();
		home = new File(work, ".jSMS");
		home.mkdirs();
		log = new File(work, "sms.log");
		server = new StubServer(new File("stubs"), 0, log);
		writeSettings(home, server.getPort());
		System.setProperty("user.dir", work.getPath());
		JSMS.main(new String[0]);
	}

	/**
	 * The default settings, with the proxy on the stand-in server and no waits between sends.
	 */
	public static void writeSettings(File folder, int port) throws Exception {
		JSMSProperties.createInstance(folder);
		JSMSProperties.getInstance().setProperty("Proxy.server", "127.0.0.1");
		JSMSProperties.getInstance().setProperty("Proxy.port", String.valueOf(port));
		JSMSProperties.getInstance().setProperty("Operator.waiting_time", "0");
		JSMSProperties.getInstance().setProperty("Operator.attempt_waiting_time", "0");
		JSMSProperties.getInstance().save();
	}

	/**
	 * Answers, in turn, each dialog that opens from now on; awaitAnswers waits for the last one.
	 */
	@SafeVarargs
	public static Thread answer(final Consumer<Window>... answers) {
		final Set<Window> before = new HashSet<Window>(showingDialogs());
		final Set<Window> busy = Collections.synchronizedSet(new HashSet<Window>());
		answerError = null;
		answered = 0;
		Thread thread = new Thread("answers") {
			public void run() {
				try {
					for (final Consumer<Window> answer : answers) {
						final Window[] found = new Window[1];
						waitFor(() -> {
							for (Window w : showingDialogs())
								if (!before.contains(w) && !busy.contains(w))
									found[0] = w;
							return found[0] != null;
						});
						// Once an answered dialog closes, the ones answered before it may take the
						// next answer: a dialog opened over another one gives it back.
						busy.add(found[0]);
						SwingUtilities.invokeLater(() -> {
							answer.accept(found[0]);
							if (!found[0].isShowing())
								busy.clear();
						});
						answered++;
					}
				} catch (Throwable e) {
					answerError = e;
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	public static void awaitAnswers(Thread thread) throws Exception {
		thread.join(30000);
		assertNull(answerError);
		assertTrue("dialog " + (answered + 1) + " did not open", !thread.isAlive());
	}

	/**
	 * Runs the action on the event thread, as a click does, while the answers handle its dialogs.
	 */
	@SafeVarargs
	public static void run(Runnable action, Consumer<Window>... answers) throws Exception {
		Thread thread = answer(answers);
		SwingUtilities.invokeAndWait(action);
		awaitAnswers(thread);
	}

	public static void click(Container container, String text) {
		for (AbstractButton button : find(container, AbstractButton.class))
			if (text.equals(button.getText())) {
				button.doClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/**
	 * A JOptionPane: an Integer is the option chosen, a String the text typed in.
	 */
	public static Consumer<Window> option(final Object value) {
		return w -> {
			JOptionPane pane = find(w, JOptionPane.class).get(0);
			if (value instanceof String) {
				pane.setInputValue(value);
				pane.setValue(JOptionPane.OK_OPTION);
			} else
				pane.setValue(value);
		};
	}

	/**
	 * Fills the text fields in order (null leaves one as it is), then clicks the button.
	 */
	public static Consumer<Window> type(final String button, final String... texts) {
		return w -> {
			List<JTextComponent> fields = find(w, JTextComponent.class);
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					fields.get(i).setText(texts[i]);
			click(w, button);
		};
	}

	public static Consumer<Window> file(final File file) {
		return w -> {
			JFileChooser chooser = find(w, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(find((Container) c, type));
		}
		return list;
	}

	private static List<Window> showingDialogs() {
		List<Window> list = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				list.add(w);
		return list;
	}

	public static String status() {
		StatusBar statusBar = Gui.getInstance().getStatusBar();
		return find(statusBar, JLabel.class).get(0).getText();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue("timed out", condition.getAsBoolean());
	}
}
