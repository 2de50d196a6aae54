/*
 * Supplies the contact-specific parts of an export, an iterator over all contacts and one text
 * line per contact. The superclass receives the property key Contact.separator, and getSeparator
 * supplies the separator placed between fields.
 */
package jSMS.contact.action;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.action.AbstractExportAction;

import java.util.Iterator;

import javax.swing.Action;

/**
 * Exporta a lista de contatos.
 * 
 */
public class ExportContactAction extends AbstractExportAction<ContactEntry>
{
	private static final long serialVersionUID = 1L;

	public ExportContactAction()
	{
		super("Contact.separator");

		putValue(Action.NAME, "Contatos");
		putValue(Action.SHORT_DESCRIPTION, "Exporta a lista de contatos para um arquivo");
		putValue(Action.ACTION_COMMAND_KEY, "export-contact");
	}

	@Override
	protected Iterator<ContactEntry> getDataIterator()
	{
		return ContactManager.getInstance().getContactsIterator();
	}

	@Override
	protected String processData(Object data)
	{
		ContactEntry contactEntry = (ContactEntry) data;
		
		String comment = contactEntry.getComment();
		// A null comment becomes empty, so the line ends with the separator instead of the text
		// "null".
		if (comment == null)
		    comment = "";

		// Fields are ordered name, DDD, phone number, comment. For example, with separator ";" an
		// entry with no comment gives "Joao;11;12345678;".
		return (contactEntry.getName() + getSeparator() + contactEntry.getDDD() + 
				getSeparator() + contactEntry.getPhoneNumber() + getSeparator() + comment);
	}
}
