/*
 * Stores one dive record whose raw bytes GalileoProfileReader can parse: header values, optional
 * swim and sport summaries, and per-sample profile arrays. Nearly all members are plain field
 * accessors. The exceptions are getSwimDistance and getSportSteps. On first use they parse the
 * bytes after the 152-byte header of the inherited raw data and store every swim or sport value
 * the reader yields. The other swim and sport getters only return fields, so they hold parsed
 * values only after one of those two has run, or after a setter filled them.
 */
package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoProfileReader;

public class GalileoDive extends DiveDC {
	private long immersion;
	private byte utcDifference;
	private short repetitiveNo; // no in dive series
	private short mbLevel;
	private short batteryQuality;
	private int warnings;// bitcoded;
	/**
	 * The unit here differs from ApneaDive.maxDepth, which is in cm, so the two values are not
	 * directly comparable.
	 */
	private int maxDepth;// in mm
	private int avgDepth;// in mm
	private int diveTime;// in min
	private short maxTemp;// in 0.1°C
	private short minTemp;// in 0.1°C
	private short airTemp; // if GF algorithm in use unknown... 0x7fff; 0.1°C
	private short avgHeartRt;
	private short maxHeartRt;
	private short minHeartRt;
	private short finalMBLevel;
	private int interval;
	private int cnsAfter;
	private int altitudeClass;
	private short safetyStopTimer;// im Dive Computer sec nicht min;
	private short ascentSpeed;
	private short setMaxHeartRt;
	private short baseHeartRt;
	private int depthLimit;
	private int timeLimit;
	private int tankWarning; // in bar
	private int tankReserve; // in bar
	private int workSensitivity;
	private int desatBefore; // im Dive Computer sec statt min;
	private int noFlyBefore; // im Dive Computer sec statt min;
	private long settings1;// im Dive Computer: 4x6bit;
	private long settings2;// im Dive Computer: 2x6bit;
	private long featureSet;// im Dive Computer: 2x3bit;
	private short decoTemp;// in 0,1°C
	
	/**
	 * Both bits may be set at once; each one enables its own lazy parse, in getSwimDistance and
	 * getSportSteps respectively.
	 */
	private byte galileoType;// bit 0x10: Galileo Swim; bit 0x20: Sport;
	// Galileo Swim:
	private short swimStrokes;
	private int swimDistance;
	private int swimDuration;	
	// Sport:
	private int sportDuration; // no additional swim duration if > 0;	
	private short sportAvgSteps;
	private int sportSteps;
	private int sportAscent; // im SportMode >> Wandermodus, MaxAltitude in Meter nicht in Fuß beim Galileo;
	private int sportDescent; // im SportMode >> Wandermodus, MinAltitude in Meter nicht in Fuß beim Galileo;
	private int sportMinAltitude; // im SportMode >> Wandermodus, MinAltitude in Meter nicht in Fuß beim Galileo;
	private int sportMaxAltitude; // im SportMode >> Wandermodus, MaxAltitude in Meter nicht in Fuß beim Galileo;


	private int variable1;    //3rd AGE skin/heart trigger
	private int variable2;    //[2B] 0h(CCR-Bailout); 1h(CCR-MSCD); 2h(CCR-PO2-Abort);   0/1 >> AtmosphericPressure
	private int variable3;    // CCR-Bailout: [lgitp.5C.12.57] Alarm0x80: 0(exemption), 1(Master Alarm); [lgitg.4h.236.262] Alarmx8xy: Bit0-3: 1(Start Deko), 2(Depth above StopDepth), 3(StopTime UP), 4(ZeroDepth), 5(deco STOP missed), 6(Deco-Time missed), 7(exemption), 8(Switch to User Expert), 9(too fast ascent), 10(P=0 L=252 h=44), 11(CCR-HiPO2-Blink), 12(B4=AscentSlow-Error, 13(B5=DescentFast-Warning), 14(B3=AscentSlow-Warning), 15(Depth above StopDepth(green) );
	private long variable4;
	private long variable5;
	private long variable6;
	private long variable7;
	private long variable8;
	private long variable9;
	private long variable10;
	private long variable11;
	private long variable12;
	private long variable13;
	
