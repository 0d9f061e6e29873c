package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

import org.hibernate.MappingException;

/**
 * DeleteDiveAction implements the button to delete dives.
 * 
 */
public class DeleteDiveAction extends CommonController {

	private static final long serialVersionUID = 6679591146114477890L;

	public static final String DELETE_DIVES = "divesDeleted";
	
	/**
	 * Constructor.
	 * 
	 * @param title
	 *            is the button text
	 */
	public DeleteDiveAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Constructor.
	 * 
	 * @param title
	 *            is the button text
	 * @param icon
	 *            is the image used in the button
	 */
	public DeleteDiveAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * Callers must putValue the dive list under DELETE_DIVES before firing; without it, nothing is
	 * deleted. Each dive is deleted on its own. A failed deletion is printed, the loop continues,
	 * so earlier deletions remain, and the dive goes back into the current logbook, from which the
	 * frame had already removed it. The list is taken from the action, so a later
	 * cancelled delete finds none. Afterwards the frame shows the logbook with its new dive count.
	 */
	public void actionPerformed(ActionEvent e) {
		List<Dive> dives = (List<Dive>)getValue(DELETE_DIVES);
		putValue(DELETE_DIVES, null);
		if(dives != null){
			List<Dive> deleted = new ArrayList<Dive>();
			for( int i=0; i<dives.size(); i++ ) {
				try {
						mFacade.deleteObject(dives.get(i));
						deleted.add(dives.get(i));
				} catch (MappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (deleted.size() < dives.size()) {
				List<Dive> logDives = mFacade.getCurrentLog().getDives();
				for (Dive dive : dives)
					if (!deleted.contains(dive))
						logDives.add(dive);
				Collections.sort(logDives);
			}
			mFacade.removedDives(deleted);
		}
	}
}
