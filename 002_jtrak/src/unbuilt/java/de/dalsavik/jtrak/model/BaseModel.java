package de.dalsavik.jtrak.model;

import de.dalsavik.jtrak.persistence.dz.BaseModelDBBroker;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Basismodelklasse, die als minimale Merkmale einen Parent und einen
 * Stored-Status zur Verfügung stellt.
 * 
 * @see de.dalsavik.jtrak.model.StorageModel
 */
public class BaseModel extends Observable implements Observer, StorageModel
{
    private BaseModel parent = null;

    private Timestamp ID = null;

    private boolean stored = false;

    private boolean restored = false;

    /**
     * Starts at 0, which is BASEMODEL_STATUS_NEW.
     */
    private byte storageStatus = 0;

    private static Logger logger = Logger.getLogger(BaseModel.class);
    
    public final static byte BASEMODEL_STATUS_NEW = 0;
    public final static byte BASEMODEL_STATUS_CLEAN = 1;
    public final static byte BASEMODEL_STATUS_DIRTY = 2;
    public final static byte BASEMODEL_STATUS_DELETED = 3;
    
    /**
     * Shared by all instances. Holds the millisecond used for the most recent generated ID.
     */
    private static long lastSnap= System.currentTimeMillis();

    /**
     * Zur vereinheitlichung des Zugriffs als Protected deklariert.
     */
    protected BaseModel()
    {
        // The ID is the creation time in ms. If the clock has not moved past the previous
        // ID, the previous ID plus one is used. Example: two objects built at 1000 get 1000 and 1001.
        long snap;
        synchronized (BaseModel.class)
        {
        snap= System.currentTimeMillis();
        
        // Zeitstempel für Storageraum auf eindeutigkeit prüfen
        if (snap <= lastSnap)
        {
            snap = lastSnap + 1;
        }
        
        // letzten Zeitstempel merken
        lastSnap= snap;  

        }

        ID = new Timestamp(snap);
        
        // sicherheitshalber Thread aussetzen
        try
        {
            // Each construction takes at least 1 ms, so the next one normally sees a later clock.
            Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
            // The interrupt is only logged. Thread.sleep has cleared the interrupt flag, and
            // construction carries on.
            logger.error(e.getMessage());
        }
    }


    /**
     * @see de.dalsavik.jtrak.model.StorageStatus
     * @param pv_byte Statuskonstante von Abgleichsfähigen Modelobjekten
     */
    public void setStorageStatus(final byte pv_byte)
    {
        // CLEAN marks the object stored and clears the changed flag. Every other status sets the
        // changed flag. Nothing notifies observers here.
        if (pv_byte == BASEMODEL_STATUS_CLEAN)
        {
            setStored(true);
            clearChanged();
        }
        else
        {
            setChanged();
        }
        storageStatus = pv_byte;
    }

    /**
     * @see de.dalsavik.jtrak.model.StorageStatus
     * @return Zurückgeben wird eine Statuskonstante von Abgleichsfähigen Modelobjekten
     */
    public byte getStorageStatus()
    {
        return storageStatus;
    }

    /**
     * Dient als Referenz zum Parent-Objekt, hier wird gleich das Parentobjekt als Observer eingeklinkt.
     * 
     * @param pv_parent
     */
    public void setParent(final BaseModel pv_parent)
    {
        parent = pv_parent;
        // The parent becomes an observer of this object. Observable.addObserver rejects null with
        // NullPointerException.
        addObserver(parent);
    }

    /**
     * Einmalige Schnittstelle zum Parent-Objekt.
     * 
     * @param pv_obj
     */
    public void notifyParent(final Object pv_obj)
    {
        // Calls the parent's update directly, bypassing the changed flag and other observers.
        // Requires a parent to be set.
        parent.update(this, pv_obj);
    }


    /**
     * @return Parent Objekt bzw. null wenn Basismodel sich als Root deklariert
     */
    public BaseModel getParent()
    {
        return parent;
    }


    /**
     * BaseModel selbst fühlt sich erstmal als Root.
     * 
     * @return true ist Root bzw. false
     */
    public boolean isRoot()
    {
        if (parent == null)
        {
            return true;
        }
        return false;
    }


    public Timestamp getID()
    {
        return ID;
    }


    public void setID(final Timestamp pv_id)
    {
        // Overrides the generated timestamp ID.
        ID = pv_id;
    }


    /**
     * @return true liegt dann vor, wenn BaseModel selbst bereits im Store liegt
     */
    public boolean isStored()
    {
        return stored;
    }


    /**
     * @param pv_stored true liegt dann vor, wenn BaseModel selbst bereits im Store liegt
     */
    public void setStored(final boolean pv_stored)
    {
        stored = pv_stored;
    }


    /**
     * @return true liegt dann vor, wenn BaseModel selbst bereits einen Restore hinter sich hat
     */
    public boolean isRestored()
    {
        return restored;
    }


    /**
     * @param pv_restored true liegt dann vor, wenn BaseModel selbst bereits einen Restore hinter sich hat
     */
    public void setRestored(final boolean pv_restored)
    {
        restored = pv_restored;
    }


    /**
     * Behandelt Events; BaseModel selbst reagiert auf keine.
     * 
     * @param pv_o
     * @param pv_arg
     */
    public void update(final Observable pv_o, final Object pv_arg)
    {
    }


    /**
     * @see de.dalsavik.jtrak.model.StorageModel#store()
     */
    public void store()
    {
        // Only delegates to the broker. The stored flag is not set here.
        BaseModelDBBroker.saveBaseObject(this);
    }


    /**
     * @see de.dalsavik.jtrak.model.StorageModel#restore()
     */
    public void restore() throws IOException
    {
    }


    /**
     * @see de.dalsavik.jtrak.model.StorageModel#remove()
     */
    public void remove() throws IOException
    {
        BaseModelDBBroker.removeBaseObject(this);
    }

}
