package de.dalsavik.jtrak.dc.curie;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.base.HeartBeat;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;

/**
 * SmartTec dive extended with compass, heart rate and apnea data. The Apnea and HeartBeat holders
 * store these values, and this class only delegates to them.
 */
public class CurieDive extends SmartTecDive implements ApneaInterface {
    /**
     * The compass data
     */
    protected int[] compass_trend = {};
    /**
     * The apnea data of the dive
     */
    protected Apnea apnea = new Apnea();
    /**
     * The measured heartbeat
     */
    protected HeartBeat heartbeat = new HeartBeat();

    public CurieDive(byte pv_import_option) {
        super(pv_import_option);
        // Set after the super constructor, so it replaces any device type set there.
        this.setDeviceType((byte) 0x11);
    }

    /**
     * Sets the heartTrend attribute of the Dive object
     */
    public void setHeartTrend(int[] data) {
        this.heartbeat.setHeartTrend(data);
    }

    public int getHeartLength() {
        return this.heartbeat.getHeartLength();
    }

    public int[] getCompassTrend() {
        return this.compass_trend;
    }

    public void setCompassTrend(int[] compassTrend) {
        // The array is kept as given, not copied.
        this.compass_trend = compassTrend;
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setApnea
     */
    @Override
    public void setApnea() {
        // Bit 0x10 of the dive settings turns apnea on, so the settings must be loaded before this
        // call.
        this.apnea.setApnea((this.diveSettings & 0x10) != 0);
    }
    /**
     * @see de.dalsavik.jtrak.dc.base.Dive#isApneaOn()
     * 
     * Apnea only applies if the trend holds at least one sample
     * per second of the dive time in minutes.
     */
	@Override
	public boolean isApneaOn() {
		boolean ret = this.apnea.isApneaOn();
		if(ret){
			// With apnea, getEndTimePosition uses dive time × 60. A 3-minute dive therefore needs
			// at least 180 samples; with fewer, the dive is treated as non-apnea and the × 15
			// positions apply.
			ret = this.getDiveTime()*60 <= this.getLength();
		}
		return ret;
	}

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#hasHeartBeat()
     */
    @Override
    public boolean hasHeartBeat() {
        // Always true for this type, whether or not a heart trend was set.
        return true;
    }

    /**
     * Gets the heartTrend attribute of the Dive object
     *
     * @return The heart trend
     */
    public int[] getHeartTrend() {
        return this.heartbeat.getHeartTrend();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setMaxDescentSpeed
     */
    @Override
    public void setMaxDescentSpeed(int maxDS) {
        this.apnea.setMaxDescentSpeed(maxDS);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getMaxDescentSpeed
     */
    @Override
    public int getMaxDescentSpeed() {
        return this.apnea.getMaxDescentSpeed();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setMaxAscentSpeed
     */
    @Override
    public void setMaxAscentSpeed(int maxAS) {
        this.apnea.setMaxAscentSpeed(maxAS);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getMaxAscentSpeed
     */
    @Override
    public int getMaxAscentSpeed() {
        return this.apnea.getMaxAscentSpeed();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getLongestImmersion
     */
    @Override
    public int getLongestImmersion() {
        return this.apnea.getLongestImmersion();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setLongestImmersion
     */
    @Override
    public void setLongestImmersion(int longImmersion) {
        this.apnea.setLongestImmersion(longImmersion);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getNumberOfImmersions
     */
    @Override
    public int getNumberOfImmersions() {
        return this.apnea.getNumberOfImmersions();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setNumberOfImmersions
     */
    @Override
    public void setNumberOfImmersions(int numberImmersions) {
        this.apnea.setNumberOfImmersions(numberImmersions);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getWaterDensity
     */
    @Override
    public short getWaterDensity() {
        return this.apnea.getWaterDensity();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setWaterDensity
     */
    @Override
    public void setWaterDensity(short density) {
        this.apnea.setWaterDensity(density);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getDepthLimit
     */
    @Override
    public int getDepthLimit() {
        return this.apnea.getDepthLimit();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setDepthLimit
     */
    @Override
    public void setDepthLimit(int limit) {
        this.apnea.setDepthLimit(limit);
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#getSurfaceInterval
     */
    @Override
    public int getSurfaceInterval() {
        return this.apnea.getSurfaceInterval();
    }

    /**
     * @see de.dalsavik.jtrak.dc.base.ApneaInterface#setSurfaceInterval
     */
    @Override
    public void setSurfaceInterval(int surfaceInterval) {
        this.apnea.setSurfaceInterval(surfaceInterval);
    }

    public void setAvgHeartRate(int avgHR) {
        this.heartbeat.setAvgHeartRate(avgHR);
    }

    public int getAvgHeartRate() {
        return this.heartbeat.getAvgHeartRate();
    }

    public void setMaxHeartRate(int maxHR) {
        this.heartbeat.setMaxHeartRate(maxHR);
    }

    public int getMaxHeartRate() {
        return this.heartbeat.getMaxHeartRate();
    }

    public void setMinHeartRate(int minHR) {
        this.heartbeat.setMinHeartRate(minHR);
    }

    public int getMinHeartRate() {
        return this.heartbeat.getMinHeartRate();
    }
    /** 
     * @return
     *         ret is true if the dive has a gauge mode.
     */
    @Override
    public boolean isGaugeDive() {
        // Bit 0x1000 of the dive settings marks gauge mode.
        if ((this.getDiveSettings() & 0x1000) == 0) {
            return false;
        } else {
            return true;
        }
    }
	/**
	 * Checks the timer stop key flag in the alarms at the given position.
	 */
	@Override
	public boolean getStopTimerKey(int pvPos) {
		// No bounds check: a position outside the alarms array throws
		// ArrayIndexOutOfBoundsException. Bit 0x08 is the timer stop key.
		byte lvAll = this.getAllarmsAttentions()[pvPos];
		if ((lvAll & 0x08) == 0) {
			return false;
		} else {
			return true;
		}
	}    
}
