/*
 * Checks the message tab: typing with forbidden characters hidden, copying to the system clipboard
 * and clearing, and the combined operator logo shown while a group is chosen.
 */
package jSMS;

import static jSMS.TestProgram.status;
import static org.junit.Assert.assertEquals;

import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.Gui;
import jSMS.gui.MessageTab;
import jSMS.message.action.ClearMessageAction;
import jSMS.message.action.CopyMessageAction;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	@Test
	public void accentsAreDroppedAsTypedWhenHiddenAndTheMessageIsCopiedAndCleared() throws Exception {
		final MessageTab tab = Gui.getInstance().getMessageTab();
		// The property only matters while setMessage runs, so it is turned off right after; the
		// text keeps the form without accents.
		JSMSProperties.getInstance().setProperty("Message.hide_forbidden_chars", "true");
		SwingUtilities.invokeAndWait(() -> tab.setMessage("Atenção, você!"));
		JSMSProperties.getInstance().setProperty("Message.hide_forbidden_chars", "false");
		assertEquals("Atencao, voce!", tab.getMessage());

		SwingUtilities.invokeAndWait(() -> new CopyMessageAction().actionPerformed(null));
		assertEquals("Atencao, voce!", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		SwingUtilities.invokeAndWait(() -> new ClearMessageAction().actionPerformed(null));
		assertEquals("", tab.getMessage());
		assertEquals("Limpando a mensagem digitada... ok.", status());
	}

	@Test
	public void inGroupModeTheLogosOfTheOperatorsStandSideBySideAtHalfSize() throws Exception {
		final MessageTab tab = Gui.getInstance().getMessageTab();
		final ContactGroup group = ContactGroupManager.getInstance().addGroup("Logos", null);
		group.addContact(ContactTest.add("Logo conecta", "11", "71230051").getName());
		group.addContact(ContactTest.add("Logo livre", "11", "91230052").getName());
		SwingUtilities.invokeAndWait(() -> {
			tab.selectGroupMode();
			ContactGroupManager.getInstance().getComboBox().setSelectedItem(group);
		});
		// Conecta's logo is 50x20 and Livre's 50x40: halved, 5 px apart, as tall as the taller.
		Icon logo = TestProgram.find(tab, JLabel.class).stream().filter(label -> label.getIcon() != null)
				.findFirst().get().getIcon();
		// Contact mode is restored before asserting, so later tests start in it.
		SwingUtilities.invokeAndWait(() -> tab.selectContactMode());
		assertEquals(55, logo.getIconWidth());
		assertEquals(20, logo.getIconHeight());
	}
}
