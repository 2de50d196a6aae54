package jSMS.contact.action;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Implementa a seleção de um contato pela letra inicial.
 * 
 */
public class ContactByLetterAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;
	
	private char ch;
	
	public ContactByLetterAction(char ch)
	{	
		// The letter is kept in lower case so comparisons with name initials ignore case.
		this.ch = Character.toLowerCase(ch);
		
		putValue(Action.ACTION_COMMAND_KEY, "key "+this.ch);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		ContactEntry selectedEntry = ContactManager.getInstance().getSelectedContactFromTable();
		// Repeated presses of the same letter step through contacts with that initial. Names must
		// be non-empty, since charAt(0) is read.
		if((selectedEntry != null) && (Character.toLowerCase(selectedEntry.getName().charAt(0)) == ch))
		{
			// existe um item selecionado e o primeiro caracter é a letra correspondente a esta acao
			ContactEntry contactEntry = null;
			// procura a posicao do item selecionado
			Iterator<ContactEntry> iterator = ContactManager.getInstance().getContactsIterator();
			// The loop stops on the selected entry by identity, which leaves the iterator just
			// after it.
			while(iterator.hasNext() && contactEntry != selectedEntry)
				contactEntry = iterator.next();
			
			// a proxima posicao continua com a mesma letra?
			if (iterator.hasNext() && contactEntry == selectedEntry)
			{
				contactEntry = iterator.next();
				// If the next contact starts with another letter, the code falls through and
				// restarts from the first contact with this letter.
				if (Character.toLowerCase(contactEntry.getName().charAt(0)) == ch)
				{
					// entao seleciona
					ContactManager.getInstance().selectElement(contactEntry, false);
					return;
				}
				// vai lah fazer o serviço de achar a posicao!
			}									
		}
		
		// carrega a lista e vê qual possui
		Iterator<ContactEntry> iterator = ContactManager.getInstance().getContactsIterator();
		while(iterator.hasNext())
		{
			ContactEntry tempEntry = iterator.next();
			char tempCh = Character.toLowerCase(tempEntry.getName().charAt(0));
			// The search relies on the list being ordered by lower-cased initial and stops at the
			// first greater initial.
			if (tempCh == ch)
				// a primeira vez com esta letra seleciona
			{
				ContactManager.getInstance().selectElement(tempEntry, false);
				return;
			}
			else if (tempCh > ch)
				// para, uma vez que está ordenado e passou do ponto
				return;
		}			
	}
}
