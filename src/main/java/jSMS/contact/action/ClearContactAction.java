/*
 * Empties the contact list after a yes/no confirmation and reports the outcome in the status bar.
 * ContactManager.clear returns -1 when the list was already empty, 0 when nothing was removed, or
 * the number removed. Only a positive count marks the contacts as changed.
 */
package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactManager;
import jSMS.gui.Gui;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Limpa todos os contatos.
 * 
 */
public class ClearContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public ClearContactAction()
	{
		putValue(Action.NAME, "Limpar");
		putValue(Action.SHORT_DESCRIPTION, "Limpa a lista de contatos");
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
		putValue(Action.ACTION_COMMAND_KEY, "clear-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Gui.getInstance().getStatusBar().log("Limpando a lista de contatos... ");
		
		// Any answer other than YES, including closing the dialog, takes the cancelled branch and
		// leaves the list untouched.
		int response = JOptionPane.showConfirmDialog(Gui.getInstance(), 
				"Tem certeza que deseja limpar a lista de contatos?", 
				"Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION)
		{
			int total = ContactManager.getInstance().clear();
			if (total == -1)
				Gui.getInstance().getStatusBar().append("já está vazia.");
			else if (total == 0)
				Gui.getInstance().getStatusBar().append("nenhum removido.");
			else
			{			
				if (total == 1)
					Gui.getInstance().getStatusBar().append("um removido.");
				else
					Gui.getInstance().getStatusBar().append(total + " removidos.");
			
				// For example, a return of 5 logs "5 removidos." and sets this flag, while -1 and
				// 0 leave it unset.
				JSMSProperties.getInstance().setContactsChanged(true);
			}
		}
		else
			Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
	}
}
