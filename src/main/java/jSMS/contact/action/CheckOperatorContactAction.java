/*
 * For each contact selected in the table, asks OperatorManager for a portability check message and
 * records each non-null result in the history through newSMS. "ok." is appended once the loop
 * ends, whatever the individual results were. An empty selection gets an error message instead.
 */
package jSMS.contact.action;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.core.SMSContainer;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;
import jSMS.operator.OperatorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * Verifica a operadora de um (ou mais) contatos.
 * 
 */
public class CheckOperatorContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public CheckOperatorContactAction()
	{
		putValue(Action.NAME, "Verificar operadora");
		putValue(Action.SHORT_DESCRIPTION, "Verifica a operadora do contato (Portabilidade)");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
		putValue(Action.ACTION_COMMAND_KEY, "check-operator");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Gui.getInstance().getStatusBar().log("Verificando a operadora do(s) contato(s)... ");

		ArrayList<ContactEntry> selectedContacts = ContactManager.getInstance().getSelectedContactsFromTable();
		int total = selectedContacts.size();
		if (total != 0)
		{
			for(ContactEntry contactEntry : selectedContacts)
			{
				// The true flag is passed through unchanged. A null result means no check message
				// was built for that contact, so it is skipped and the loop continues.
				SMSContainer portabilitySms = OperatorManager.getInstance().createCheckOperatorForContact(
						contactEntry, true);
				if (portabilitySms != null)
					HistoryManager.getInstance().newSMS(portabilitySms);
			}
			
			// The message covers the whole batch, even if every contact was skipped.
			Gui.getInstance().getStatusBar().append("ok.");			
		}
		else
			Gui.getInstance().getStatusBar().appendError("nenhum selecionado.");
	}

}
