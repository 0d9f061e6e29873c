package de.dalsavik.jtrak.model;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Der BaseModel ist die Basisklasse, die alle notwendigen
 * Methoden kapselt
 *
 */
public class BaseModel extends Observable  implements Observer, StorageModel {

	/** Parent of actual instance */
	private BaseModel parent = null;
	
	/** ID of model */
	private Timestamp ID = null;

	/** storage status */
	private boolean stored = false;

	/** storage status */
	private boolean restored= false;

	/**
	 * Starts at 0, which equals BASEMODEL_STATUS_NEW.
	 */
	private byte storageStatus = 0;

	/** Log4J Logger*/
	private static Logger logger = Logger.getLogger(BaseModel.class);

	/* Storage Status */
    public final static byte BASEMODEL_STATUS_NEW     = 0;
    
    public final static byte BASEMODEL_STATUS_CLEAN   = 1;
    
    public final static byte BASEMODEL_STATUS_DIRTY   = 2;
    
    public final static byte BASEMODEL_STATUS_DELETED = 3;

	/** Snap for model ID */
	private static long lastSnap = System.currentTimeMillis();

	/**
	 * Constructor of BaseModel
	 */
	protected BaseModel() {
		// Timestamp is used as model ID
		long snap;
		synchronized (BaseModel.class) {
			snap = System.currentTimeMillis();
			if (snap <= lastSnap) {
				// Keeps consecutive IDs distinct: two constructions in millisecond 1000 get IDs 1000
				// and 1001.
				snap = lastSnap + 1;
			}
			// Remembered so the next constructor can compare against it.
			lastSnap = snap;
		}
		ID = new Timestamp(snap);
		try {
			// Makes each construction last at least 1 ms so the clock moves past this ID. Catching
			// the interrupt clears the thread's interrupt flag.
			Thread.sleep(1L);
		}  catch (InterruptedException ie) {
			logger.error(ie.getMessage());
		}
	}
	
	/**
	 * Sets the storage status
	 */
	public void setStorageStatus(byte pv_status) {
        // CLEAN clears Observable's changed flag, so notifyObservers() reaches nobody. Any other
        // byte sets the flag so the next notifyObservers() reaches observers such as the parent.
        // The value is not range-checked.
        if (pv_status == BASEMODEL_STATUS_CLEAN) {
            // Only CLEAN touches stored; other statuses leave it as it was.
            setStored(true);
            clearChanged();  // baseclass deactivate observer notification
        } else {
            setChanged(); // baseclass activate Observer notification
        }

        storageStatus = pv_status;
    }

    /**
     * Returns the internal storage status of this instance
     */
    public byte getStorageStatus() {
        return storageStatus;
    }
	
	/**
	 * Sets the parent and registers it as observer of this instance.
	 */
	public void setParent(BaseModel pv_parent) {
		parent = pv_parent;
		// The parent is notified through Observable. A repeated add of the same parent is ignored,
		// and null throws NullPointerException.
		addObserver(pv_parent);
	}
	
	/**
	 * Passes the given argument directly to the parent's update.
	 */
	public void notifyParent(Object arg) {
		// Calls update() directly and ignores the changed flag. It throws NullPointerException on
		// a root instance.
		parent.update(this, arg);
	}
	
	/**
	 * Returns the parent instance.
	 * 
	 * @return BaseModel, <code>null</code> if the instance has no parent
	 */
	public BaseModel getParent() {
		return parent;
	}
	
	/**
	 * Indicates if this instance is the root of the model tree.
	 * 
	 * @return <code>true</code> if this is the root,
	 * otherwise <code>false</code>.
	 */
	public boolean isRoot() {
		// A model is the root exactly when it has no parent.
		if (parent == null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the ID for this instance.
	 * 
	 * @return Timestamp the local timestamp of this instance
	 */
	public Timestamp getID() {
		return ID;
	}

	/**
	 * Correct the internal ID.
	 * Needed if the ID will be read from RDBMS.
	 */
	public void setID(final Timestamp pv_id) {
		// Replaces the generated ID without touching lastSnap, so later generated IDs may coincide
		// with one set here.
		ID = pv_id;
	}


	/**
	 * Indicates if this model is stored in the RDBMS.
	 * Note: The RDBMS extracts the internal ID so it is difficult to
	 * build links between models and strugured data.
	 * 
	 * @return <code>true</code> if this Model was stored in the RDBMS
	 */
	public boolean isStored() {
		return stored;
	}
	
	/**
	 * Modify stored status.
	 * Use this method to reset dirty state.
	 * 
	 * @param pv_stored new stored state
	 */
	public void setStored(final boolean pv_stored) {
		stored = pv_stored;
	}
	
	/**
	 * Indicates if this model is restored from the RDBMS.
	 * Note: The RDBMS extracts the internal ID so it is difficult to
	 * build links between models and strugured data.
	 * 
	 * @return <code>true</code> if this Model was restored from the RDBMS
	 */
	public boolean isRestored() {
		return restored;
	}
	
	/**
	 * Alters the restored state
	 * @param pv_restored new restored state
	 */
	public void setRestored(final boolean pv_restored) {
		 restored = pv_restored;
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
	}

	/* (non-Javadoc)
	 * @see de.dalsavik.jtrak.model.StorageModel#store()
	 */
	@Override
	public void store() {
	}

	/* (non-Javadoc)
	 * @see de.dalsavik.jtrak.model.StorageModel#restore()
	 */
	@Override
	public void restore() throws IOException {
	}

	/* (non-Javadoc)
	 * @see de.dalsavik.jtrak.model.StorageModel#remove()
	 */
	@Override
	public void remove() throws IOException {
	}
}
