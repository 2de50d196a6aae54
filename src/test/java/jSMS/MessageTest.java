package jSMS;

import static jSMS.TestProgram.status;
import static org.junit.Assert.assertEquals;

import jSMS.gui.Gui;
import jSMS.gui.MessageTab;
import jSMS.message.action.ClearMessageAction;
import jSMS.message.action.CopyMessageAction;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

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
}
