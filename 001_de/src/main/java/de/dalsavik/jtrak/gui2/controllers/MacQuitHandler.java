/*
 * Sends the macOS application quit request to the given JTrakFrame, whose quit() runs later on the
 * Swing event thread.
 */
package de.dalsavik.jtrak.gui2.controllers;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import de.dalsavik.jtrak.gui2.JTrakFrame;

import javax.swing.SwingUtilities;

public class MacQuitHandler implements QuitHandler {

	JTrakFrame us;

	/**
	 * Registers itself as the application's quit handler during construction.
	 */
	public MacQuitHandler(JTrakFrame aProgram) {
		us = aProgram;
		Application macApp = Application.getApplication();
		macApp.setQuitHandler(this);
	}

	public void handleQuitRequestWith(AppEvent.QuitEvent aE, QuitResponse aResponse) {
		// Defers quit() to the event dispatch thread, where Swing work belongs, instead of running
		// it on the caller's thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				us.quit();
			}
		});
		// Always throws after scheduling the quit, and never calls aResponse.
		throw new IllegalStateException("Let the quit handler do it");
	}

}
