/*
 * When fired, this action shows an about box: a plain message dialog with the application title,
 * version and credits. The dialog is titled with the action's name and shows the start-pane image
 * loaded from the classpath.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.StartPane;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AboutMessage extends CommonController {
	/**
	 * Built once when the class loads, so the text keeps the resource strings as they were at that
	 * moment.
	 */
	public static String message = "\n"
			+ Resources.getString("mf.title") + "\n" + "Version: "
			+ JTrakConstants.VERSION + "\n" + "Cooperate development:\n"
			+ "ACME DIVE &\n" + "Example Soft GmbH";

	String title;

	private static final long serialVersionUID = 5834656194430408650L;

	public AboutMessage(String title, LogbookManager facade) {
		super(title, facade);
		this.title = title;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane pane = new JOptionPane();
		JFrame frame = new JFrame();

		// A null parent makes the dialog use the default frame, centered on the screen.
		JOptionPane.showMessageDialog(null, message, title,
				JOptionPane.PLAIN_MESSAGE, new ImageIcon(StartPane.class
						.getResource("/images/STARTPANE.png")));
	}
}