	// Profile:
	private int[] depthTrend = null;
	private int[] waterTrend = null;
	private byte[] alarmTrend = null;
	private byte[] alarmTrend2 = null;
	private byte[] alarmTrend3 = null;
	private short[] rbtTrend = null;
	private short[] heartTrend = null;
	private short[] skinTrend = null;
	private short[] compassTrend = null;
	private byte[] apneaTrend = null;
	private byte[] tankUsedTrend = null;
	
	public long getImmersion()
	{
		return immersion;
	}

	public void setImmersion(long immersion)
	{
		this.immersion = immersion;
	}

	public byte getUtcDifference()
	{
		return utcDifference;
	}

	public void setUtcDifference(byte utcDifference)
	{
		this.utcDifference = utcDifference;
	}

	public short getRepetitiveNo()
	{
		return repetitiveNo;
	}

	public void setRepetitiveNo(short repetitiveNo)
	{
		this.repetitiveNo = repetitiveNo;
	}

	public short getMbLevel()
	{
		return mbLevel;
	}

	public void setMbLevel(short mbLevel)
	{
		this.mbLevel = mbLevel;
	}

		/**
		 * The getBatteryQuality returns the battery quality in % (0-100 %).
		 * 
		 * @return the battery quality in % (0-100 %). "0" means battery quality
		 *         unknown (must be recharged or sampling rate has been changed);
		 *         "1" means 1% which is almost flat; "log" box resolution is in
		 *         % (1-100 % in steps of 1%) 
		 */
	public short getBatteryQuality()
	{
		return batteryQuality;
	}

	public void setBatteryQuality(short batteryQuality)
	{
		this.batteryQuality = batteryQuality;
	}

	public int getWarnings()
	{
		return warnings;
	}

	public void setWarnings(int warnings)
	{
		this.warnings = warnings;
	}

	public int getMaxDepth()
	{
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth)
	{
		this.maxDepth = maxDepth;
	}

	public int getAvgDepth()
	{
		return avgDepth;
	}

	public void setAvgDepth(int avgDepth)
	{
		this.avgDepth = avgDepth;
	}

	public int getDiveTime()
	{
		return diveTime;
	}

	public void setDiveTime(int diveTime)
	{
		this.diveTime = diveTime;
	}

	public short getMaxTemp()
	{
		return maxTemp;
	}

	public void setMaxTemp(short maxTemp)
	{
		this.maxTemp = maxTemp;
	}

	public short getMinTemp()
	{
		return minTemp;
	}

	public void setMinTemp(short minTemp)
	{
		this.minTemp = minTemp;
	}

	public short getAirTemp()
	{
		return airTemp;
	}

	public void setAirTemp(short airTemp)
	{
		this.airTemp = airTemp;
	}

	public short getAvgHeartRt()
	{
		return avgHeartRt;
	}

	public void setAvgHeartRt(short avgHeartRt)
	{
		this.avgHeartRt = avgHeartRt;
	}

	public short getMaxHeartRt()
	{
		return maxHeartRt;
	}

	public void setMaxHeartRt(short maxHeartRt)
	{
		this.maxHeartRt = maxHeartRt;
	}

	public short getMinHeartRt()
	{
		return minHeartRt;
	}

	public void setMinHeartRt(short minHeartRt)
	{
		this.minHeartRt = minHeartRt;
	}

	public short getFinalMBLevel()
	{
		return finalMBLevel;
	}

