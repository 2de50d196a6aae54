package jSMS;

import static jSMS.TestProgram.option;

import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.gui.Gui;
import jSMS.history.HistoryManager;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * A run of the program in a process of its own, for ExitTest: "save" changes a contact, the
 * contact column widths, the history's sorted column, a profile and the operator chosen, then
 * leaves through Gui.exit answering Yes; "show" starts again and prints what it shows.
 */
public class ExitRun {
	public static void main(String[] args) throws Exception {
		File work = new File(args[0]);
		boolean save = args[2].equals("save");
		if (save) {
			new File(work, ".jSMS").mkdirs();
			TestProgram.writeSettings(new File(work, ".jSMS"), Integer.parseInt(args[1]));
		}
		System.setProperty("user.dir", work.getPath());
		JSMS.main(new String[0]);

		final TableColumnModel columns = ContactManager.getInstance().getTable().getColumnModel();
		if (save) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ContactManager.getInstance().addContact("Novo contato", null, new ContactEntry("Salvo", "11", "91230031", ""));
					ProfileManager.getInstance().addProfile(null, new UserProfile("Perfil salvo", "", ""));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				JSMSProperties.getInstance().setContactsChanged(true);
				JSMSProperties.getInstance().setProfilesChanged(true);
				// Livre comes after Consulta, which is not chosen by hand, among the operators loaded.
				OperatorManager.getInstance().getComboBox().setSelectedItem(OperatorManager.getInstance().getOperatorByName("Livre"));
				columns.getColumn(3).setPreferredWidth(123);
				columns.getColumn(4).setPreferredWidth(321);
				HistoryManager.getInstance().getTable().sortColumn(1);
				// The next start would warn that the contact has no operator yet.
				JSMSProperties.getInstance().setProperty("Warning.portability.check", "true");
			});
			TestProgram.answer(option(JOptionPane.YES_OPTION));
			SwingUtilities.invokeAndWait(() -> Gui.getInstance().exit());
		} else {
			System.out.println("operadora=" + columns.getColumn(3).getPreferredWidth());
			System.out.println("comentarios=" + columns.getColumn(4).getPreferredWidth());
			System.out.println("contato=" + ContactManager.getInstance().getContactByName("Salvo"));
			System.out.println("perfil=" + ProfileManager.getInstance().getSelectedProfile().getName());
			System.out.println("operadora escolhida=" + OperatorManager.getInstance().getSelectedOperator());
			System.out.println("historico ordenado=" + HistoryManager.getInstance().getTable().getSortedColumnIndex());
			System.out.println("janela=" + Gui.getInstance().isShowing());
			Runtime.getRuntime().halt(0);
		}
	}
}
