package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Implementa os elementos da Aba 'Operadora' da janela principal.
 */
public class OperatorTab extends Box implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	
	/** CheckBox para ativar e desativar a seleção automática de operadoras */
	private JCheckBox automaticCheck;
	
	/** Botão para configurar os prefixos da operadora selecionada */
	private JButton prefixButton;
	
	/** Label com a versão da operadora selecionada */
	private JLabel versionLabel;
	
	/* ---------------------------------------------------------------------- */

	/**
	 * Construtor.
	 */
	public OperatorTab() {
		// The outer box is horizontal and holds only the vertical box built below.
		super(BoxLayout.X_AXIS);
		
		// Caminho do diretório que contém as informações das operadoras
		JLabel operatorDirectory = new JLabel("Diretório: " + JSMSProperties.getInstance().getProperty("Operators.filepath"));
		operatorDirectory.setHorizontalAlignment(SwingConstants.CENTER);
		// With unbounded width but a fixed height of 22, BoxLayout can stretch the label sideways
		// but never vertically.
		operatorDirectory.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		// The width is read from the main window once, at construction. A 600 px window gives 570
		// px, and later resizes leave it unchanged.
		operatorDirectory.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 30, 22));

		// CheckBox para ativar e desativar a seleção automática de operadoras
		boolean selected = JSMSProperties.getInstance().getPropertyAsBoolean("Operator.automatically");
		this.automaticCheck = new JCheckBox("Seleção automática de operadora", selected);
		this.automaticCheck.setToolTipText("Seleciona automaticamente uma operadora para enviar a mensagem");
		this.automaticCheck.setMnemonic('u');
		// This tab listens to both the checkbox and the prefix button, and actionPerformed tells
		// them apart by the event source.
		this.automaticCheck.addActionListener(this);
		this.automaticCheck.setHorizontalAlignment(SwingConstants.CENTER);
		this.automaticCheck.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.automaticCheck.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 30, 22));
		this.automaticCheck.setOpaque(false);
		
		// Label 'Operadora:'
		JLabel l = new JLabel("Operadora:");
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		l.setMaximumSize(new Dimension(120, 22));
		l.setPreferredSize(new Dimension(90, 22));
		
		// Operadora
		JComboBox comboBox = OperatorManager.getInstance().getComboBox();
		comboBox.setMaximumSize(new Dimension(300, 25));
		comboBox.setPreferredSize(new Dimension(265, 25));
		// The combo box belongs to the OperatorManager singleton and is not created here. Each new
		// OperatorTab adds one more listener to it.
		comboBox.addItemListener(this);
		
		// Label da informação de versão
		this.versionLabel = new JLabel();
		this.versionLabel.setMaximumSize(new Dimension(300, 25));
		
		// Botão para configurar os prefixos
		this.prefixButton = new JButton("Configurar prefixos");
		this.prefixButton.addActionListener(this);
		this.prefixButton.setMaximumSize(new Dimension(200, 22));
		this.prefixButton.setPreferredSize(new Dimension(150, 22));
		
		// Caixa horizontal com o label e a ComboBox
		Box operatorBox = new Box(BoxLayout.X_AXIS);
		operatorBox.add(Box.createHorizontalGlue());
		operatorBox.add(l);
		operatorBox.add(Box.createHorizontalStrut(5));
		operatorBox.add(comboBox);
		operatorBox.add(Box.createHorizontalGlue());
		operatorBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		
		// Caixa horizontal com o label da informação de versão
		Box operatorInformationBox = new Box(BoxLayout.X_AXIS);
		operatorInformationBox.add(Box.createHorizontalGlue());
		operatorInformationBox.add(this.versionLabel);
		operatorInformationBox.add(Box.createHorizontalGlue());
		operatorInformationBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));		
		
		// Setup da Caixa Vertical
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(operatorDirectory));
		verticalBox.add(Box.createVerticalStrut(5));
		// This glue and the one near the end share any extra height equally, which keeps the group
		// from the checkbox to the button centred.
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Gui.generateHorizontalGluedBox(this.automaticCheck));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(operatorBox));
		verticalBox.add(Box.createVerticalStrut(30));		
		verticalBox.add(Gui.generateHorizontalGluedBox(operatorInformationBox));
		verticalBox.add(Box.createVerticalStrut(30));
		verticalBox.add(Gui.generateHorizontalGluedBox(this.prefixButton));
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalStrut(10));
		
		this.add(verticalBox);
		
		// Atualiza as informações da operadora selecionada
		this.updateOperatorInformation();
	}

	/* ------------------------------------------------------------------------
	 * Tratamento de eventos
	 * ------------------------------------------------------------------------- */

	/**
	 * Método chamado quando o usuário pressiona os botões desta aba.
	 */
	public void actionPerformed(ActionEvent e) {
		// #CheckBox de seleção automática
		if (e.getSource().equals(this.automaticCheck)) {
			// Marca da CheckBox
			boolean flag = ((AbstractButton)e.getSource()).isSelected();
			
			// Atualiza a propriedade 'Operator.automatically'
			JSMSProperties.getInstance().setProperty("Operator.automatically", String.valueOf(flag));
			
			// Habilita ou desabilita a escolha manual da operadora
			OperatorManager.getInstance().getComboBox().setEnabled(!flag);
		}
		
		// #Botão de prefixos
		else if (e.getSource().equals(this.prefixButton)) {			
			// Cria e exibe a janela de configuração de prefixos
			OperatorPrefixDialog operatorPrefixDialog = new OperatorPrefixDialog();
			operatorPrefixDialog.display();
		}
		
		// Runs after either branch, so the message tab is refreshed after a checkbox click or once
		// the prefix dialog's display() returns.
		Gui.getInstance().getMessageTab().updateCharCount();
		Gui.getInstance().getMessageTab().updateOperatorLogo();	
	}
	
	/**
	 * Método chamado quando ocorre algum evento relacionado a ComboBox.
	 */	
	public void itemStateChanged(ItemEvent e) {
		// JComboBox fires a DESELECTED and a SELECTED event for each change, so these updates run
		// twice per new selection.
		Gui.getInstance().getMessageTab().updateCharCount();
		Gui.getInstance().getMessageTab().updateOperatorLogo();	
		
		// Atualiza a informação relativa a operadora selecionada
		this.updateOperatorInformation();
	}
	
	/**
	 * Este método atualiza a informação relativa a operadora selecionada.
	 */	
	public void updateOperatorInformation() {
		// Desabilita o botão de prefixos caso nenhuma operadora esteja selecionada
		AbstractOperator operator = OperatorManager.getInstance().getSelectedOperator();
		// With no operator selected the prefix button is disabled, so the prefix dialog can only
		// be opened while an operator is selected.
		if (operator == null) {
			this.prefixButton.setEnabled(false);
			this.versionLabel.setText("Versão da operadora selecionada: -");
		} else {
			this.prefixButton.setEnabled(true);
			
			// Shows the version number followed by the version date in parentheses.
			this.versionLabel.setText("Versão da operadora selecionada: "
				+ operator.getVersionNumber() + " ("
				+ operator.getVersionDate() + ")");
		}
	}
}
