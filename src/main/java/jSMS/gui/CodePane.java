/*
 * Shows a modal dialog with an image, a text field for typing the code shown in it, an Ok button
 * and zoom buttons, and hands back the typed code. The constructor reads the starting zoom from
 * the "Zoom.value" property, builds the layout (which already renders the image at that zoom),
 * then packs the dialog and centres it on the main Gui window. requestCode shows the dialog and
 * blocks until it is disposed. actionPerformed sets isSave and disposes only for non-blank text,
 * while the zoom buttons rescale the image and repack the dialog.
 */
package jSMS.gui;

import jSMS.JSMSProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CodePane extends JDialog implements ActionListener {

	private static final long	serialVersionUID	= 1L;

	private JTextField		codeField;

	/**
	 * A signed zoom step: 0 shows the image as is, positive values enlarge it and negative values
	 * shrink it, as computed in zoom.
	 */
	private int			currentZoom;

	private Image			image;

	private JLabel		imageLabel;

	/**
	 * Stays false unless Ok was used with non-blank text, so closing the dialog any other way
	 * makes requestCode return null.
	 */
	private boolean	isSave;

	/**
	 * Method CodePane.
	 * 
	 * @param image
	 */
	public CodePane(Image image) {
		// Passing null leaves out the red error line.
		this(image, null);
	}

	/**
	 * Method CodePane.
	 * 
	 * @param image
	 * @param errorMessage
	 */
	public CodePane(Image image, String errorMessage) {
		// Modal and owned by the Gui instance, so setVisible in requestCode does not return until
		// dispose is called.
		super(Gui.getInstance(), "Entre com o código da figura:", true);

		this.image = image;
		this.currentZoom = JSMSProperties.getInstance().getPropertyAsInt("Zoom.value");

		// build must run before resize so that pack measures the finished content.
		build(errorMessage);
		resize();
	}

	/**
	 * Method actionPerformed.
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if ("ok".equals(command)) {
			// Blank input such as "   " is erased and the dialog stays open for another try.
			if (codeField.getText().trim().length() != 0) {
				isSave = true;
				dispose();
			} else {
				codeField.setText("");
			}
		} else if (command.startsWith("zoom")) {
			if ("zoom-in".equals(command)) {
				currentZoom++;
			} else {
				currentZoom--;
			}

			zoom(currentZoom);
			// Returns focus to the code field so the user can keep typing after clicking a zoom
			// button.
			codeField.grabFocus();
		}
	}

	private void build(String errorMessage) {
		JLabel label;
		Box horizontalBox, verticalBox;

		// atributos
		imageLabel = new JLabel();
		// imageLabel must exist before zoom runs, because zoom sets its icon and repacks.
		zoom(currentZoom);

		// código
		label = new JLabel("Código:");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setMaximumSize(new Dimension(120, 22));
		label.setPreferredSize(new Dimension(80, 22));

		codeField = new JTextField();
		// Enter in the field sends the same "ok" command as the button.
		codeField.setActionCommand("ok");
		codeField.addActionListener(this);
		codeField.setMaximumSize(new Dimension(1000, 22));
		codeField.setPreferredSize(new Dimension(100, 22));
		codeField.setMinimumSize(new Dimension(70, 22));

		horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(label);
		horizontalBox.add(Box.createHorizontalStrut(5));
		horizontalBox.add(codeField);

		// ok
		JButton okButton = new JButton("Ok");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		okButton.setMaximumSize(new Dimension(1000, 22));
		okButton.setPreferredSize(new Dimension(90, 22));

		// zoom
		JButton zoomIn = new JButton("+");
		zoomIn.setActionCommand("zoom-in");
		zoomIn.addActionListener(this);

		JButton zoomOut = new JButton("-");
		zoomOut.setActionCommand("zoom-out");
		zoomOut.addActionListener(this);

		Box hb = new Box(BoxLayout.X_AXIS);
		hb.add(okButton);
		hb.add(Box.createHorizontalGlue());
		hb.add(zoomIn);
		hb.add(zoomOut);

		verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(15));

		if (errorMessage != null) {
			label = new JLabel(errorMessage);
			label.setForeground(Color.RED);
			verticalBox.add(Gui.generateHorizontalGluedBox(label));
			verticalBox.add(Box.createVerticalStrut(10));
		}

		verticalBox.add(Gui.generateHorizontalGluedBox(imageLabel));
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(horizontalBox));
		verticalBox.add(Box.createVerticalStrut(5));
		verticalBox.add(Gui.generateHorizontalGluedBox(hb));
		verticalBox.add(Box.createVerticalStrut(15));

		horizontalBox = new Box(BoxLayout.X_AXIS);
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(verticalBox);
		horizontalBox.add(Box.createHorizontalStrut(15));

		getContentPane().add(horizontalBox);
	}

	public String requestCode() {
		// Shows the dialog only for an image with positive width and height, since getWidth(null)
		// reports -1 while the size is unknown; otherwise it returns null without showing
		// anything.
		if ((image != null) && (image.getWidth(null) > 0) && image.getHeight(null) > 0) {
			// The title changer runs only while the modal dialog is open, because setVisible
			// returns only after dispose.
			Gui.getInstance().startTitleChanger();
			setVisible(true);
			Gui.getInstance().stopTitleChanger();

			if (isSave) {
				return codeField.getText();
			}
		}

		return null;
	}

	private void resize() {
		pack();

		setLocationRelativeTo(Gui.getInstance());
	}

	/**
	 * Method zoom.
	 * 
	 * @param zoomValue
	 */
	private void zoom(int zoomValue) {
		// A positive zoom z multiplies both sides by z+1, and a negative zoom divides them by 1−z
		// with integer truncation. So zoom 1 doubles the size, zoom -1 halves it, and at zoom -2 a
		// 100×40 image becomes 33×13.
		int width, height;
		ImageIcon icon;

		width = image.getWidth(null);
		height = image.getHeight(null);

		if (zoomValue > 0) {
			zoomValue += 1;
			width *= zoomValue;
			height *= zoomValue;
			icon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
		} else if (zoomValue < 0) {
			// Maps -1 to 2, -2 to 3, and so on, so the first step down halves the image rather
			// than leaving it unchanged.
			zoomValue = -(zoomValue - 1);
			// At least one pixel, or scaling fails.
			width = Math.max(width / zoomValue, 1);
			height = Math.max(height / zoomValue, 1);
			icon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
		} else {
			icon = new ImageIcon(image);
		}

		imageLabel.setIcon(icon);
		// Repacks so the dialog fits the new image size.
		resize();
	}
}
