package jSMS.gui;

import jSMS.core.SMSContainer;
import jSMS.operator.AbstractOperator;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JProgressBar;

/**
 * Implementa a barra de progresso exibida no topo da janela principal.
 */
public class ProgressBox extends Box {

	private static final long serialVersionUID = 1L;
	
	/** Barra de progresso */
	private JProgressBar progressBar;
	
	/** Cor padrão da ProgressBar */
	private Color defaultForegroundColor;
	
	/** SMS sendo enviado */
	private SMSContainer sms;
	
	/** Operadora utilizada para envio */
	private AbstractOperator operator;
	
	/** String padrão */
	private String stringBase;
	
	/** Nome da operadora utilizada para envio */
	private String stringOperatorName;
	
	/* Variáveis do progresso */
	private int currentStage;
	private int totalStages;
	
	/* ---------------------------------------------------------------------- */

	/**
	 * Construtor.
	 */
	public ProgressBox() {
		super(BoxLayout.X_AXIS);
		
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
		this.setMinimumSize(new Dimension(100, 30));
		
		// #Barra de progresso
		this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		this.progressBar.setStringPainted(true);
		this.progressBar.setMinimumSize(new Dimension(100, 20));
		this.progressBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		
		// The default colour is saved before any change so reset can restore it for operators that
		// are not for portability.
		this.defaultForegroundColor = this.progressBar.getForeground();
		
		this.clear();
		this.add(this.progressBar);
	}

	/* ---------------------------------------------------------------------- */

	/**
	 * Limpa a ProgressBox.
	 */
	public void clear() {
		this.progressBar.setValue(0);
		this.progressBar.setString("Não há mensagens para enviar");
	}
	
	/**
	 * Retorna a mensagem de 'envio cancelado'.
	 * 
	 * @return Mensagem de envio cancelado
	 */
	private String getCancelMessage() {
		// #Operadora para portabilidade
		if (this.operator.isForPortability())
			return "Verificação da operadora de " + this.sms.getDestinationName() + " cancelada";
		
		// #Envio de mensagens
		else
			return "Envio da mensagem cancelado para " + this.sms.getDestinationName() + " via " + this.stringOperatorName;
	}
	
	/**
	 * Retorna a mensagem de 'enviando mensagem'.
	 * 
	 * @return Mensagem de envio
	 */
	private String getSendingMessage() {
		// #Operadora para portabilidade
		if (this.operator.isForPortability())
			return "Verificando a operadora de " + this.sms.getDestinationName() + " - ";
		
		// #Envio de mensagens
		else
			return "Enviando mensagem para " + this.sms.getDestinationName() + " via " + this.stringOperatorName + " - ";
	}
	
	/**
	 * Retorna a mensagem de 'mensagem enviada'.
	 * 
	 * @return Mensagem de envio concluído
	 */
	private String getSentMessage() {
		// #Operadora para portabilidade
		if (this.operator.isForPortability())
			return "Verificação da operadora de " + this.sms.getDestinationName() + " concluída";
		
		// #Envio de mensagens
		else
			return "Mensagem enviada para " + this.sms.getDestinationName() + " via " + this.stringOperatorName;
	}
	
	/**
	 * Retorna uma mensagem personalizada do status do envio.
	 * 
	 * @return Mensagem personalizada do status do envio
	 */
	private String getStatusMessage() {
		// #Operadora para portabilidade
		if (this.operator.isForPortability())
			return " verificando a operadora de " + this.sms.getDestinationName();
		
		// #Envio de mensagens
		else
			return " enviando mensagem para " + this.sms.getDestinationName() + " via " + this.stringOperatorName;
	}
	
	/* ---------------------------------------------------------------------- */
	
	/**
	 * Atualiza o progresso para o próximo estágio.
	 */
	public void nextStage() {
		// Incrementa o stage
		this.currentStage++;
		
		// Cálculo da porcentagem completa
		int prog = (int)((float)this.currentStage / (float)this.totalStages * 100f);
		// Capped at 99 so the bar reaches 100 only through stop(). For example, 3 of 3 stages
		// computes 100 but shows 99%. With zero stages, 1/0f becomes Integer.MAX_VALUE and is
		// capped to 99, while 0/0f is NaN and becomes 0.
		if (prog >= 100) prog = 99;
		
		// Atualiza ProgressBar
		this.progressBar.setValue(prog);
		this.progressBar.setString(this.stringBase + prog + "%");
	}
	
	/**
	 * Reinicia o progresso.
	 * 
	 * @param sms SMS sendo descarregado
	 * @param op Operadora de destino das mensagens
	 * @param num Número inicial do estágio
	 */
	public void reset(SMSContainer sms, AbstractOperator op, int num) {
		// Configura o SMS sendo enviado
		this.sms      = sms;
		
		// Configura a operadora de destino da mensagem
		this.operator = op;		
		// The total is taken from the operator for this SMS. currentStage starts at num - 1 so the
		// nextStage call at the end brings it to num: num 1 of 4 stages shows 25%.
		this.totalStages = op.getNumberOfStages(sms);
		
		// Inicializa o contador atual
		this.currentStage = num - 1;
		
		// Definições gerais
		this.stringOperatorName = op.toString();		
		// Must come after operator, sms and stringOperatorName are set, because getSendingMessage
		// reads all three.
		this.stringBase = this.getSendingMessage();

		// Atualiza a cor da ProgressBar
		if (op.isForPortability())
			this.progressBar.setForeground(new Color(50, 125, 255));
		else
			this.progressBar.setForeground(this.defaultForegroundColor);

		// Chama o próximo estágio
		this.nextStage();
	}

	/**
	 * Completa o progresso.
	 * 
	 * @param res Código do resultado do envio
	 */
	public void stop(int res) {
		// The message methods read sms and operator, which only reset assigns, so stop must follow
		// a reset.
		this.progressBar.setValue(100);
		
		// Mensagem enviada
		if (res == SMSContainer.STATUS_OK) {
			this.progressBar.setForeground(new Color(0, 155, 0));
			this.progressBar.setString(this.getSentMessage());
		}
		
		// Envio cancelado
		else if (res == SMSContainer.STATUS_CANCELLED) {
			this.progressBar.setForeground(new Color(100, 100, 0));
			this.progressBar.setString(this.getCancelMessage());
		}
		
		else {
			// String com a descrição do status de erro
			String s = this.sms.getStatusName(res);

			// Primeira letra em maiúscula
			s = s.substring(0, 1).toUpperCase() + s.substring(1);
			
			// Erro crítico, atualiza a aparência da ProgressBar
			this.progressBar.setForeground(new Color(255, 50, 50));
			// The status name has its first letter upper-cased. An empty name makes substring
			// throw before this line.
			this.progressBar.setString(s + this.getStatusMessage());
		}
	}
}
