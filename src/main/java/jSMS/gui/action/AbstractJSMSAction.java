/*
 * A base Swing action that clears its small icon when it is built and leaves actionPerformed to
 * subclasses.
 */
package jSMS.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Abstract action that has an empty icon.
 */
public abstract class AbstractJSMSAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public AbstractJSMSAction() {
		this.putValue(Action.SMALL_ICON, null);
	}

	public abstract void actionPerformed(ActionEvent e);
}
