package jSMS.gui.action;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;
import jSMS.gui.StatusBar;

import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * Writes one line per item of getDataIterator() to a file the user picks, with the separator held
 * in the given property.
 */
public abstract class AbstractExportAction<T> extends AbstractJSMSAction {
	private static final long serialVersionUID = 1L;

	private String separatorPropertie;

	protected AbstractExportAction(String separatorPropertie) {
		this.separatorPropertie = separatorPropertie;
	}

	public void actionPerformed(ActionEvent e) {
		StatusBar statusBar = Gui.getInstance().getStatusBar();
		statusBar.log("Exportando " + getValue(Action.NAME).toString().toLowerCase() + "... ");

		JFileChooser fileChooser = new JFileChooser();
		if (fileChooser.showSaveDialog(Gui.getInstance()) != JFileChooser.APPROVE_OPTION) {
			statusBar.append("cancelado pelo usuário.");
			return;
		}

		try {
			PrintWriter out = new PrintWriter(new FileWriter(fileChooser.getSelectedFile()));
			int total = 0;
			for (Iterator<T> iterator = getDataIterator(); iterator.hasNext(); total++)
				out.println(processData(iterator.next()));
			out.close();

			if (total == 1)
				statusBar.append("um exportado.");
			else
				statusBar.append(total + " exportados.");
		} catch (IOException exception) {
			statusBar.appendError(exception.getMessage() + ".");
		}
	}

	protected abstract Iterator<T> getDataIterator();

	protected String getSeparator() {
		return JSMSProperties.getInstance().getProperty(separatorPropertie);
	}

	protected abstract String processData(Object data);
}
