/*
 * Shows a borderless 360×255 splash window centred on screen with the start image. It is visible,
 * with a wait cursor, as soon as the constructor returns.
 */
package de.dalsavik.jtrak.gui2;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class StartPane extends JWindow {

	private static final long	serialVersionUID	= 4546640112068022907L;
	private JLabel				iv_label;

	public StartPane() {
		// There is no pack, so the window keeps this size whatever the image size is.
		setSize(360, 255);
		setLocationRelativeTo(null);
		initComponents();
		setVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void initComponents() {
		iv_label = new JLabel("");
		iv_label.setIcon(new ImageIcon(StartPane.class.getResource("/images/STARTPANE.png")));
		getContentPane().add(iv_label, BorderLayout.CENTER);
	}
} // End of Class StartPane
