/*
 * Runs at session end: saves each logbook passed under LOGBOOKS, then the current options, then
 * closes the session through the facade. Callers store their values with putValue before calling
 * performAction.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Logbook;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

public class SessionCloseAction {

	public static final String		LOGBOOKS	= "logbooks";
	private LogbookManager			mFacade		= null;
	/**
	 * Because this is a Hashtable, putValue with a null key or value throws NullPointerException.
	 */
	private Hashtable<String, Object>	parameters	= new Hashtable<String, Object>();
	public static Logger			logger		= Logger.getLogger(SessionCloseAction.class);

	public SessionCloseAction(LogbookManager pFacade) {
		mFacade = pFacade;
	}


	public void putValue(String key, Object o) {
		parameters.put(key, o);
	}

	/**
	 * A failed save is logged and the other saves and the session close still run. Returns false
	 * when any of them failed.
	 */
	public boolean performAction() {
		boolean saved = true;
		// Unchecked cast: the value under LOGBOOKS must be a List of Logbook or absent. When it is
		// absent, only the options are saved.
		List<Logbook> mLogbooks = (List<Logbook>) parameters.get(LOGBOOKS);
		if (mLogbooks != null) {
			// Save all logbooks
			for (int i = 0; i < mLogbooks.size(); i++) {
				logger.debug("begin save mLogbooks[" + i + "]");
				// &= always evaluates save, unlike &&, so a failure does not stop later saves.
				// With logbooks ok, failed, ok, saved goes true, false, false.
				saved &= save(mLogbooks.get(i));
				logger.debug("end save mLogbooks[" + i + "]");
			}
		}
		logger.debug("After save lb==NULL: " + (mLogbooks == null));
		saved &= save(mFacade.getCurrentOptions());
		logger.debug("After mFacade.saveObject(mFacade.getCurrentOptions()");
		try {
			mFacade.closeJTrakSession();
		}
		catch (MappingException | IOException exc) {
			logger.error("Closing the session failed", exc);
			saved = false;
		}
		return saved;
	}

	/**
	 * Only MappingException and IOException become false; any other exception propagates out of
	 * performAction.
	 */
	private boolean save(Object o) {
		try {
			mFacade.saveObject(o);
			return true;
		}
		catch (MappingException | IOException exc) {
			logger.error("Saving the session failed", exc);
			return false;
		}
	}
}
