/*
 * Single shared coordinator between callers and the dive computer link: each read or write request
 * starts a one-shot Timer whose background thread calls the matching IRDA reader or writer, stores
 * any result in a field, then cancels its timer. Callers poll getReceivedDives or
 * getLoadedSettings, which return null or the previous result until a task finishes. The manager
 * observes the IRDA objects, but update forwards only IrdaDiveReader messages to its own
 * observers. Saving and file import run synchronously through Persistor and TTCEImporter.
 */
package de.dalsavik.jtrak.model;

import de.dalsavik.jtrak.irda.IrdaDiveReader;
import de.dalsavik.jtrak.irda.IrdaSettingsReader;
import de.dalsavik.jtrak.irda.IrdaSettingsWriter;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEImporter;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.hibernate.MappingException;

public class LogbookManager extends Observable implements Observer
{
    private static LogbookManager logbookManager = null;

    /**
     * volatile so a list written by a timer thread is seen by another thread reading it through
     * the getter.
     */
    private volatile Vector<Dive> receivedDives = null;
    
    private volatile SmartSettings loadedSettings = null;

    /**
     * Not volatile: it is assigned on the calling thread in writeSettingsToDC, not by the timer
     * task.
     */
    private SmartSettings writtenSettings = null;

    private LogbookManager()
    {
    }

    public static LogbookManager getInstance()
    {
        if (logbookManager == null)
        {
            logbookManager = new LogbookManager();
        }
        return logbookManager;
    }
    
    
    public void readDivesFromDC()
    {
        final IrdaDiveReader irdaReader = IrdaDiveReader.getInstance();
        // Registered before the task starts, so messages sent during the read reach update and are
        // forwarded.
        irdaReader.addObserver(this);

        // Each request gets its own Timer and thread; cancelling it in finally lets that thread
        // end after the single run, even when the read throws.
        final Timer utilTimer = new Timer();
        final TimerTask timerTask= new TimerTask()
        {

            @Override
            public void run()
            {
                try
                {
                    // If the read throws, the stack trace is printed and receivedDives keeps its
                    // prior value.
                    setReceivedDives(irdaReader.readDivesFromDC());
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    utilTimer.cancel();
                }
            }
        };
        utilTimer.schedule(timerTask, 0);

    }
    

    public void readSettingsFromDC()
    {
        final IrdaSettingsReader irdaSettings = IrdaSettingsReader.getInstance();
        // update ignores notifications from the settings reader, so only the stored result reaches
        // callers.
        irdaSettings.addObserver(this);
        final Timer utilTimer = new Timer();
        
        final TimerTask timerTask= new TimerTask()
        {

            @Override
            public void run()
            {
                try
                {
                    setLoadedSettings(irdaSettings.readSettingsFromDC());
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    utilTimer.cancel();
                }
            }
        };
        utilTimer.schedule(timerTask, 0);
        
    }

    
    public void writeSettingsToDC(final SmartSettings pv_settings)
    {
        final IrdaSettingsWriter irdaWriter= IrdaSettingsWriter.getInstance();
        irdaWriter.addObserver(this);
        
        // Stored before scheduling, so getWrittenSettings returns the settings last requested.
        // The task writes pv_settings as given.
        writtenSettings= pv_settings;
        final Timer utilTimer = new Timer();
        
        final TimerTask timerTask= new TimerTask()
        {

            @Override
            public void run()
            {
                try
                {
                    irdaWriter.writeSettingsToDC(pv_settings);
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    utilTimer.cancel();
                }
            }
        };
        utilTimer.schedule(timerTask, 0);
        
    }
    
    
    
    /**
     * Runs on the caller's thread, unlike the IRDA operations, and Persistor exceptions propagate
     * to the caller.
     */
    public void saveObject(final Object pv_object) throws MappingException, IOException
    {
        final Persistor persistor= Persistor.getInstance();
        persistor.persistObject(pv_object);
    }
    
    
    public Vector<de.dalsavik.jtrak.dc.base.Dive> importFromFile(final File ivFile) throws Exception
    {
        final TTCEImporter importer= TTCEImporter.getInstance();
        final Vector<de.dalsavik.jtrak.dc.base.Dive> dives= importer.importFile(ivFile);
        return dives;
    }

    
    public void update(final Observable o, final Object arg)
    {
        if (o instanceof IrdaDiveReader)
        {
            // Arguments from IrdaDiveReader must be Message objects or the cast fails; every
            // message ID takes the default branch and is passed on.
            final Message msg = (Message) arg;

            switch (msg.getMessageID())
            {
            default:
                sendMessage(msg);
            }
        }
    }


    public SmartSettings getWrittenSettings()
    {
        return writtenSettings;
    }


    public void setWrittenSettings(SmartSettings writtenSettings)
    {
        this.writtenSettings = writtenSettings;
    }

    
    
    private void setReceivedDives(final Vector<Dive> receivedDives)
    {
        this.receivedDives= receivedDives;
    }

    
    public Vector<Dive> getReceivedDives()
    {
        return receivedDives;
    }

    
    public SmartSettings getLoadedSettings()
    {
        return loadedSettings;
    }

    
    private void setLoadedSettings(final SmartSettings loadedSettings)
    {
        this.loadedSettings= loadedSettings;
    }

    private void sendMessage(final Message msg)
    {
        // notifyObservers does nothing unless the changed flag is set; it clears the flag itself,
        // so clearChanged only repeats that.
        setChanged();
        notifyObservers(msg);
        clearChanged();
    }



}
