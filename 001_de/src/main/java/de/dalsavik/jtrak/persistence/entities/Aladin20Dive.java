package de.dalsavik.jtrak.persistence.entities;

/**
 * Container for specific data of an Aladin20 dive.
 * 
 */
public class Aladin20Dive extends DiveDC {
	
	/**
	 * Fields hold the computer's per-dive values in their stored units: times in seconds or
	 * minutes, depths as pressure in mbar, temperatures in C-degree. Setters take any value
	 * without range checks.
	 */
	private long immersion;
	/**
	 * A byte is wide enough for the documented range of -12 to +12 hours.
	 */
	private byte utcDifference;
	private short repetitiveNo;
	private int warnings;
	private short mbLevel;
	private short finalMBLevel;
	/**
	 * maxDepth, avgDepth and depthLimit share the mbar unit, so they can be compared directly
	 * without conversion.
	 */
	private int maxDepth;
	private int avgDepth;
	/**
	 * Dive time is in seconds while interval, desatBefore and noFlyBefore are in minutes: a
	 * 45-minute dive is stored as 2700 here, a one-hour interval as 60.
	 */
	private int diveTime;
	private short maxTemp;
	private short minTemp;
	private short airTemp;
	private short batteryQuality;
	/**
	 * A short holds up to 32767 seconds; 0 means no safety stop was taken.
	 */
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
	 * settings1 and featureSet are bit fields kept in a long.
	 */
	private long settings1;
	private long featureSet;
	private short decoTemp;

	/**
	 * The trend arrays stay null until set. Setters keep the caller's array and getters return it
	 * as is, so a change to it on either side shows up in this dive.
	 */
	private int[] depthTrend = null;
	private int[] waterTrend = null;
	private byte[] alarmTrend = null;
	private byte[] alarmTrend2 = null;
	private byte[] tankUsedTrend = null;
	
	/**
	 * Starts with every number at 0 and every trend array null.
	 */
	public Aladin20Dive() {
		super();
	}

	/**
	 * The time of the immersion (in seconds).
	 * 
	 * @return Immersion in seconds.
	 */
	public long getImmersion() {
		return immersion;
	}

	/**
	 * Sets the time the of immersion.
	 * 
	 * @param immersion
	 *            Immersion in seconds.
	 */
	public void setImmersion(long immersion) {
		this.immersion = immersion;
	}

	/**
	 * The difference in hours between the dive time and UTC (possible values
	 * between -12 and +12 hours).
	 * 
	 * @return Time zone shift in hours.
	 */
	public byte getUtcDifference() {
		return utcDifference;
	}

	/**
	 * Sets the difference between dive time ans UTC.
	 * 
	 * @param utcDifference
	 *            Time zone shift in hours (between -12 and +12).
	 */
	public void setUtcDifference(byte utcDifference) {
		this.utcDifference = utcDifference;
	}

	/**
	 * Index of the repetitive dive within the dive series (or 0 for the first
	 * dive of a series).
	 * 
	 * @return Index of the repetetive dive.
	 */
	public short getRepetitiveNo() {
		return repetitiveNo;
	}

	/**
	 * Sets the index of the repetitive dive.
	 * 
	 * @param repetitiveNo
	 *            Index of the repetitive dive.
	 */
	public void setRepetitiveNo(short repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}

	/**
	 * A bit field that holds info on warnings occurred for the dive.
	 * 
	 * @return Warning bit field
	 */
	public int getWarnings() {
		return warnings;
	}

	/**
	 * Sets the bit field for warnings.
	 * 
	 * @param warnings
	 *            Warning bit field
	 */
	public void setWarnings(int warnings) {
		this.warnings = warnings;
	}

	/**
	 * The maximum mindbubble level of the dive.
	 * 
	 * @return MaxMBLevel
	 */
	public short getMbLevel() {
		return mbLevel;
	}