	public void setFinalMBLevel(short finalMBLevel)
	{
		this.finalMBLevel = finalMBLevel;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public int getCnsAfter()
	{
		return cnsAfter;
	}

	public void setCnsAfter(int cnsAfter)
	{
		this.cnsAfter = cnsAfter;
	}

	public int getAltitudeClass()
	{
		return altitudeClass;
	}

	public void setAltitudeClass(int altitudeClass)
	{
		this.altitudeClass = altitudeClass;
	}

	public short getSafetyStopTimer()
	{
		return safetyStopTimer;
	}

	public void setSafetyStopTimer(short safetyStopTimer)
	{
		this.safetyStopTimer = safetyStopTimer;
	}

	public short getAscentSpeed()
	{
		return ascentSpeed;
	}

	public void setAscentSpeed(short ascentSpeed)
	{
		this.ascentSpeed = ascentSpeed;
	}

	public short getSetMaxHeartRt()
	{
		return setMaxHeartRt;
	}

	public void setSetMaxHeartRt(short setMaxHeartRt)
	{
		this.setMaxHeartRt = setMaxHeartRt;
	}

	public short getBaseHeartRt()
	{
		return baseHeartRt;
	}

	public void setBaseHeartRt(short baseHeartRt)
	{
		this.baseHeartRt = baseHeartRt;
	}

	public int getDepthLimit()
	{
		return depthLimit;
	}

	public void setDepthLimit(int depthLimit)
	{
		this.depthLimit = depthLimit;
	}

	public int getTimeLimit()
	{
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit)
	{
		this.timeLimit = timeLimit;
	}

	public int getTankWarning()
	{
		return tankWarning;
	}

	public void setTankWarning(int tankWarning)
	{
		this.tankWarning = tankWarning;
	}

	public int getTankReserve()
	{
		return tankReserve;
	}

	public void setTankReserve(int tankReserve)
	{
		this.tankReserve = tankReserve;
	}

	public int getWorkSensitivity()
	{
		return workSensitivity;
	}

	public void setWorkSensitivity(int workSensitivity)
	{
		this.workSensitivity = workSensitivity;
	}

	public int getDesatBefore()
	{
		return desatBefore;
	}

	public void setDesatBefore(int desatBefore)
	{
		this.desatBefore = desatBefore;
	}

	public int getNoFlyBefore()
	{
		return noFlyBefore;
	}

	public void setNoFlyBefore(int noFlyBefore)
	{
		this.noFlyBefore = noFlyBefore;
	}

	public long getSettings1()
	{
		return settings1;
	}

	public void setSettings1(long settings1)
	{
		this.settings1 = settings1;
	}

	public long getSettings2()
	{
		return settings2;
	}

	public void setSettings2(long settings2)
	{
		this.settings2 = settings2;
	}

	public long getFeatureSet()
	{
		return featureSet;
	}

	public void setFeatureSet(long featureSet)
	{
		this.featureSet = featureSet;
	}

	public short getDecoTemp()
	{
		return decoTemp;
	}

	public void setDecoTemp(short decoTemp)
	{
		this.decoTemp = decoTemp;
	}

	public int getVariable1()
	{
		return variable1;
	}

	public void setVariable1(int variable1)
	{
		this.variable1 = variable1;
	}

	public int getVariable2()
	{
		return variable2;
	}

	public void setVariable2(int variable2)
	{
		this.variable2 = variable2;
	}

	public int getVariable3()
	{
		return variable3;
	}

	public void setVariable3(int variable3)
	{
		this.variable3 = variable3;
	}

	public long getVariable4()
	{
		return variable4;
	}

	public void setVariable4(long variable4)
	{
		this.variable4 = variable4;
	}

	public long getVariable5()
	{
		return variable5;
	}

	public void setVariable5(long variable5)
	{
		this.variable5 = variable5;
	}

	public long getVariable6()
	{
		return variable6;
	}

	public void setVariable6(long variable6)
	{
		this.variable6 = variable6;
	}

	public long getVariable7()
	{
		return variable7;
	}

	public void setVariable7(long variable7)
	{
		this.variable7 = variable7;
	}

	public long getVariable8()
	{
		return variable8;
	}

	public void setVariable8(long variable8)
	{
		this.variable8 = variable8;
	}

	public long getVariable9()
	{
		return variable9;
	}

	public void setVariable9(long variable9)
	{
		this.variable9 = variable9;
	}

	public long getVariable10()
	{
		return variable10;
	}

	public void setVariable10(long variable10)
	{
		this.variable10 = variable10;
	}

	public long getVariable11()
	{
		return variable11;
	}

	public void setVariable11(long variable11)
	{
		this.variable11 = variable11;
	}

	public long getVariable12()
	{
		return variable12;
	}

	public void setVariable12(long variable12)
	{
		this.variable12 = variable12;
	}

	public long getVariable13()
	{
		return variable13;
	}

	public void setVariable13(long variable13)
	{
		this.variable13 = variable13;
	}

	public byte getGalileoType()
	{
		return galileoType;
	}

	/**
	 * Changing the type after a parse does not clear cached swim or sport values; the bits are
	 * consulted only while the triggering field is still 0.
	 */
	public void setGalileoType(byte galileoType)
	{
		this.galileoType = galileoType;
	}

	/**
	 * Returns only the field; getSwimDistance fills it from the raw data.
	 */
	public short getSwimStrokes()
	{
		return swimStrokes;
	}

	/**
	 * Setting strokes alone does not prevent the lazy parse; a later getSwimDistance call with
	 * distance 0 overwrites this value.
	 */
	public void setSwimStrokes(short swimStrokes)	
	{
		this.swimStrokes = swimStrokes;
	}
   
	public int getSwimDistance() { 
		// Parses only when no distance is cached and bit 0x10 is set. For example, galileoType
		// 0x10 with a 200-byte dcData copies bytes 152 to 199 into a 48-byte array. A parse that
		// yields distance 0 leaves the trigger in place, so each later call parses again.
		if( swimDistance == 0 && ((galileoType&16) ==16)) {		
			// swim data follows the 152-byte dive header
			DiveProfileReader r = new  GalileoProfileReader();
			// dcData must be non-null and at least 152 bytes long. Null fails at data.length, and
			// a shorter array gives a negative size that makes the allocation throw; exactly 152
			// bytes hands an empty array to the reader.
			byte[] data = getDcData();
			byte[] sdata = new byte[data.length-152];
			System.arraycopy(data, 152, sdata, 0, data.length-152);
			r.setProfileSwimSportData(sdata);
			// The swim and sport getters exist on GalileoProfileReader, and r was built as one, so
			// this cast always succeeds.
			GalileoProfileReader gpr = (GalileoProfileReader)r;
			this.swimDistance = gpr.getSwimDistance();
			// Duration and strokes are overwritten together with the distance, so values set
			// earlier through their setters are replaced by the parsed ones.
			this.swimDuration = gpr.getSwimDuration();
			this.swimStrokes  = gpr.getSwimStrokes();
			
		}
		return swimDistance;
	 }

	/**
	 * A nonzero value stops the lazy parse in getSwimDistance; 0 lets the next call parse again.
	 */
	public void setSwimDistance(int swimDistance)
	{
		this.swimDistance = swimDistance;
	}

	/**
	 * Returns only the field; call getSwimDistance first if the value should come from the raw
	 * data.
	 */
	public long getSwimDuration()
	{
		return swimDuration;
	}

	/**
	 * Setting the duration alone does not prevent parsing; only a nonzero swimDistance does.
	 */
	public void setSwimDuration(int swimDuration)
	{
		this.swimDuration = swimDuration;
	}

	/**
	 * Returns only the field, which getSportSteps may overwrite from the raw data.
	 */
	public int getSportDuration()
	{
		return sportDuration;
	}

	public void setSportDuration(int sportDuration)
	{
		this.sportDuration = sportDuration;
	}
	
	public int getSportSteps() {
		// Follows the same lazy pattern as getSwimDistance, for bit 0x20. The extra galileoType !=
		// -1 test skips the byte with all bits set, which would otherwise pass the bit test; the
		// swim check has no such test.
		if( sportSteps == 0 && (galileoType & 32) == 32 && galileoType != -1) {
			// sport data follows the 152-byte dive header
			DiveProfileReader r = new  GalileoProfileReader();
			// Carries the same requirement on dcData: it must be non-null and at least 152 bytes
			// long.
			byte[] data = getDcData();
			byte[] sdata = new byte[data.length-152];
			System.arraycopy(data, 152, sdata, 0, data.length-152);
			r.setProfileSwimSportData(sdata);
			GalileoProfileReader gpr = (GalileoProfileReader)r;
			this.sportSteps = gpr.getSportSteps();
			this.sportAvgSteps = gpr.getSportAvgSteps();
			this.sportDescent = gpr.getSportDescent();
			// sportDuration is overwritten here as well, so its value depends on whether
			// getSportSteps has run.
			this.sportDuration = gpr.getSportDuration();
			this.sportMaxAltitude = gpr.getSportMaxAltitude();
			this.sportMinAltitude = gpr.getSportMinAltitude();
			this.sportAscent = gpr.getSportAscent();
		}
		return sportSteps;
	}

	/**
	 * A nonzero value stops the parse in getSportSteps, leaving the other sport fields as they
	 * were set.
	 */
	public void setSportSteps(int sportSteps) {
		this.sportSteps = sportSteps;
	}

	/**
	 * Like the other sport getters, returns only the field, which holds parsed data only after
	 * getSportSteps has run.
	 */
	public short getSportAvgSteps() {
		return sportAvgSteps;
	}

	public void setSportAvgSteps(short sportAvgSteps) {
		this.sportAvgSteps = sportAvgSteps;
	}

	public int getSportAscent() {
		return sportAscent;
	}

	public void setSportAscent(int sportAscent) {
		this.sportAscent = sportAscent;
	}

	public int getSportDescent() {
		return sportDescent;
	}

	public void setSportDescent(int sportDescent) {
		this.sportDescent = sportDescent;
	}

	public int getSportMinAltitude() {
		return sportMinAltitude;
	}

	public void setSportMinAltitude(int sportMinAltitude) {
		this.sportMinAltitude = sportMinAltitude;
	}

	public int getSportMaxAltitude() {
		return sportMaxAltitude;
	}

	public void setSportMaxAltitude(int sportMaxAltitude) {
		this.sportMaxAltitude = sportMaxAltitude;
	}

	/** Galileo profile **/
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

	public byte[] getAlarmTrend3() {
		return alarmTrend3;
	}

	public void setAlarmTrend3(byte[] alarmTrend3) {
		this.alarmTrend3 = alarmTrend3;
	}

	public byte[] getTankUsedTrend() {
		return tankUsedTrend;
	}

	public void setTankUsedTrend(byte[] tankUsedTrend) {
		this.tankUsedTrend = tankUsedTrend;
	}

	public short[] getRbtTrend() {
		return rbtTrend;
	}

	public void setRbtTrend(short[] rbtTrend) {
		this.rbtTrend = rbtTrend;
	}

	public short[] getHeartTrend() {
		return heartTrend;
	}

	public void setHeartTrend(short[] heartTrend) {
		this.heartTrend = heartTrend;
	}

	public short[] getSkinTrend() {
		return skinTrend;
	}

	public void setSkinTrend(short[] skinTrend) {
		this.skinTrend = skinTrend;
	}

	public short[] getCompassTrend() {
		return compassTrend;
	}

	public void setCompassTrend(short[] compassTrend) {
		this.compassTrend = compassTrend;
	}
	
}
