/*
 * Holds one dive's values for this computer type beyond what DiveDC carries. It has the same
 * scalar fields as SmartComDive, but its alarmTrend is short[] and it adds a byte[] alarmTrend3.
 * It also matches SmartTecDive without safetyStopTimer and tankUsedTrend. Getters and setters are
 * bare field access: nothing is checked or converted, primitive fields read 0 until set, and
 * arrays read null until set.
 */
package de.dalsavik.jtrak.persistence.entities;

public class SmartZDive extends DiveDC {
	/**
	 * immersion and settings1 are the only long fields; values above Integer.MAX_VALUE fit in
	 * these two but not in the int fields.
	 */
	private long immersion;
	private int warnings;
	/**
	 * mbLevel, minTemp and decoTemp are short, so an int argument needs a cast, and the cast wraps
	 * values above 32767.
	 */
	private short mbLevel;
	private int maxDepth;
	private int diveTime;
	private short minTemp;
	private int interval;
	private int cnsAfter;
	private int altitudeClass;
	private int depthLimit;
	private int tankWarning;
	private int tankReserve;
	private int desatBefore;
	private int noFlyBefore;
	private long settings1;
	private short decoTemp;
	private int workSensitivity;

	private int[] depthTrend = null;
	private int[] waterTrend = null;
	/**
	 * alarmTrend and rbtTrend hold shorts while alarmTrend3 holds bytes, so a SmartComDive byte[]
	 * alarmTrend cannot be passed to setAlarmTrend here without building a new array.
	 */
	private short[] alarmTrend = null;
	private short[] rbtTrend = null;
	private byte[] alarmTrend3 = null;

	public long getImmersion() {
		return this.immersion;
	}

	public void setImmersion(long pImmersion) {
		this.immersion = pImmersion;
	}

	public int getWarnings() {
		return this.warnings;
	}

	public void setWarnings(int pWarnings) {
		this.warnings = pWarnings;
	}

	public short getMbLevel() {
		return this.mbLevel;
	}

	public void setMbLevel(short pMbLevel) {
		this.mbLevel = pMbLevel;
	}

	public int getMaxDepth() {
		return this.maxDepth;
	}

	public void setMaxDepth(int pMaxDepth) {
		this.maxDepth = pMaxDepth;
	}

	public int getDiveTime() {
		return this.diveTime;
	}

	public void setDiveTime(int pDiveTime) {
		this.diveTime = pDiveTime;
	}

	public short getMinTemp() {
		return this.minTemp;
	}

	public void setMinTemp(short pMinTemp) {
		this.minTemp = pMinTemp;
	}

	public int getInterval() {
		return this.interval;
	}

	public void setInterval(int pInterval) {
		this.interval = pInterval;
	}

	public int getCnsAfter() {
		return this.cnsAfter;
	}

	public void setCnsAfter(int pCnsAfter) {
		this.cnsAfter = pCnsAfter;
	}

	public int getAltitudeClass() {
		return this.altitudeClass;
	}

	public void setAltitudeClass(int pAltitudeClass) {
		this.altitudeClass = pAltitudeClass;
	}

	public int getDepthLimit() {
		return this.depthLimit;
	}

	public void setDepthLimit(int pDepthLimit) {
		this.depthLimit = pDepthLimit;
	}

	public int getTankWarning() {
		return this.tankWarning;
	}

	public void setTankWarning(int pTankWarning) {
		this.tankWarning = pTankWarning;
	}

	public int getTankReserve() {
		return this.tankReserve;
	}

	public void setTankReserve(int pTankReserve) {
		this.tankReserve = pTankReserve;
	}

	public int getDesatBefore() {
		return this.desatBefore;
	}

	public void setDesatBefore(int pDesatBefore) {
		this.desatBefore = pDesatBefore;
	}

	public int getNoFlyBefore() {
		return this.noFlyBefore;
	}

	public void setNoFlyBefore(int pNoFlyBefore) {
		this.noFlyBefore = pNoFlyBefore;
	}

	public long getSettings1() {
		return this.settings1;
	}

	public void setSettings1(long pSettings1) {
		this.settings1 = pSettings1;
	}

	public short getDecoTemp() {
		return this.decoTemp;
	}

	public void setDecoTemp(short pDecoTemp) {
		this.decoTemp = pDecoTemp;
	}

	public int getWorkSensitivity() {
		return this.workSensitivity;
	}

	public void setWorkSensitivity(int pWorkSensitivity) {
		this.workSensitivity = pWorkSensitivity;
	}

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

	public short[] getAlarmTrend() {
		return alarmTrend;
	}

	public void setAlarmTrend(short[] alarmTrend) {
		this.alarmTrend = alarmTrend;
	}

	public short[] getRbtTrend() {
		return rbtTrend;
	}

	/**
	 * The array is kept by reference, so the caller and this object share it, and the getter
	 * returns that same array rather than a copy.
	 */
	public void setRbtTrend(short[] rbtTrend) {
		this.rbtTrend = rbtTrend;
	}

	public byte[] getAlarmTrend3() {
		return alarmTrend3;
	}

	public void setAlarmTrend3(byte[] alarmTrend3) {
		this.alarmTrend3 = alarmTrend3;
	}

}