	/**
	 * Sets the maximum mind bubble level.
	 * 
	 * @param mbLevel
	 *            MaxMBLevel.
	 */
	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}

	/**
	 * The mindbubble level at the end of the dive.
	 * 
	 * @return FinalMBLevel
	 */
	public short getFinalMBLevel() {
		return finalMBLevel;
	}

	/**
	 * Sets the mind bubble level at the end of the dive.
	 * 
	 * @param finalMBLevel
	 *            FinalMBLevel
	 */
	public void setFinalMBLevel(short finalMBLevel) {
		this.finalMBLevel = finalMBLevel;
	}

	/**
	 * The greatest depth in mbar
	 * 
	 * @return Max Depth
	 */
	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * Sets the greatest depth
	 * @param maxDepth Max Depth
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	/**
	 * Average depth in mbar
	 * 
	 * @return Avg Depth
	 */
	public int getAvgDepth() {
		return avgDepth;
	}

	/**
	 * Sets the average depth of the dive.
	 * @param avgDepth Average Depth
	 */
	public void setAvgDepth(int avgDepth) {
		this.avgDepth = avgDepth;
	}

	/**
	 * Dive time in seconds
	 * @return Dive time.
	 */
	public int getDiveTime() {
		return diveTime;
	}

	/**
	 * Sets the dive time.
	 * @param diveTime Dive time.
	 */
	public void setDiveTime(int diveTime) {
		this.diveTime = diveTime;
	}

	/**
	 * Maximum water temperature in C-degree (only available in older models)
	 * @return Max temperature.
	 */
	public short getMaxTemp() {
		return maxTemp;
	}

	/**
	 * Sets the max water temperature.
	 * @param maxTemp Temperature in C-degree.
	 */
	public void setMaxTemp(short maxTemp) {
		this.maxTemp = maxTemp;
	}

	/**
	 * Minimum water temperature in C-degree (only available in older models)
	 * @return Min temperature
	 */
	public short getMinTemp() {
		return minTemp;
	}

	/**
	 * Sets the minimum temperature.
	 * @param minTemp Temperature in C-degree.
	 */
	public void setMinTemp(short minTemp) {
		this.minTemp = minTemp;
	}

	/**
	 * Air temperature in C-degree
	 * @return Air temperature.
	 */
	public short getAirTemp() {
		return airTemp;
	}

	/**
	 * Sets the air temperature in C-degree.
	 * @param airTemp Air temperature.
	 */
	public void setAirTemp(short airTemp) {
		this.airTemp = airTemp;
	}

	/**
	 * The quality of the current battery as percentage.
	 * @return Battery quality.
	 */
	public short getBatteryQuality() {
		return batteryQuality;
	}

	/**
	 * Sets the battery quality.
	 * @param batteryQuality Battery quality.
	 */
	public void setBatteryQuality(short batteryQuality) {
		this.batteryQuality = batteryQuality;
	}

	/**
	 * The time of the safety stop in seconds (or 0 if no safety stop was taken)
	 * @return Safety stop in seconds.
	 */
	public short getSafetyStopTimer() {
		return safetyStopTimer;
	}

	/**
	 * Set the time of the safety stop in seconds (or 0 if there wasn't a safety stop).
	 * @param safetyStopTimer Safety stop time in seconds.
	 */
	public void setSafetyStopTimer(short safetyStopTimer) {
		this.safetyStopTimer = safetyStopTimer;
	}

	/**
	 * The maximum ascent speed in mbar per minute (only available in older models).
	 * @return Ascent speed.
	 */
	public short getAscentSpeed() {
		return ascentSpeed;
	}

	/**
	 * Sets the ascent speed in mbar per minute.
	 * @param ascentSpeed Ascent speed.
	 */
	public void setAscentSpeed(short ascentSpeed) {
		this.ascentSpeed = ascentSpeed;
	}

	/**
	 * The surface interval in minutes.
	 * @return Surface interval in minutes.
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Sets the surface interval in minutes.
	 * @param interval Surface interval in minutes.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * The expected CNS factor after the dive in percent.
	 * @return CNS factor.
	 */
	public int getCnsAfter() {
		return cnsAfter;
	}

	/**
	 * Set the expected value for the CNS factor after the dive in percent.
	 * @param cnsAfter CNS factor.
	 */
	public void setCnsAfter(int cnsAfter) {
		this.cnsAfter = cnsAfter;
	}

	/**
	 * The altitude class of the dive computer.
	 * @return Atitude class.
	 */
	public int getAltitudeClass() {
		return altitudeClass;
	}

	/**
	 * Set the altitude class of the dive computer
	 * @param altitudeClass Altitude class
	 */
	public void setAltitudeClass(int altitudeClass) {
		this.altitudeClass = altitudeClass;
	}

	/**
	 * The maximum allowed depth in mbar.
	 * @return Max depth in mbar
	 */
	public int getDepthLimit() {
		return depthLimit;
	}

	/**
	 * Sets the maximum allowed depth in mbar.
	 * @param depthLimit Max depth in mbar.
	 */
	public void setDepthLimit(int depthLimit) {
		this.depthLimit = depthLimit;
	}

	/**
	 * The maximum allowed diving time in seconds.
	 * @return Max diving time in seconds.
	 */
	public int getTimeLimit() {
		return timeLimit;
	}

	/**
	 * Sets the max allowed diving time in seconds.
	 * @param timeLimit Max diving time in seconds.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * The minimum time before the next dive in minutes.
	 * @return Min time before next dive in minutes.
	 */
	public int getDesatBefore() {
		return desatBefore;
	}

	/**
	 * Sets the minimum time before the next dive in minutes.
	 * @param desatBefore Min time befor next dive in minutes.
	 */
	public void setDesatBefore(int desatBefore) {
		this.desatBefore = desatBefore;
	}

	/**
	 * The minimum time after leaving an airplane in minutes.
	 * @return Min time after leaving airplane in minutes.
	 */
	public int getNoFlyBefore() {
		return noFlyBefore;
	}

	/**
	 * Sets the minimum time after leaving an airplane in minutes.
	 * @param noFlyBefore
	 */
	public void setNoFlyBefore(int noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}

	/**
	 * A bit field representing some aladin20 settings.
	 * @return bitfield.
	 */
	public long getSettings1() {
		return settings1;
	}

	/**
	 * Sets the bit field with some aladin20 settings.
	 * @param settings1 bitfield.
	 */
	public void setSettings1(long settings1) {
		this.settings1 = settings1;
	}

	/**
	 * The feature set of the aladin20
	 * @return Bitfield of the features.
	 */
	public long getFeatureSet() {
		return featureSet;
	}

	/**
	 * Sets the feature set for the aladin20
	 * @param featureSet Bitfield of the features.
	 */
	public void setFeatureSet(long featureSet) {
		this.featureSet = featureSet;
	}

	/**
	 * Deco water temperature in C-degree (only for owi3 and up)
	 * @return Deco water temperature.
	 */
	public short getDecoTemp() {
		return decoTemp;
	}

	/**
	 * Sets the deco water temperature
	 * @param decoTemp Deco water temperature in C-degree.
	 */
	public void setDecoTemp(short decoTemp) {
		this.decoTemp = decoTemp;
	}

	/**
	 * Null if no depth trend was set.
	 */
	public int[] getDepthTrend() {
		return depthTrend;
	}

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

	public byte[] getAlarmTrend2() {
		return alarmTrend2;
	}

	public void setAlarmTrend2(byte[] alarmTrend2) {
		this.alarmTrend2 = alarmTrend2;
	}

	public byte[] getTankUsedTrend() {
		return tankUsedTrend;
	}

	public void setTankUsedTrend(byte[] tankUsedTrend) {
		this.tankUsedTrend = tankUsedTrend;
	}

}
