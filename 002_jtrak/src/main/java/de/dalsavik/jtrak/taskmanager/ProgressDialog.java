/*
 * Shared non-modal window that stacks progress panes vertically, shows itself centred on screen
 * when it holds at least one pane, and hides when none are left. Callers get the single window
 * through instance(), then add and remove panes; each change reruns the visibility check in
 * prepareView.
 */
package de.dalsavik.jtrak.taskmanager;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

public class ProgressDialog extends JDialog {
	private static ProgressDialog cvProgressDialog = null;

	private static final boolean MODAL = false;

	public static ProgressDialog instance() {
		if (cvProgressDialog == null)
			cvProgressDialog = new ProgressDialog();
		return cvProgressDialog;
	}

	private ProgressDialog() {
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		setSize(200, 200);
		setModal(MODAL);
	}

	public synchronized void addProgressPane(ProgressPane pvPane) {

		getContentPane().add(pvPane);

		prepareView();
	}

	public synchronized void removeProgressPane(ProgressPane pvPane) {

		if (containts(pvPane))
			getContentPane().remove(pvPane);

		prepareView();
	}

	private boolean containts(ProgressPane pvComp) {
		Component[] lvC = getContentPane().getComponents();

		for (int i = 0; i < lvC.length; i++) {
			if (pvComp == lvC[i])
				return true;
		}
		return false;
	}

	private void prepareView() {
		if (getContentPane().getComponentCount() > 0) {

			if (!isVisible()) {
				setLocationRelativeTo(null);
				setVisible(true);
			}

		} else {

			if (isVisible())
				setVisible(false);
		}

		// Packing only while visible sizes the window to its current panes; a hidden window keeps
		// whatever size it last had.
		if (isVisible())
			pack();
	}

}
