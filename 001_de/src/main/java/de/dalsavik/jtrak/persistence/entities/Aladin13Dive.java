/*
 * Holds the values of one Aladin13 dive on top of what DiveDC keeps. Every setter stores its value
 * as given, with no check or conversion. The getters of the three trend arrays return the stored
 * arrays themselves, so a change made through one of them changes the dive.
 */
package de.dalsavik.jtrak.persistence.entities;

/**
 * Container for specific data of an Aladin13 dive.
 */
public class Aladin13Dive extends DiveDC {

	private long immersion;
	/**
	 * A byte, so only values from -128 to 127 can be stored.
	 */
	private byte utcDifference;
	private short repetitiveNo;
	private int warnings;
	private short mbLevel;
	private int maxDepth;
	private int diveTime;
	private short minTemp;
	private short airTemp;
	private short batteryQuality;
	private short safetyStopTimer;
	private short ascentSpeed;
	private int interval;
	private int cnsAfter;
	private int altitudeClass;
	private int depthLimit;
	private int timeLimit;
	private int desatBefore;
	private int noFlyBefore;
	/**
	 * settings1 and featureSet are longs, wide enough to hold any unsigned 32-bit value without
	 * turning negative.
	 */
	private long settings1;
	private long featureSet;
	private short decoTemp;
	/**
	 * depthTrend, waterTrend and alarmTrend stay null until their setters are called, so readers
	 * must handle a dive that has no trend.
	 */
	private int[] depthTrend = null;
	private int[] waterTrend = null;
	/**
	 * Unlike the other two trends, alarms are kept as bytes, so each entry lies between -128 and
	 * 127.
	 */
	private byte[] alarmTrend = null;

	/**
	 * Leaves every number at zero and the trends null until the setters fill them.
	 */
	public Aladin13Dive() {
		super();
	}

	public long getImmersion() {
		return immersion;
	}

	public void setImmersion(long immersion) {
		this.immersion = immersion;
	}

	public byte getUtcDifference() {
		return utcDifference;
	}

	public void setUtcDifference(byte utcDifference) {
		this.utcDifference = utcDifference;
	}

	public void setRepetitiveNo(short repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}

	public int getWarnings() {
		return warnings;
	}

	public void setWarnings(int warnings) {
		this.warnings = warnings;
	}

	public short getMbLevel() {
		return mbLevel;
	}

	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getDiveTime() {
		return diveTime;
	}

	public void setDiveTime(int diveTime) {
		this.diveTime = diveTime;
	}

	public short getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(short minTemp) {
		this.minTemp = minTemp;
	}

	public short getAirTemp() {
		return airTemp;
	}

	public void setAirTemp(short airTemp) {
		this.airTemp = airTemp;
	}

	public void setBatteryQuality(short batteryQuality) {
		this.batteryQuality = batteryQuality;
	}

	public void setSafetyStopTimer(short safetyStopTimer) {
		this.safetyStopTimer = safetyStopTimer;
	}

	public void setAscentSpeed(short ascentSpeed) {
		this.ascentSpeed = ascentSpeed;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getCnsAfter() {
		return cnsAfter;
	}

	public void setCnsAfter(int cnsAfter) {
		this.cnsAfter = cnsAfter;
	}

	public int getAltitudeClass() {
		return altitudeClass;
	}

	public void setAltitudeClass(int altitudeClass) {
		this.altitudeClass = altitudeClass;
	}

	public void setDepthLimit(int depthLimit) {
		this.depthLimit = depthLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public int getDesatBefore() {
		return desatBefore;
	}

	public void setDesatBefore(int desatBefore) {
		this.desatBefore = desatBefore;
	}

	public void setNoFlyBefore(int noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}

	public long getSettings1() {
		return settings1;
	}

	public void setSettings1(long settings1) {
		this.settings1 = settings1;
	}

	public long getFeatureSet() {
		return featureSet;
	}

	public void setFeatureSet(long featureSet) {
		this.featureSet = featureSet;
	}

	public void setDecoTemp(short decoTemp) {
		this.decoTemp = decoTemp;
	}

	public int[] getDepthTrend() {
		return depthTrend;
	}

	/**
	 * Keeps the caller's array itself, not a copy; later writes to that array show up in the dive.
	 */
	public void setDepthTrend(int[] depthTrend) {
		this.depthTrend = depthTrend;
	}

	public int[] getWaterTrend() {
		return waterTrend;
	}

	public void setWaterTrend(int[] waterTrend) {
		this.waterTrend = waterTrend;
	}

	public byte[] getAlarmTrend() {
		return alarmTrend;
	}

	public void setAlarmTrend(byte[] alarmTrend) {
		this.alarmTrend = alarmTrend;
	}
}
