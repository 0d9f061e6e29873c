package de.dalsavik.jtrak.model;

import de.dalsavik.jtrak.dc.base.CustomDive;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.base.SmartProDemoDive;
import de.dalsavik.jtrak.gui2.IrDAProgressCallback;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;
import de.dalsavik.jtrak.irda.ReadDiveIrdaDZ;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.persistence.dz.BaseModelDBBroker;
import de.dalsavik.jtrak.persistence.dz.DBBrokerConnection;
import de.dalsavik.jtrak.persistence.ie.ttce.ImportTTCETask;
import de.dalsavik.jtrak.taskmanager.TaskManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogbuchManager extends Observable implements Observer, StorageModel, IrDAProgressCallback
{
	// reciving from file activ or not
	private static final boolean RECIVE_FROM_FILE = false;

	// public and static strings and constants
	public static final String DIVES_RECIVED = "divesRecived", NO_DIVES_RECIVED = "NoDivesRecived";
	public static final String IRDA_ERROR = "IrDAError";
	public static final String CONNECTION_CANCELED = "CONNECTION_CANCELED";
	public static final String SET_PROFILE = "SET_PROFILE";
	public static final String PROFILE_REMOVED = "PROFILE_REMOVED";
	public static final int DIVES_RECIVED_OK = 0, DIVES_RECIVED_ERROR = -1, NO_NEW_DIVES = 1;
	public static final int MODUS_DEFAULT = 0, MODUS_RECIVE = 1, MODUS_RESTORE = 2, MODUS_REMOVE_PROFILE = 3;

	// Variables for the log4j loggin
	static Logger logger = Logger.getLogger(LogbuchManager.class);

	// the current LogbuchManager
	private static LogbuchManager sv_manager = null;

	// the profile list
	private Vector<Profile> profileList = null;

	// the current profile
	private Profile currentProfile = null;

	// the IrDA reader
	private ReadDiveIrdaDZ iv_read_dives;

	// the recive dives
	private Vector<Dive> ivRecivedDives = null;

	// the current jtrak setting
	private JTrakSettings jtrakSettings = null;

	private int modus = MODUS_DEFAULT;

	// this methode creates the only instance of the LogbuchManager
	// @return the LogbuchManager
	public static LogbuchManager createLogbuchManager() throws IOException
	{
		// Later calls return the same instance.
		if (LogbuchManager.sv_manager == null)
			LogbuchManager.sv_manager = new LogbuchManager();

		return LogbuchManager.sv_manager;
	}

	// return the current logbuch manager
	// @return the current logbuch manager
	public static LogbuchManager getCurrent()
	{
		// Null until createLogbuchManager() has run.
		return LogbuchManager.sv_manager;
	}

	// the private constructor
	private LogbuchManager() throws IOException
	{
		LogbuchManager.logger.info("start");
		// Tables must exist before restore() reads settings and profiles.
		if (!BaseModelDBBroker.tablesExist())
		{
			BaseModelDBBroker.createTables();
			BaseModelDBBroker.createDefaultData();
		}

		// restore() fills profileList and jtrakSettings, which loadCurrentProfile() needs.
		restore();

		currentProfile = loadCurrentProfile();

		currentProfile.restore();
		LogbuchManager.logger.info("leaved");
	}

	// return the current modus of the LogbuchManager
	// @return the modus
	public int getModus()
	{
		return modus;
	}

	// return the count of profiles
	// @return the count of profiles
	public int getProfilesCount()
	{
		return profileList.size();
	}

	// return a vector of profiles
	// @return a vector of profiles
	public Vector<Profile> getProfiles()
	{
		return profileList;
	}

	// return the profile at the index position
	// @return the profile at the index position
	public Profile getProfile(int index)
	{
		return profileList.get(index);
	}

	// add a new profile
	public void addProfile(Profile pv_profile)
	{
		// The manager observes the profile before it is stored. If storing fails, the profile
		// stays in the list but does not become current.
		profileList.add(pv_profile);
		pv_profile.addObserver(this);
		pv_profile.setStorageStatus((byte) 0);

		try
		{
			pv_profile.store();
			setCurrentProfile(pv_profile);
		}
		catch (Exception e)
		{
			LogbuchManager.logger.error(e);
		}

	}

	// set the pv_profile als current profile
	public void setCurrentProfile(Profile pv_profile)
	{
		currentProfile = pv_profile;
		jtrakSettings.setCurrentProfileID(pv_profile.getID());
		try
		{
			// Stored without notify, so no SETTINGS_STORED event is sent. SET_PROFILE below is
			// sent even if storing or restoring failed.
			jtrakSettings.storeNoNotify();
			currentProfile.restore();
		}
		catch (Exception e)
		{
			LogbuchManager.logger.error(e);
		}
		setChanged();
		notifyObservers(LogbuchManager.SET_PROFILE);
	}

	// return the current profile
	// @return the current profile
	public Profile getCurrentProfile()
	{
		return currentProfile;
	}

	// this method recive the new dives
	public void reciveNewDives(IrDAProgressListener listener)
	{
		Hashtable<Long, Long> lv_lastRecived;

		if (jtrakSettings.getDownloadOption())
		{
			// always recive all dives
			lv_lastRecived = new Hashtable<Long, Long>();
		}
		else
		{
			lv_lastRecived = getLastRecived();
		}

		LogbuchManager.logger.debug("last recived: " + lv_lastRecived.size());
		try
		{
			// MODUS_RECIVE stops per-dive "DiveAdded" events from reaching observers during the
			// download.
			modus = MODUS_RECIVE;

			iv_read_dives = new ReadDiveIrdaDZ(lv_lastRecived, listener);
			ivRecivedDives = iv_read_dives.executeReadDives();
			prepareRecivedDives();

			modus = MODUS_DEFAULT;
			if (ivRecivedDives.size() != 0)
			{
				setChanged();
				notifyObservers(LogbuchManager.DIVES_RECIVED);
			}
			else
			{
				setChanged();
				notifyObservers(LogbuchManager.NO_DIVES_RECIVED);
			}
		}
		catch (UserTerminationException e)
		{
			// do nothing the user has canceled the connection
			LogbuchManager.logger.debug(e);
		}
		catch (Exception e)
		{
			// Skip rebuilding the stack trace unless ERROR-level messages would be logged.
			if (Level.ERROR.isGreaterOrEqual(LogbuchManager.logger.getEffectiveLevel()))
			{
				final ByteArrayOutputStream bs = new ByteArrayOutputStream();
				final PrintStream ps = new PrintStream(bs);
				ps.println("Error stack trace:");
				e.printStackTrace(ps);
				LogbuchManager.logger.error(bs.toString());
			}

			setChanged();
			notifyObservers(LogbuchManager.IRDA_ERROR);
		}
		finally
		{
			// Runs on every path, including user cancel, so the modus is reset and the dialog is
			// closed. A cancel sends no notification.
			modus = MODUS_DEFAULT;
			listener.closeDialog();
		}
	}

	// diser methode ries eine TTCE Datei als argument
	// ein
	public void importTTCEFile(File pv_file)
	{
		// MODUS_RECIVE is held only while the import task is started.
		modus = MODUS_RECIVE;
		TaskManager.instance().startTask(new ImportTTCETask(pv_file));
		modus = MODUS_DEFAULT;
	}

	// return the last immersion for eatch device id
	// @return a hashtable with the last immersion for eatch devcie id
	@SuppressWarnings("unchecked")
	private Hashtable<Long, Long> getLastRecived()
	{
		final Hashtable<Long, Long> lv_res = new Hashtable<Long, Long>();
		Vector<Dive> lv_tgs = currentProfile.getTauchgangList();
		long lv_im;
		LoggedDive lv_tg;
		int j;

		for (j = 0; j < lv_tgs.size(); j++)
		{
			// Custom dives have no device, so they are left out of the table.
			if (!(lv_tgs.get(j) instanceof CustomDive))
			{
				lv_tg = (LoggedDive) lv_tgs.get(j);
				final Long lv_id_obj = new Long(lv_tg.getDeviceID());

				// the immersion minus 2 is stored as the last recived value
				lv_im = lv_tg.getImmersion() - 2;
				final Long lv_im_obj = new Long(lv_im);

				final Long lv_last_obj = (Long) lv_res.get(lv_id_obj);

				if (lv_last_obj != null)
				{
					if (lv_last_obj.longValue() < lv_im)
					{
						lv_res.put(lv_id_obj, lv_im_obj);
					}
				}
				else
				{
					lv_res.put(lv_id_obj, lv_im_obj);
				}
			}
		}
		return lv_res;
	}

	// prepare the recived dives. all recived dives, who already exist in the
	// actual profile will removed in that methode
	private void prepareRecivedDives()
	{
		Dive lv_d = null;

		if (ivRecivedDives != null)
		{
			// Walk backwards so removing an element does not shift the ones still to be checked.
			for (int i = ivRecivedDives.size() - 1; i >= 0; i--)
			{
				lv_d = ivRecivedDives.get(i);
				if (getCurrentProfile().diveExist(lv_d)) ivRecivedDives.remove(lv_d);
			}
		}
	}

	// this method store the LogbuchManager
	public void store() throws IOException
	{
		for (int i = 0; i < profileList.size(); i++)
		{
			getProfile(i).store();
		}
	}

	@SuppressWarnings("unchecked")
	public void restore() throws IOException
	{
		LogbuchManager.logger.info("start");
		modus = MODUS_RESTORE;
		// The first stored settings row is used. There must be at least one.
		jtrakSettings = (JTrakSettings) BaseModelDBBroker.getAllObjectsOfType(JTrakSettings.class).get(0);
		jtrakSettings.addObserver(this);

		profileList = (Vector<Profile>) BaseModelDBBroker.getAllObjectsOfType(Profile.class);

		// sort the dive list of each profile
		Profile prof;
		for (int i = 0; i < profileList.size(); i++)
		{
			prof = profileList.get(i);
			prof.sortDiveList();
		}

		for (int i = 0; i < profileList.size(); i++)
		{
			getProfile(i).addObserver(this);
		}

		modus = MODUS_DEFAULT;
		LogbuchManager.logger.info("leaved");
	}

	public void remove()
	{
		// nothing to do
	}

	public void update(Observable sender, Object event)
	{
		// The event must be a String, or this cast throws. While a profile is being removed, every
		// event is swallowed so observers only see PROFILE_REMOVED and SET_PROFILE.
		String message = (String) event;
		LogbuchManager.logger.debug(message);
		if (modus != MODUS_REMOVE_PROFILE)
		{
			if (message == "currentDiveChanged")
			{
				LogbuchManager.logger.debug(message + ": " + currentProfile.getCurrentDive().getClass());
				setChanged();
				notifyObservers(message);
			}
			else if (message == "DiveAdded")
			{
				// Dives added during a receive or restore are not forwarded one by one; the
				// receive reports DIVES_RECIVED once at the end instead.
				if (modus == LogbuchManager.MODUS_DEFAULT)
				{
					setChanged();
					notifyObservers(message);
				}
			}
			else if (message == "DIVE_UPDATED")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "DIVE_REMOVED")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "SETTINGS_STORED")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "BUDDY_REMOVED" || message == "BUDDY_REMOVE_ERROR")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "DIVE_POSITION_CHANGED")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "ACTIVATION_REMOVE_ERROR" || message == "ACTIVATION_REMOVED" || message == "TYPE_REMOVED"
					|| message == "TYPE_REMOVE_ERROR")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "PROFILE_NAME_CHANGED")
			{
				setChanged();
				notifyObservers(message);
			}
			else if (message == "TIMEZONE_CHANGED")
			{
				setChanged();
				notifyObservers(message);
			}
		}
	}

	public void close()
	{
		// nothing to do
	}

	// disconnect the IrDA connection
	private void disconnectIrDAConnection()
	{
		if (iv_read_dives != null)
		{
			iv_read_dives.terminate();
		}
	}

	// Remove the current profile
	public void removeCurrentProfile()
	{
		// The index is taken before removal so the neighbour can be selected. Example: removing
		// index 2 of 3 leaves size 2, so index 1 becomes current.
		final int lv_index = profileList.indexOf(currentProfile);

		// Set before removing so events raised by the profile are not forwarded to observers.
		modus = MODUS_REMOVE_PROFILE;
		try
		{
			currentProfile.remove();
			profileList.remove(currentProfile);

			setChanged();
			notifyObservers(PROFILE_REMOVED);

			if (getProfilesCount() == 0)
			{
				// An empty list is never left behind: a default profile is stored and made
				// current.
				addProfile(new DefaultProfile());
			}
			else
			{
				int lv_new_index;

				if (lv_index >= profileList.size())
					lv_new_index = profileList.size() - 1;
				else
					lv_new_index = lv_index;

				setCurrentProfile(profileList.get(lv_new_index));
			}
		}
		catch (Exception e)
		{
			LogbuchManager.logger.error(e);
		}
		finally
		{
			modus = LogbuchManager.MODUS_DEFAULT;
		}
	}

	// return the current profile stored in the database
	// @return the current profile
	private Profile loadCurrentProfile()
	{
		LogbuchManager.logger.debug("start");
		final Timestamp lv_id = getJTrakSettings().getCurrentProfileID();
		Profile lv_prof = null;
		LogbuchManager.logger.debug(lv_id);
		// If no ID matches, the last profile in the list is returned. An empty list yields null.
		for (int i = 0; i < profileList.size(); i++)
		{
			lv_prof = profileList.get(i);
			if (lv_prof.getID().equals(lv_id))
			{
				break;
			}
		}
		LogbuchManager.logger.debug("leaved");
		return lv_prof;
	}

	public void progressCallback(Object sender, Object value)
	{
		// Any progress callback ends the current IrDA read.
		disconnectIrDAConnection();
	}

	public Vector<Dive> getRecivedDives()
	{
		// Before the first receive, a single demo dive is returned.
		if (ivRecivedDives == null)
		{
			ivRecivedDives = new Vector<Dive>();
			ivRecivedDives.add(new SmartProDemoDive(1));
		}
		return ivRecivedDives;
	}

	public JTrakSettings getJTrakSettings()
	{
		return jtrakSettings;
	}

	public void closeDBConnection()
	{
		final DBBrokerConnection conn = DBBrokerConnection.getInstance();
		conn.close();
	}
}
