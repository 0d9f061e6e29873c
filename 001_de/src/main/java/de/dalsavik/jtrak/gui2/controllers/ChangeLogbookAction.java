/*
 * An action holding a title and the facade; its actionPerformed body is empty, so firing it
 * changes nothing.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

public class ChangeLogbookAction extends CommonController {

	private static final long serialVersionUID = 1248207926411833164L;

	public ChangeLogbookAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	public void actionPerformed(ActionEvent e) {
		
	}

}
