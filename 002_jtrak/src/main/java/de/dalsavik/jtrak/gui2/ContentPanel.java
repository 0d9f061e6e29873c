/*
 * Abstract Swing panel that requires every subclass to implement the two content hooks fillContent
 * and flushContent.
 */
package de.dalsavik.jtrak.gui2;

import javax.swing.JPanel;

public abstract class ContentPanel extends JPanel {
	private static final long serialVersionUID = 3353015413781955641L;

	public ContentPanel() {

	}

	public abstract void fillContent();

	public abstract void flushContent();

}
