package de.dalsavik.jtrak.model;

import java.io.IOException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Hier unsere eigenen, galobalen Optionen.
 */
public class JTrakSettings extends BaseModel
{

    static Logger logger = Logger.getLogger(JTrakSettings.class);

    public final static String SETTINGS_STORED = "SETTINGS_STORED";

    /**
     * Values for download_option. The field starts false, which is DOWNLOAD_NEW, until set.
     */
    public static final boolean DOWNLOAD_ALL = true;
    public static final boolean DOWNLOAD_NEW = false;

    /**
     * Unit selectors are raw bytes with no range check here. Each is 0 until set.
     */
    private byte unit_length;
    private byte unit_pressure;
    private byte unit_volume;
    private byte unit_weight;
    private byte unit_temperature;

    private boolean download_option;
    /**
     * Null until a profile ID is set.
     */
    private Timestamp current_profile_id;

    public JTrakSettings()
    {
    }


    
    

    public byte getUnitLength()
    {
        return unit_length;
    }


    public byte getUnitPressure()
    {
        return unit_pressure;
    }


    public byte getUnitVolume()
    {
        return unit_volume;
    }


    public byte getUnitWeight()
    {
        return unit_weight;
    }


    public byte getUnitTemperature()
    {
        return unit_temperature;
    }

    

    
    

    public void setUnitLength(final byte pv_byte)
    {
        unit_length = pv_byte;
    }


    public void setUnitPressure(final byte pv_byte)
    {
        unit_pressure = pv_byte;
    }


    public void setUnitVolume(final byte pv_byte)
    {
        unit_volume = pv_byte;
    }


    public void setUnitWeight(final byte pv_byte)
    {
        unit_weight = pv_byte;
    }


    public void setUnitTemperature(final byte pv_byte)
    {
        unit_temperature = pv_byte;
    }


    /**
     * @param pv_b true Nutzer möchte die gesamte Hanbücherliste laden, ansonsten false
     */
    public void setDownloadOption(final boolean pv_b)
    {
        download_option = pv_b;
    }


    /**
     * @return Download-Option, true= nutzer möchte die gesamte Hanbücherliste laden, ansonsten false
     */
    public boolean getDownloadOption()
    {
        return download_option;
    }


    public void setCurrentProfileID(final Timestamp pv_id)
    {
        current_profile_id = pv_id;
    }


    public Timestamp getCurrentProfileID()
    {
        return current_profile_id;
    }


    /**
     * Speichert Programmstatus, aber dabei wird auch eine Notification abgefeuert um die Control in 
     * GUI benzuachrichtigen.
     * 
     * @see de.dalsavik.jtrak.model.BaseModel#store()
     */
    public void store()
    {
        // Order matters: persist, mark stored, then notify. Observers get SETTINGS_STORED only
        // after isStored() is true. setChanged is required, or notifyObservers sends nothing.
        super.store();
        setStored(true);

        // GUI benachrichtigen
        this.setChanged();
        this.notifyObservers(SETTINGS_STORED);

    }

    
    
    /**
     * Speichert Programmstatus, ohne eine Notification abzufeuern.
     * 
     * @see de.dalsavik.jtrak.model.BaseModel#store()
     */
    public void storeNoNotify() throws IOException
    {
        // Same persistence as store(), but the changed flag is not touched and observers are not
        // told.
        super.store();
        setStored(true);
    }    
}
