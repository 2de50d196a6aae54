/*
 * Shows a borderless 200×200 startup dialog with the application icon and an "Iniciando..."
 * caption, centered on the screen and made visible as soon as it is constructed. close() hides and
 * disposes it on the Swing event thread and blocks the caller until that finishes.
 */
package jSMS.gui;

import jSMS.JSMS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Janela para exibir um SplashScreen durante o carregamento dos componentes do programa.
 */
public class SplashScreen extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Construtor.
	 */
	public SplashScreen() {
		this.setTitle("Iniciando " + JSMS.APP_NAME + " " + JSMS.VERSION + "...");
		this.setResizable(false);
		this.setUndecorated(true);
		
		JLabel label = new JLabel(JSMS.getIcon(false));
		this.getContentPane().add(label, BorderLayout.CENTER);
		
		label = new JLabel("<html>" + JSMS.APP_NAME + " " + JSMS.VERSION + "<br>Iniciando...<p><br></html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(label, BorderLayout.SOUTH);
		
		this.getContentPane().setBackground(Color.LIGHT_GRAY);
		
		this.setSize(200, 200);
		
		// Centraliza a janela
		int x = Toolkit.getDefaultToolkit().getScreenSize().width;
		// Centering subtracts half the dialog width from half the screen width; for example, on a
		// 1920-pixel-wide screen x = 960 - 100 = 860.
		x = x / 2 - this.getWidth() / 2;		
		int y = Toolkit.getDefaultToolkit().getScreenSize().height;
		y = y / 2 - this.getHeight() / 2;
		this.setLocation(x, y);
		
		// The dialog appears during construction, so callers need no separate show step.
		this.setVisible(true);
	}

	/**
	 * Fecha este SplashScreen.
	 * 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public void close() throws InterruptedException, InvocationTargetException {
		Runnable closerRunner = new Runnable() {
			public void run() {
				SplashScreen.this.setVisible(false);
				SplashScreen.this.dispose();
			}
		};
		
		// invokeAndWait blocks until the dialog is disposed, and it throws an Error if called from
		// the event dispatch thread, so close must be called from another thread.
		SwingUtilities.invokeAndWait(closerRunner);
	}
}
