/*
 * Undecorated 320x240 window that shows one image label, centred on the screen and made visible as
 * soon as it is constructed.
 */
package de.dalsavik.jtrak.gui;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class StartPane extends JWindow
{

	private JLabel	iv_label;

	/** Creates a new instance of StartPane */
	public StartPane()
	{
		setSize(320, 240);
		// The size is set first so that centring with a null reference uses the final 320x240
		// bounds.
		setLocationRelativeTo(null);
		initComponents();
		setVisible(true);
	}

	public void initComponents()
	{
		iv_label = new JLabel("");
		iv_label.setIcon(new ImageIcon(StartPane.class.getResource("/images/STARTPANE.png")));
		getContentPane().add(iv_label, BorderLayout.CENTER);

	}

}
