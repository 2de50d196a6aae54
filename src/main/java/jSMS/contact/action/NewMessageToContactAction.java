package jSMS.contact.action;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Cria uma nova mensagem para o contato selecionado.
 * 
 */
public class NewMessageToContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public NewMessageToContactAction()
	{
		putValue(Action.NAME, "Nova mensagem");
		putValue(Action.SHORT_DESCRIPTION, "Cria uma nova mensagem para o contato selecionado");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// obtem o contato selecionado
		ContactEntry contactEntry = ContactManager.getInstance().getSelectedContactFromTable();
		// A null selection does nothing: no status message and no tab change.
		if (contactEntry != null)
		{
			// e seleciona automaticamente no combo de contatos
			ContactManager.getInstance().selectElement(contactEntry, false);			
			
			// leva o foco para a aba de mensagens
			Gui.getInstance().selectMainTab();
			// Focus moves to the message area only after the main tab is selected, so the area is
			// shown when it takes focus.
			Gui.getInstance().getMessageTab().focusMessageArea();
		}
	}
	
}
