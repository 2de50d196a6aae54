package jSMS.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Implementa a barra de status exibida na parte inferior da janela principal.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/** Label de escrita da barra de status */
	private JLabel statusLabel;
	
	/**
	 * Construtor.
	 */
	public StatusBar() {
		// With a null layout the label is placed only by its setBounds call below.
		super(null);
		
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));		
		
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		this.setMinimumSize(new Dimension(75, 22));
		
		// #Label para escrita da barra
		this.statusLabel = new JLabel("");
		// The label is fixed at 1000 px wide whatever the panel width, so longer text is clipped
		// there.
		this.statusLabel.setBounds(5, 0, 1000, 20);
		this.add(this.statusLabel);
	}
	
	/* ---------------------------------------------------------------------- */
	
	/**
	 * Acrescenta um texto à barra de status.
	 * 
	 * @param st Texto para incluir na barra de status
	 */
	public void append(String st) {
		// The colour applies to the whole label, so appending resets earlier error text to black,
		// and appendError turns all of it red.
		this.write(this.statusLabel.getText() + st, false);
	}
	
	/**
	 * Acrescenta um texto à barra de status como mensagem de erro.
	 * 
	 * @param st Texto para incluir na barra de status
	 */
	public void appendError(String st) {
		this.write(this.statusLabel.getText() + st, true);
	}
	
	/**
	 * Escreve um texto na barra de status.
	 * 
	 * @param st Texto para exibir na barra de status
	 */
	public void log(String st) {
		this.write(st, false);
	}
	
	/**
	 * Escreve um texto na barra de status como mensagem de erro.
	 * 
	 * @param st Texto para exibir na barra de status
	 */	
	public void logError(String st) {
		this.write(st, true);
	}
	
	/**
	 * Método que de fato escreve uma string na barra de status.
	 * 
	 * @param st Texto para exibir na barra de status
	 * @param error <b>true</b> se é uma mensagem de erro
	 */		
	private void write(String st, boolean error) {
		// Atualiza a cor do texto baseado se é um erro
		if (error)
			this.statusLabel.setForeground(Color.RED);
		else
			this.statusLabel.setForeground(Color.BLACK);
		
		this.statusLabel.setText(st);
	}
}
