package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Logbook;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JFrame;

import org.hibernate.MappingException;

/**
 * Diese Klasse implementiert die Implementation des Interfaces von Swing. Darin
 * regelt sich der Button entsprechend zum gebrauch. Diese Klasse regelt den
 * Löschbutton, der das übergebene Logbuch löscht.
 * 
 */
public class DeleteLogbookAction extends CommonController {

	private static final long serialVersionUID = -3974085700055080633L;

	public static final String LOGBOOK = "deleteLogbook";

	public DeleteLogbookAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Deletes the Logbook stored under LOGBOOK, but only when SENDER is a JFrame and a logbook is
	 * stored (the frame stores none when the removal was declined). Failures are printed, not
	 * shown to the user.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = getValue(SENDER);
		Logbook currentLogbook = (Logbook)getValue(LOGBOOK);
		if(obj instanceof JFrame && currentLogbook != null){
			try {
				mFacade.deleteObject(currentLogbook);
			} catch (MappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
