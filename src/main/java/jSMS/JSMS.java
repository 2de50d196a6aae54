/*
 * Starts the application. The first argument switches on verbose logging. It picks the data
 * directory (a ".jSMS" folder in the working directory, otherwise one in the user's home, created
 * if absent) and sets up the properties there. Then it touches each manager, sets the system look
 * and feel, shows the GUI and closes the splash screen. Operator and program update checks run
 * only if the GUI started. log and logln print only in verbose mode, and log leaves the line open
 * so a later logln can finish it with the outcome.
 */
package jSMS;

import jSMS.contact.ContactManager;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.SplashScreen;
import jSMS.gui.menu.action.UpdateAction;
import jSMS.gui.menu.action.UpdateOperatorAction;
import jSMS.history.HistoryManager;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class JSMS {
	public static final String APP_NAME = "jSMS";
	public static final String APP_FULL_NAME = "Java Short Messages Sender";
	public static final String VERSION = "v3.11";

	public static final boolean UPDATE_ENABLED = true;

	public static boolean verbose;

	/**
	 * Returns null instead of throwing when the image is not on the classpath.
	 */
	public static ImageIcon getIcon(boolean small) {
		URL url;
		if (small)
		    url = JSMS.class.getResource("/jSMS.gif");
		else
		    url = JSMS.class.getResource("/jSMS.png");
		if (url == null)
		    return null;
		return new ImageIcon(url);
	}

	public static void log(String st) {
		if (verbose)
			System.out.print(st);
	}

	public static void logln(String st) {
		if (verbose)
			System.out.println(st);
	}

	public static void main(String[] args) {
        // The splash appears before the arguments are read, so it shows in every mode.
        SplashScreen splashScreen = new SplashScreen();

		// Only the first argument is checked; any other argument is ignored.
		if (args.length != 0 && args[0].equals("--verbose"))
			verbose = true;

		logln("jSMS " + VERSION + ", Copyright (C) 2004-2009  Mario T. Lemos\njSMS comes with ABSOLUTELY NO WARRANTY; for details see `LICENSE'\nfile. This is free software, and you are welcome to redistribute\nit under certain conditions; see `LICENSE' file for details.\n");
		logln("\njSMS (Java Short Messages Sender) is starting...\n");

		logln("Verbose mode...yes");

		File homeDir = new File(System.getProperty("user.home"), ".jSMS");
		File currentDir = new File(System.getProperty("user.dir"), ".jSMS");
		File dir = homeDir;
		log("Checking for jSMS directory...");
		// A ".jSMS" folder in the working directory takes priority even when the home one exists.
		if (currentDir.exists()) {
			dir = currentDir;
			logln("yes (" + currentDir.getAbsolutePath() + ")");
		} else if (!homeDir.exists()) {
			logln("no");
			log("\tCreating a jSMS directory...");
			try {
                // If creation fails, dir still points at the home folder, so the properties are
                // set up on a directory that does not exist.
                if (homeDir.mkdirs())
                    logln("yes (" + homeDir.getAbsolutePath() + ")");
                else
                    logln("no");
            } catch (SecurityException exception) {
                logln("no (" + exception.getMessage() + ")");
            }
		} else {
			logln("yes (" + homeDir.getAbsolutePath() + ")");
		}

		// This must come before the managers, since AbstractManager finds its file through
		// JSMSProperties.
		JSMSProperties.createInstance(dir);

		ContactManager.getInstance();
		ProfileManager.getInstance();
		ContactGroupManager.getInstance();
		HistoryManager.getInstance();
		OperatorManager.getInstance();

		log("Setting look & feel...");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			logln("yes");
		} catch (Throwable exception) {
			logln("no (" + exception.getMessage() + ")");
		}

		Gui gui = null;
		log("Starting graphical user interface...");
		try {
			gui = Gui.getInstance();
			gui.setVisible(true);
			logln("yes");
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			logln("no (" + throwable.getMessage() + ")");
		}

		// The splash is closed whether or not the GUI started.
		try {
            splashScreen.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

		if (gui != null) {
		    if (JSMSProperties.getInstance().getPropertyAsBoolean("Startup.operator.update_check"))
		        new UpdateOperatorAction().checkUpdate(false);
		    // Força o update na primeira inicialização.
		    if (OperatorManager.getInstance().getSelectedOperator() == null) {
			    // This runs even when the startup check above has already run, so one start can
			    // check the operator twice.
			    JSMSProperties.getInstance().setProperty("Update.operator.last_time", "0");
                new UpdateOperatorAction().checkUpdate(false);
		    }

		    if (UPDATE_ENABLED && JSMSProperties.getInstance().getPropertyAsBoolean("Startup.update_check"))
				new UpdateAction().checkUpdate(false);

			// Like the update checks, this runs only when the GUI started.
			ContactManager.getInstance().checkPortability();
		}
	}
}
