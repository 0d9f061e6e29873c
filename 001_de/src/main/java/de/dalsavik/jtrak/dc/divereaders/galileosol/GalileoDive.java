/*
 * Holds one Galileo dive on top of SmartTecDive, with device type 17. Apnea values go to an Apnea
 * object and heart values go to a HeartBeat object; most methods here only pass calls through to
 * one of these two. The apnea flag comes from bit 0x10 of the inherited diveSettings field.
 * setApnea must therefore run after the dive settings are loaded, and isApneaOn also checks that
 * dive time against the profile length. Gauge mode and stop-timer state are read from bits of the
 * settings and of the alarm bytes.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.base.HeartBeat;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;

@Deprecated
public class GalileoDive extends SmartTecDive implements ApneaInterface  {
    /**
     * Starts as an empty array, not null, so callers can take its length before setCompassTrend is
     * called.
     */
    protected int[] compass_trend = new int[0];

    /**
     * Both helpers are created with the object and never replaced, so the delegating getters and
     * setters never meet a null helper.
     */
    protected Apnea apnea    = new Apnea();
    protected HeartBeat heartbeat= new HeartBeat();


    public GalileoDive(byte pvImportOption) {
        super(pvImportOption);
        this.setDeviceType((byte) 17);
    }


    public void setHeartTrend(int[] hr) { this.heartbeat.setHeartTrend(hr); }
    public int getHeartLength() { return this.heartbeat.getHeartLength(); }

    public int[] getCompassTrend() {
        return compass_trend;
    }
    public void setCompassTrend(int[] compassT) {
        this.compass_trend = compassT;
    }

    @Override
    public void setApnea() {
        // bit 0x10 of the dive settings marks apnea mode
        if ((this.diveSettings & 0x10L)!=0)
            this.apnea.setApnea(true);
        else
            this.apnea.setApnea(false);
    }

    @Override
    public boolean isApneaOn() {
         boolean ret = this.apnea.isApneaOn();
         if (ret) {
             // A set apnea flag only counts when getDiveTime() times 60 is not more than
             // getLength(); for example, a dive time of 3 gives 180, so a length of 150 reports
             // false.
             ret = (getDiveTime() * 60) <= getLength();
         }
         return ret;
    }

    @Override
    public boolean hasHeartBeat() {
        // Always returns true, whatever the heart trend holds.
        return true;
    }

    public int[] getHeartTrend() {
        return this.heartbeat.getHeartTrend();
    }
    @Override
    public void setMaxDescentSpeed(int maxDS) { this.apnea.setMaxDescentSpeed(maxDS); }
    @Override
    public int getMaxDescentSpeed() { return apnea.getMaxDescentSpeed(); }

    @Override
    public void setMaxAscentSpeed(int maxAS) { this.apnea.setMaxAscentSpeed(maxAS); }
    @Override
    public int getMaxAscentSpeed() { return apnea.getMaxAscentSpeed(); }

    @Override
    public int getLongestImmersion() { return apnea.getLongestImmersion(); }
    @Override
    public void setLongestImmersion(int longImmersion) { apnea.setLongestImmersion(longImmersion);  }
    @Override
    public int getNumberOfImmersions() { return apnea.getNumberOfImmersions(); }
    @Override
    public void setNumberOfImmersions(int numberImmersions) { apnea.setNumberOfImmersions(numberImmersions); }
    @Override
    public short getWaterDensity() { return apnea.getWaterDensity(); }
    @Override
    public void setWaterDensity(short density) { apnea.setWaterDensity(density); }
    @Override
    public int getDepthLimit() { return apnea.getDepthLimit(); }
    @Override
    public void setDepthLimit(int limit) { apnea.setDepthLimit(limit); }
    @Override
    public int getSurfaceInterval() { return apnea.getSurfaceInterval(); }
    @Override
    public void setSurfaceInterval(int surfaceInterval) { apnea.setSurfaceInterval(surfaceInterval);  }
    public void setAvgHeartRate(int avgHR) { this.heartbeat.setAvgHeartRate(avgHR);   }
    public int getAvgHeartRate()           { return this.heartbeat.getAvgHeartRate(); }
    public void setMaxHeartRate(int maxHR) { this.heartbeat.setMaxHeartRate(maxHR);   }
    public int getMaxHeartRate () {return this.heartbeat.getMaxHeartRate();   }
    public void setMinHeartRate(int minHR) {this.heartbeat.setMinHeartRate(minHR);   }
    public int getMinHeartRate() {return  this.heartbeat.getMinHeartRate();   }

    @Override
    public boolean isGaugeDive() {
        // bit 0x1000 of the dive settings marks gauge mode
        if ((getDiveSettings() & 0x1000L) == 0)
            return false;
        return true;
    }

    @Override
    public boolean getStopTimerKey(int pvPos) {
        // pvPos must be a valid index into getAllarmsAttentions(); the stop-timer key is bit 0x08
        // of that byte.
        byte lvAll = getAllarmsAttentions()[pvPos];
        if ((lvAll & 8) == 0)
           return false;
       return true;
    }
}
