/*
 * Extends SmartTecDive with a compass trend plus apnea and heart-rate data. Those values live in
 * an Apnea object and a HeartBeat object that most methods here only forward to. Several overrides
 * read flags from bit masks: apnea mode from diveSettings, gauge mode from the dive settings, and
 * the stop-timer key from the per-sample alarm byte. Apnea stays off when the dive time, times 60,
 * exceeds the logged length. hasHeartBeat always returns true, so callers also check
 * getHeartLength before indexing the heart trend.
 */
package de.dalsavik.jtrak.dc.galileo_sol;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.base.HeartBeat;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;

public class GalileoDive extends SmartTecDive implements ApneaInterface
{
    /**
     * Starts empty. The setter stores the given array reference as is.
     */
    protected int[] compass_trend = new int[0];
    protected Apnea apnea = new Apnea();
    protected HeartBeat heartbeat = new HeartBeat();
    
    // Im dive konstrukter muss Importoption gesetzt sein
    public GalileoDive(byte pv_import_option) 
    {
        super(pv_import_option);
        // Fixed device type code for this dive class, applied after the superclass constructor has
        // taken the import option.
        setDeviceType((byte) 17);
    }
    
    public void setHeartTrend(int[] data)
    {
        heartbeat.setHeartTrend(data);
    }
    
    public int getHeartLength()
    {
        return heartbeat.getHeartLength();
    }
    
    public int[] getCompassTrend()
    {
        return compass_trend;
    }

    public void setCompassTrend(int[] compassTrend)
    {
        this.compass_trend = compassTrend;
    }
    
    /*
    * Apnea
    */   
    
    /**
     * Wrapper for object
     */
    public void setApnea()
    {
        // Derives the apnea flag from bit value 16 of diveSettings, so diveSettings must already
        // be filled before this is called.
        apnea.setApnea((diveSettings & 16) != 0);
    }
    /**
     * Wrapper for object
     */
    @Override
    public boolean isApneaOn()
    {
        boolean ret = apnea.isApneaOn();
        if (ret)
        {
            // The flag counts only if the dive time multiplied by 60 does not exceed getLength().
            // For example, a dive time of 2 against a length of 150 gives 120 ≤ 150, so apnea is
            // on; a length of 100 turns it off.
            ret = (getDiveTime() * 60) <= getLength();
        }
        return ret;
    }
    
    @Override
    public boolean hasHeartBeat()
    {
        // Unconditionally true, whether or not any heart trend was set.
        return true;
    }
    
    public int[] getHeartTrend()
    {
        return heartbeat.getHeartTrend();
    }

    /**
     * Wrapper for object
     */
    public void setMaxDescentSpeed(int maxDS)
    {
        apnea.setMaxDescentSpeed(maxDS);
    }
    /**
     * Wrapper for object
    */
    public int getMaxDescentSpeed()
    {
        return apnea.getMaxDescentSpeed();
    }
    /**
     * Wrapper for object
     */
    public void setMaxAscentSpeed(int maxAS)
    {
        apnea.setMaxAscentSpeed(maxAS);
    }
    /**
     * Wrapper for object
    */
    public int getMaxAscentSpeed()
    {
        return apnea.getMaxAscentSpeed();
    }
    
    /**
     * Wrapper for object
    */
    public int getLongestImmersion()
    {
        return apnea.getLongestImmersion();
    }
    /**
     * Wrapper for object
    */
    public void setLongestImmersion(int longImmersion)
    {
        apnea.setLongestImmersion(longImmersion);
    }
    /**
     * Wrapper for object
    */
    public int getNumberOfImmersions()
    {
        return apnea.getNumberOfImmersions();
    }
    /**
     * Wrapper for object
    */
    public void setNumberOfImmersions(int numberImmersions)
    {
        apnea.setNumberOfImmersions(numberImmersions);
    }
    /**
     * Wrapper for object
     */
    public short getWaterDensity()
    {
        return apnea.getWaterDensity();
    }
    /**
     * Wrapper for object
     */
    public void setWaterDensity(short density)
    {
        apnea.setWaterDensity(density);
    }
    /**
     * Wrapper for object
     */
    public int getDepthLimit()
    {
        return apnea.getDepthLimit();
    }
    /**
     * Wrapper for object
     */
    public void setDepthLimit(int limit)
    {
        apnea.setDepthLimit(limit);
    }
    /**
     * Wrapper for object
     */
    public int getSurfaceInterval()
    {
        return apnea.getSurfaceInterval();
    }
    /**
     * Wrapper for object
     */
    public void setSurfaceInterval(int surfaceInterval)
    {
        apnea.setSurfaceInterval(surfaceInterval);
    }
    /**
     * Wrapper for object
     */
    public void setAvgHeartRate(int avgHR)
    {
        heartbeat.setAvgHeartRate(avgHR);
    }
    /**
     * Wrapper for object
     */
    public int getAvgHeartRate()
    {
        return heartbeat.getAvgHeartRate();
    }
    /**
     * Wrapper for object
     */
    public void setMaxHeartRate(int maxHR)
    {
        heartbeat.setMaxHeartRate(maxHR);
    }
    /**
     * Wrapper for object
     */
    public int getMaxHeartRate()
    {
        return heartbeat.getMaxHeartRate();
    }
    /**
     * Wrapper for object
     */
    public void setMinHeartRate(int minHR)
    {
        heartbeat.setMinHeartRate(minHR);
    }
    /**
     * Wrapper for object
     */
    public int getMinHeartRate()
    {
        return heartbeat.getMinHeartRate();
    }
    
    @Override
    public boolean isGaugeDive()
    {
        // Gauge mode is the bit with value 4096 of the dive settings.
        if ((getDiveSettings() & 4096) == 0)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean getStopTimerKey(int pvPos)
    {
        // Reads the alarm byte for the given sample; bit value 8 is the stop-timer key. An index
        // outside the array throws.
        byte lvAll = getAllarmsAttentions()[pvPos];
        if ((lvAll & 8) == 0)
        {
            return false;
        }
        return true;
    }

    
}
