/*
 * Shows modal warning dialogs that the user can switch off one by one, each tied to its own
 * boolean preference key. Each static helper builds an HTML message, sometimes with a list of
 * operator names, and passes it with a title and its key to the private constructor, then calls
 * show(). The constructor reads the key first; when it is true no dialog is built and show() does
 * nothing. Otherwise the checkbox writes its state to the key as soon as it is toggled, and the Ok
 * button disposes the dialog.
 */
package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.core.SMSContainer;
import jSMS.operator.AbstractOperator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class WarningMessageDialog implements ActionListener, ItemListener {
	public static void showExpensiveProfileWarning() {
		new WarningMessageDialog("Perfil muito longo",
				"<center>Os campos DDD e número telefônico não são<br>obrigatórios nos perfis. Tais campos consomem<br>os caracteres disponíveis para cada mensagem.<br>Portanto, evite preenchê-los.</center>",
				"Warning.expensive_profile").show();
	}

	public static void showLimitExceededWarning(SMSContainer sms) {
		String operators;
		// Any size other than one takes this branch, which reads the first name before it checks
		// hasNext, so the list must hold at least one operator. Tracing A, B, C: the start is
		// "Alguma operadora (A"; B has a successor, so ", B" is added; C is last, so " ou C" is
		// added; then ") limita" closes it. With only A and B the result is "(A ou B) limita".
		if (sms.getOperators().size() != 1) {
			Iterator<AbstractOperator> it = sms.getOperators().iterator();
			operators = "Alguma operadora (" + it.next().toString();
			while (it.hasNext()) {
				String operatorName = it.next().toString();
				if (it.hasNext()) {
					operators += ", " + operatorName;
				} else {
					operators += " ou " + operatorName;
				}
			}
			operators += ") limita";
		} else {
			// The operator is concatenated directly, so its toString supplies the name, as in the
			// loop.
			operators = "A operadora " + sms.getOperators().get(0) + " limita";
		}
		new WarningMessageDialog("Aviso: limite de mensagens",
				"<center>Algumas operadoras impõem restrições.<br>"
						+ operators
						+ " o"
						+ "<br>número de mensagens que pode ser enviado.</center>",
				"Warning.operator.limit_exceeded").show();
	}

	/**
	 * Joins the names the same way as the limit warning, but with " e " before the last name and
	 * no parentheses: A, B, C becomes "A, B e C", and a single operator is shown alone. The list
	 * must not be empty.
	 */
	public static void showLoginWarning(ArrayList<AbstractOperator> operators) {
		String operatorsString;
		if (operators.size() != 1) {
			Iterator<AbstractOperator> it = operators.iterator();
			operatorsString = it.next().toString();
			while (it.hasNext()) {
				String op = it.next().toString();
				if (it.hasNext()) {
					operatorsString += ", " + op;
				} else {
					operatorsString += " e " + op;
				}
			}
		} else {
			operatorsString = operators.get(0).toString();
		}
		new WarningMessageDialog("Aviso: operadora exige login",
				"<center>A(s) seguinte(s) operadora(s) exige(m) login por parte<br>do usuário: "
						+ operatorsString
						+ "."
						+ "<br>Para efetuar o envio através dessa(s) operadora(s), é necessário"
						+ "<br>preencher os campos de login na aba perfis."
						+ "<br><br>"
						+ "<br><b>ATENÇÃO: o envio de algumas operadoras é tarifado!</b></center>",
				"Warning.operator.login").show();
	}

	public static void showNoOperatorWarning() {
		new WarningMessageDialog("Destinatário(s) não suportado(s)",
				"<center>Existe pelo menos um destinatário que não é<br>suportado por nenhuma operadora.</center>",
				"Warning.destination_not_supported").show();
	}

	/**
	 * Builds the name list exactly as showLoginWarning does, with " e " before the last name; at
	 * least one operator is expected.
	 */
	public static void showOperatorMaintenanceWarning(ArrayList<AbstractOperator> operators) {
		String operatorsString;
		if (operators.size() != 1) {
			Iterator<AbstractOperator> it = operators.iterator();
			operatorsString = it.next().toString();
			while (it.hasNext()) {
				String op = it.next().toString();
				if (it.hasNext()) {
					operatorsString += ", " + op;
				} else {
					operatorsString += " e " + op;
				}
			}
		} else {
			operatorsString = operators.get(0).toString();
		}
		new WarningMessageDialog("Aviso: operadora em manutenção",
				"<center>As operadoras modificam seus sistemas (sites) freqüentemente.<br>"
						+ "Quando uma operadora muda seu sistema, o jSMS deixa de<br>"
						+ "funcionar, até que a operadora seja reimplementada.<br>"
						+ "Nesse contexto, tal operadora é dita em manutenção.<br>"
						+ "<br><b>Não é possível enviar mensagens para destinatários<br>"
						+ "de uma operadora em manutenção!</b><br>"
						+ "<br>As seguintes operadoras estão em manutenção:<br>"
						+ operatorsString + ".</center>",
				"Warning.operator.maintenance").show();
	}

	public static void showPortabilityCheckWarning() {
		new WarningMessageDialog("Verificação de operadora (portabilidade)",
				"<center>Você possui contatos sem operadora associada.<br>"
						+ "Devido à portabilidade, um número telefônico pode<br>"
						+ "estar associado a qualquer operadora de telefonia.<br>"
						+ "Ao enviar uma mensagem para um destinatário sem operadora<br>"
						+ "associada, o jSMS automaticamente verificará a operadora<br>"
						+ "do contato e salvará esta informação para uso posterior.</center>",
				"Warning.portability.check").show();
	}

	/**
	 * For several operators this builds "por alguma operadora (A, B ou C)", and for one it builds
	 * "pela operadora A". The destination name from the container goes before it in the message.
	 */
	public static void showUnsupportedPhoneNumberWarning(SMSContainer sms) {
		String operators;
		if (sms.getOperators().size() != 1) {
			Iterator<AbstractOperator> it = sms.getOperators().iterator();
			operators = "por alguma operadora (" + it.next().toString();
			while (it.hasNext()) {
				String operatorName = it.next().toString();
				if (it.hasNext()) {
					operators += ", " + operatorName;
				} else {
					operators += " ou " + operatorName;
				}
			}
			operators += ")";
		} else {
			operators = "pela operadora " + sms.getOperators().get(0);
		}
		new WarningMessageDialog("Aviso: telefone não suportado",
				"<center>O número telefônico do destinatário "
						+ sms.getDestinationName()
						+ " "
						+ "<br>não é suportado "
						+ operators
						+ "."
						+ "<br>Para maiores informações, consulte o site da operadora.",
				"Warning.phone_not_supported").show();
	}

	/**
	 * Stays null when the warning is suppressed; show() tests for that.
	 */
	private JDialog dialog;
	/**
	 * Preference key read in the constructor and rewritten by itemStateChanged.
	 */
	private String propertieName;

	private WarningMessageDialog(String title, String message,
			String propertieName) {
		this.propertieName = propertieName;
		// A true value means the checkbox was ticked on an earlier showing, so the whole dialog is
		// skipped.
		final boolean hide = JSMSProperties.getInstance().getPropertyAsBoolean(
				propertieName);
		if (!hide) {
			// The html wrapper lets the label render the br, center and b markup used in the
			// messages.
			JLabel messageLabel = new JLabel("<html>" + message + "</html>");
			messageLabel.setHorizontalAlignment(JLabel.CENTER);
			JCheckBox hideCheckBox = new JCheckBox(
					"Não mostrar essa mensagem novamente");
			// This instance is the listener for both the checkbox and the button, and
			// itemStateChanged and actionPerformed each serve one of them.
			hideCheckBox.addItemListener(this);
			JButton okButton = new JButton("Ok");
			okButton.addActionListener(this);
			Box box = new Box(BoxLayout.Y_AXIS);
			box.add(Box.createVerticalStrut(10));
			box.add(Gui.generateHorizontalGluedBox(messageLabel));
			box.add(Box.createVerticalStrut(10));
			box.add(Box.createVerticalGlue());
			box.add(Gui.generateHorizontalGluedBox(hideCheckBox));
			box.add(Box.createVerticalStrut(15));
			box.add(Gui.generateHorizontalGluedBox(okButton));
			box.add(Box.createVerticalStrut(10));

			// The dialog is modal and owned by the main window, so show() blocks its caller until
			// Ok or the close box disposes it.
			dialog = new JDialog(Gui.getInstance(), title, true);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.getContentPane().add(box);
		}
	}

	/**
	 * Only the Ok button registers this listener, so the dialog always exists here.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}

	/**
	 * The key is written on every toggle, so ticking and then unticking before Ok leaves it
	 * "false". Leaving the box ticked stores "true", which the constructor reads the next time.
	 */
	public void itemStateChanged(ItemEvent e) {
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;
		JSMSProperties.getInstance().setProperty(propertieName,
				String.valueOf(selected));
	}

	/**
	 * pack sizes the dialog to its content, and then 30 pixels of width are added. The modal
	 * setVisible(true) returns only after the dialog is closed.
	 */
	private void show() {
		if (dialog != null) {
			dialog.pack();
			dialog.setSize(dialog.getWidth() + 30, dialog.getHeight());
			dialog.setLocationRelativeTo(Gui.getInstance());
			dialog.setVisible(true);
		}
	}
}
