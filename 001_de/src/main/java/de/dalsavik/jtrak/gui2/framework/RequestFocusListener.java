package de.dalsavik.jtrak.gui2.framework;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the focus to a component as soon as it is shown, e.g. a text field inside a JOptionPane,
 * which would otherwise give the focus to its first button.
 */
public class RequestFocusListener implements AncestorListener {

	@Override
	public void ancestorAdded(AncestorEvent e) {
		e.getComponent().requestFocusInWindow();
	}

	@Override
	public void ancestorMoved(AncestorEvent e) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent e) {
	}
}
