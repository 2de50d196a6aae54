/*
 * Checks the update menu items and operator reloading. The update helper resets both last-check
 * times, clicks an item off the event thread, polls for the result dialog, collects its visible
 * labels and then closes it. The tests check the program-version message with unstable versions
 * counted and not counted, check that operators already up to date are not reported, and check
 * that a reload puts the new Consulta instance in charge of portability checks.
 */
package jSMS;

import static jSMS.TestProgram.click;
import static jSMS.TestProgram.find;
import static jSMS.TestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jSMS.contact.ContactEntry;
import jSMS.gui.Gui;
import jSMS.operator.OperatorManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * Atualizar, then the item; returns the texts of the dialog once it is done, and closes it.
	 */
	private static List<String> update(final int item) throws Exception {
		// Both times go back to 0 before each click, so every call starts from the same stored
		// state whichever test ran first.
		JSMSProperties.getInstance().setProperty("Update.last_time", "0");
		JSMSProperties.getInstance().setProperty("Update.operator.last_time", "0");
		final JMenuItem menuItem = Gui.getInstance().getJMenuBar().getMenu(1).getItem(item);
		// invokeLater lets this thread carry on at once to find and close the dialog. Waiting for
		// the click to finish could block for as long as that dialog stays open.
		SwingUtilities.invokeLater(() -> menuItem.doClick());
		final JDialog[] dialog = new JDialog[1];
		// waitFor polls every 50 ms, up to 600 times (30 s). A dialog counts only once it holds a
		// progress bar and its first button reads "Ok", which marks the check as finished.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, JProgressBar.class).isEmpty()
						&& find((JDialog) w, JButton.class).get(0).getText().equals("Ok"))
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		List<String> texts = new ArrayList<String>();
		// Labels come in the depth-first order that find walks the dialog. Hidden ones are
		// skipped, so each expected list names only what the user sees.
		for (JLabel label : find(dialog[0], JLabel.class))
			if (label.isVisible())
				texts.add(label.getText());
		// The dialog is closed, and the call waits for that, before returning. Otherwise the next
		// update call could find this old dialog again.
		SwingUtilities.invokeAndWait(() -> click(dialog[0], "Ok"));
		return texts;
	}

	@Test
	public void theProgramUpdateCountsUnstableVersionsOnlyWhenSetTo() throws Exception {
		JSMSProperties.getInstance().setProperty("Update.check_unstable", "false");
		assertEquals("[Nenhuma atualização disponível]", update(1).toString());
		JSMSProperties.getInstance().setProperty("Update.check_unstable", "true");
		// With unstable versions on, the site's unstable=v3.12 line is the one offered.
		assertEquals("[Nova versão disponível: v3.12, Acesse a seção Download na página oficial.]", update(1).toString());
		// Restored so that tests running later see unstable versions switched off again.
		JSMSProperties.getInstance().setProperty("Update.check_unstable", "false");
	}

	@Test
	public void operatorsAlreadyUpToDateAreNotDownloadedAgain() throws Exception {
		assertEquals("[Nenhuma atualização disponível]", update(0).toString());
	}

	@Test
	public void operatorsLoadedAgainCheckPortabilityThroughTheirNewConsulta() throws Exception {
		SwingUtilities.invokeAndWait(() -> OperatorManager.getInstance().reloadOperators());
		ContactEntry contact = new ContactEntry("Recarregado", "11", "91230061", "");
		// Comparing with == rather than equals shows that the check uses the Consulta object
		// created by this reload, not one left from an earlier load.
		assertTrue(OperatorManager.getInstance().createCheckOperatorForContact(contact, true).getOperators().get(0)
				== OperatorManager.getInstance().getOperatorByName("Consulta"));
	}
}
