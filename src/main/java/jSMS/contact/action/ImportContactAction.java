package jSMS.contact.action;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.exception.JSMSException;
import jSMS.gui.Gui;
import jSMS.gui.StatusBar;
import jSMS.gui.action.AbstractJSMSAction;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * Importa contatos de um arquivo no formato da exportação: nome, DDD, telefone e comentário
 * separados pelo separador de contatos, um contato por linha.
 * 
 */
public class ImportContactAction extends AbstractJSMSAction
{
	private static final long serialVersionUID = 1L;

	public ImportContactAction()
	{
		putValue(Action.NAME, "Contatos");
		putValue(Action.SHORT_DESCRIPTION, "Importa uma lista de contatos de um arquivo");
		putValue(Action.ACTION_COMMAND_KEY, "import-contact");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		StatusBar statusBar = Gui.getInstance().getStatusBar();
		statusBar.log("Importando contatos... ");

		JFileChooser fileChooser = new JFileChooser();
		if (fileChooser.showOpenDialog(Gui.getInstance()) != JFileChooser.APPROVE_OPTION)
		{
			statusBar.append("cancelado pelo usuário.");
			return;
		}

		String separator = Pattern.quote(JSMSProperties.getInstance().getProperty("Contact.separator"));
		int imported = 0;
		int invalid = 0;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(fileChooser.getSelectedFile()));
			String line;
			while ((line = in.readLine()) != null)
			{
				// The comment is the last field, so it keeps any separator it holds.
				String[] fields = line.split(separator, 4);
				try
				{
					if (fields.length != 4)
						throw new JSMSException("linha inválida");
					ContactEntry contactEntry = new ContactEntry(fields[0], fields[1], fields[2], fields[3]);
					if (ContactManager.getInstance().addContact("Importar contatos", null, contactEntry))
						imported++;
				}
				catch (JSMSException exception)
				{
					invalid++;
				}
			}
			in.close();
		}
		catch (IOException exception)
		{
			statusBar.appendError(exception.getMessage() + ".");
			return;
		}

		if (imported != 0)
			JSMSProperties.getInstance().setContactsChanged(true);

		String message = imported == 1 ? "um importado" : imported + " importados";
		if (invalid == 1)
			message += ", uma linha inválida";
		else if (invalid > 1)
			message += ", " + invalid + " linhas inválidas";
		statusBar.append(message + ".");
	}
}
