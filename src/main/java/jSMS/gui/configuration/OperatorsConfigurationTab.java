/*
 * Builds the operator and sending settings panel. It has combo boxes for the number of send
 * attempts, the wait between attempts, the wait between sends and the zoom of the verification
 * image, plus check boxes for numbering message segments and for ignoring accents in the message
 * box. Each control is preset from JSMSProperties and then registered with this tab, using its
 * property key as action command. The zoom combo is the only one translated here, because its
 * "N00%" text is stored as N minus one; every other control goes to the inherited handler.
 */
package jSMS.gui.configuration;

import jSMS.JSMSProperties;
import jSMS.gui.Gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Configuration window tab to display operator-related settings.
 */
public class OperatorsConfigurationTab extends AbstractConfigurationTab {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Operators configuration tab constructor.
	 */
	public OperatorsConfigurationTab() {
		// Number of send tries
		JLabel label = new JLabel("Tentativas de envio:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(240, 22));
		label.setPreferredSize(new Dimension(170, 22));
		// Offers 1 to 100 attempts as Integer items, so the stored count is matched by Integer
		// equality.
		Vector<Integer> triesVector = new Vector<Integer>(100);
		for (int i = 1; i < 101; i++) {
			triesVector.addElement(i);
		}
		JComboBox triesComboBox = new JComboBox(triesVector);
		// The saved value is selected before the listener is added, so this first selection never
		// reaches actionPerformed. A saved value outside 1 to 100 leaves the first item, 1,
		// selected.
		triesComboBox.setSelectedItem(new Integer(JSMSProperties.getInstance().getPropertyAsInt("Operator.number_of_tries")));
		triesComboBox.addActionListener(this);
		triesComboBox.setActionCommand("Operator.number_of_tries");
		triesComboBox.setMaximumSize(new Dimension(70, 22));
		triesComboBox.setPreferredSize(new Dimension(50, 22));
		triesComboBox.setToolTipText("Define o número de tentativas de envio de mensagem que serão feitas mediante erro no envio de uma mensagem");
		Box triesBox = new Box(BoxLayout.X_AXIS);
		triesBox.add(label);
		triesBox.add(Box.createHorizontalStrut(8));
		triesBox.add(triesComboBox);
		// Sets the time between every send attempt
		label = new JLabel("Intervalo entre tentativas:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(240, 22));
		label.setPreferredSize(new Dimension(170, 22));
		// Offers 0 to 60 seconds; the same list also supplies the send-interval combo below.
		Vector<Integer> intervalsVector = new Vector<Integer>(61);
		for (int i = 0; i < 61; i++) {
			intervalsVector.addElement(i);
		}
		JComboBox tryIntervalComboBox = new JComboBox(intervalsVector);
		tryIntervalComboBox.setSelectedItem(new Integer(JSMSProperties.getInstance().getPropertyAsInt("Operator.attempt_waiting_time")));
		tryIntervalComboBox.addActionListener(this);
		tryIntervalComboBox.setActionCommand("Operator.attempt_waiting_time");
		tryIntervalComboBox.setMaximumSize(new Dimension(70, 22));
		tryIntervalComboBox.setPreferredSize(new Dimension(50, 22));
		tryIntervalComboBox.setToolTipText("Define o tempo de intervalo entre cada tentativa de envio de mensagem (em segundos)");
		Box intervalBox = new Box(BoxLayout.X_AXIS);
		intervalBox.add(label);
		intervalBox.add(Box.createHorizontalStrut(8));
		intervalBox.add(tryIntervalComboBox);
		// Sets the time between every send
		label = new JLabel("Intervalo entre envios:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMaximumSize(new Dimension(240, 22));
		label.setPreferredSize(new Dimension(170, 22));
		// Built from the same intervalsVector as the attempt-interval combo, so both offer
		// identical 0 to 60 choices.
		JComboBox sendIntervalComboBox = new JComboBox(intervalsVector);
		sendIntervalComboBox.setSelectedItem(new Integer(JSMSProperties.getInstance().getPropertyAsInt("Operator.waiting_time")));
		sendIntervalComboBox.addActionListener(this);
		sendIntervalComboBox.setActionCommand("Operator.waiting_time");
		sendIntervalComboBox.setMaximumSize(new Dimension(70, 22));
		sendIntervalComboBox.setPreferredSize(new Dimension(50, 22));
		sendIntervalComboBox.setToolTipText("Define o tempo de intervalo entre cada envio de mensagem (em segundos)");
		Box sendIntervalBox = new Box(BoxLayout.X_AXIS);
		sendIntervalBox.add(label);
		sendIntervalBox.add(Box.createHorizontalStrut(8));
		sendIntervalBox.add(sendIntervalComboBox);
		// Zoom to apply to the image displayed in the authentication dialog window
		label = new JLabel("Tamanho da imagem de autenticação:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setPreferredSize(new Dimension(240, 22));
		Vector<String> zoomVector = new Vector<String>(10);
		// Produces ten items, "100%" through "1000%", in steps of 100.
		for (int i = 100; i < 1001; i += 100) {
			zoomVector.addElement(i + "%");
		}
		JComboBox imageZoomComboBox = new JComboBox(zoomVector);
		// The stored zoom counts hundreds of percent minus one. A stored 0 becomes 1 and selects
		// "100%", a stored 2 selects "300%", and a stored 9 selects "1000%".
		int zoomValue = JSMSProperties.getInstance().getPropertyAsInt("Zoom.value") + 1;
		imageZoomComboBox.setSelectedItem(zoomValue + "00%");
		imageZoomComboBox.addActionListener(this);
		imageZoomComboBox.setActionCommand("Zoom.value");
		imageZoomComboBox.setMaximumSize(new Dimension(90, 22));
		imageZoomComboBox.setPreferredSize(new Dimension(70, 22));
		imageZoomComboBox.setToolTipText("Define o tamanho da imagem que apresenta o código de verificação da operadora para o usuário (% em relação ao tamanho original)");
		Box zoomBox = new Box(BoxLayout.X_AXIS);
		zoomBox.add(label);
		zoomBox.add(Box.createHorizontalStrut(8));
		zoomBox.add(imageZoomComboBox);
		// Checkbox if checked numbers the pieces
		boolean selected = JSMSProperties.getInstance().getPropertyAsBoolean("Sending.number_segments");
		JCheckBox numberSegmentsCheck = new JCheckBox("Numerar mensagens", selected);
		numberSegmentsCheck.addActionListener(this);
		numberSegmentsCheck.setActionCommand("Sending.number_segments");
		numberSegmentsCheck.setMnemonic('N');
		numberSegmentsCheck.setHorizontalAlignment(SwingConstants.CENTER);
		numberSegmentsCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		numberSegmentsCheck.setPreferredSize(new Dimension(350, 22));
		numberSegmentsCheck.setToolTipText("Indica se os segmentos que compõem uma mensagem devem ou não ser numerados");
		numberSegmentsCheck.setOpaque(false);
		// Checkbox for checking whether forbidden characters should be stripped in the messages
		selected = JSMSProperties.getInstance().isHideForbiddenMessageChars();
		JCheckBox messageStripCheck = new JCheckBox("Ignorar acentuação nas mensagens", selected);
		messageStripCheck.addActionListener(this);
		messageStripCheck.setActionCommand("Message.hide_forbidden_chars");
		messageStripCheck.setMnemonic('I');
		messageStripCheck.setHorizontalAlignment(SwingConstants.CENTER);
		messageStripCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		messageStripCheck.setPreferredSize(new Dimension(350, 22));
		messageStripCheck.setToolTipText("Indica se a acentuação deve ou não ser ignorada na caixa de escrita das mensagens. Independente dessa configuração, os acentos não são enviados nas mensagens");
		messageStripCheck.setOpaque(false);
		// Main box
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		// Rows inside each group are 10 pixels apart, and 20-pixel gaps set the zoom row apart
		// from the intervals above and the check boxes below.
		verticalBox.add(Box.createVerticalStrut(15));
		verticalBox.add(Gui.generateHorizontalGluedBox(triesBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(intervalBox));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(sendIntervalBox));
		verticalBox.add(Box.createVerticalStrut(20));
		verticalBox.add(Gui.generateHorizontalGluedBox(zoomBox));
		verticalBox.add(Box.createVerticalStrut(20));
		verticalBox.add(Gui.generateHorizontalGluedBox(numberSegmentsCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(messageStripCheck));
		verticalBox.add(Box.createVerticalStrut(15));
		Box horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));
		this.add(horizontalBox);
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the zoom combo needs translating back to a stored number; every other control here
		// goes to the inherited handler.
		if ("Zoom.value".equals(e.getActionCommand())) {
			JComboBox imageZoomComboBox = (JComboBox)e.getSource();
			String value = imageZoomComboBox.getSelectedItem().toString();
			// Dropping the last three characters removes "00%", so "300%" leaves "3" and "1000%"
			// leaves "10". This works because every item ends in "00%".
			value = value.substring(0, value.length() - 3);
			int intValue = Integer.parseInt(value);
			// Subtracting one undoes the offset added in the constructor, so "300%" is stored as
			// "2" and "100%" as "0".
			intValue--;
			this.localProperties.put("Zoom.value", String.valueOf(intValue));
		} else {
			super.actionPerformed(e);
		}
	}

	/* (non-Javadoc)
	 * @see jSMS.gui.configuration.AbstractConfigurationTab#getUsefulProperties()
	 */
	@Override
	protected String[] getUsefulProperties() {
		// Property keys this tab declares, which include the action commands of its six controls.
		return new String[] {"Operator.number_of_tries", "Operator.attempt_waiting_time", "Operator.waiting_time", "Operator.automatically", "Zoom.value", "Sending.number_segments", "Message.hide_forbidden_chars"};
	}
}
