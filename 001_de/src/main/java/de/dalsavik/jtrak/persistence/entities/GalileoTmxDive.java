package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoProfileReader;

/**
 * 
 * this class is just a DTO
 * (Data Transfer Object) to
 * carry the data from the
 * DiveProfilReader / DiveProfile out to
 * the LOGicClasses (or Handlers)
 * that will update / set the
 * current dive
 *
 *
 */
public class GalileoTmxDive extends DiveDC {

	private long immersion;
	private byte utcDifference;
	private short repetitiveNo;
	private short mbLevel;
	private short batteryQuality;
	private int warnings;
	
	private int maxDepth;
	private int avgDepth;
	private int diveTime;
	
	private short maxTemp;
	private short minTemp;
	private short airTemp;
	
	/**
	 * 
	 * the heartrate datas
	 * 
	 */
	private short avgHeartRt;
	private short maxHeartRt;
	private short minHeartRt;
	
	private short finalMBLevel;
	private int interval;
	private int cnsAfter;
	private int altitudeClass;
	private short safetyStopTimer;
	private short ascentSpeed;
	private short setMaxHeartRt;
	private short baseHeartRt;
	
	/**
	 * User Settings
	 * 
	 */
	private int depthLimit;
	private int timeLimit;
	private int tankWarning;
	private int tankReserve;
	private int workSensitivity;
	private int desatBefore;
	private int noFlyBefore;

	private long settings1;
	private long settings2;
	private long settings3;
	private long featureSet;

	private short decoTemp;
	private byte galileoType;
	
	private int warnings2; // TODO use it, if in dive-Profile Undwerwater Events are done ( see inside warnings bits)

	private int gradientFactorLow;
	private int gradientFactorHigh;
	
	private int otu;

	/**
	 * some FOR ME unknown Variables
	 * which may be usable for comparements
	 */
	private int variable1;
	private int variable2;
	private int variable3;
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
	private long variable14;
	private long variable15;
	private long variable16;
	private long variable17;
	private long variable18;
	private long variable19;
	private long variable20;
	private long variable21;
	private long variable22;
	private long variable23;
	private long variable24;
	private long variable25;
	
	/*
	 * Swim Data
	 */
	private short swimStrokes;
	private int swimDistance;
	private int swimDuration;
	
	private int sportDuration;
	private int sportSteps;
	private short sportAvgSteps;
	private int sportAscent;
	private int sportDescent;
	private int sportMinAltitude;
	private int sportMaxAltitude;	
	
	private short skinAvg;
	private short skinMax;
	private short skinMin;
	
	private short noStopMin;
	private short noStopMbMin;
	private short decoMax;
	private short decoMbMax;
	private short tatMax;
	private short tatMbMax;
	
	/**
	 * Trendarrays (per dive)
	 */
	private int[] depthTrend = null;
	private int[] waterTrend = null;
	private byte[] alarmTrend = null;
	private byte[] alarmTrend2 = null;
	private byte[] alarmTrend3 = null;
	private short[] rbtTrend = null;
	private short[] heartTrend = null;
	private short[] skinTrend = null;
	private short[] compassTrend = null;
	private byte[] tankUsedTrend = null;
	
	/**
	 * 
	 * Galileo Getter und Setter
	 * 
	 */
	
	
	/**
	 * @return the immersion
	 */
	public long getImmersion() {
		return immersion;
	}
	/**
	 * @param immersion the immersion to set
	 */
	public void setImmersion(long immersion) {
		this.immersion = immersion;
	}
	/**
	 * @return the utcDifference
	 */
	public byte getUtcDifference() {
		return utcDifference;
	}
	/**
	 * @param utcDifference the utcDifference to set
	 */
	public void setUtcDifference(byte utcDifference) {
		this.utcDifference = utcDifference;
	}
	/**
	 * @return the repetitiveNo
	 */
	public short getRepetitiveNo() {
		return repetitiveNo;
	}
	/**
	 * @param repetitiveNo the repetitiveNo to set
	 */
	public void setRepetitiveNo(short repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}
	/**
	 * @return the mbLevel
	 */
	public short getMbLevel() {
		return mbLevel;
	}
	/**
	 * @param mbLevel the mbLevel to set
	 */
	public void setMbLevel(short mbLevel) {
		this.mbLevel = mbLevel;
	}
	/**
	 * @return the batteryQuality
	 */
	public short getBatteryQuality() {
		return batteryQuality;
	}
	/**
	 * @param batteryQuality the batteryQuality to set
	 */
	public void setBatteryQuality(short batteryQuality) {
		this.batteryQuality = batteryQuality;
	}
	/**
	 * @return the warnings
	 */
	public int getWarnings() {
		return warnings;
	}
	/**
	 * @param warnings the warnings to set
	 */
	public void setWarnings(int warnings) {
		this.warnings = warnings;
	}
	/**
	 * @return the maxDepth
	 */
	public int getMaxDepth() {
		return maxDepth;
	}
	/**
	 * @param maxDepth the maxDepth to set
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}
	/**
	 * @return the avgDepth
	 */
	public int getAvgDepth() {
		return avgDepth;
	}
	/**
	 * @param avgDepth the avgDepth to set
	 */
	public void setAvgDepth(int avgDepth) {
		this.avgDepth = avgDepth;
	}
	/**
	 * @return the diveTime
	 */
	public int getDiveTime() {
		return diveTime;
	}
	/**
	 * @param diveTime the diveTime to set
	 */
	public void setDiveTime(int diveTime) {
		this.diveTime = diveTime;
	}
	/**
	 * @return the maxTemp
	 */
	public short getMaxTemp() {
		return maxTemp;
	}
	/**
	 * @param maxTemp the maxTemp to set
	 */
	public void setMaxTemp(short maxTemp) {
		this.maxTemp = maxTemp;
	}
	/**
	 * @return the minTemp
	 */
	public short getMinTemp() {
		return minTemp;
	}
	/**
	 * @param minTemp the minTemp to set
	 */
	public void setMinTemp(short minTemp) {
		this.minTemp = minTemp;
	}
	/**
	 * @return the airTemp
	 */
	public short getAirTemp() {
		return airTemp;
	}
	/**
	 * @param airTemp the airTemp to set
	 */
	public void setAirTemp(short airTemp) {
		this.airTemp = airTemp;
	}
	/**
	 * @return the avgHeartRt
	 */
	public short getAvgHeartRt() {
		return avgHeartRt;
	}
	/**
	 * @param avgHeartRt the avgHeartRt to set
	 */
	public void setAvgHeartRt(short avgHeartRt) {
		this.avgHeartRt = avgHeartRt;
	}
	/**
	 * @return the maxHeartRt
	 */
	public short getMaxHeartRt() {
		return maxHeartRt;
	}
	/**
	 * @param maxHeartRt the maxHeartRt to set
	 */
	public void setMaxHeartRt(short maxHeartRt) {
		this.maxHeartRt = maxHeartRt;
	}
	/**
	 * @return the minHeartRt
	 */
	public short getMinHeartRt() {
		return minHeartRt;
	}
	/**
	 * @param minHeartRt the minHeartRt to set
	 */
	public void setMinHeartRt(short minHeartRt) {
		this.minHeartRt = minHeartRt;
	}
	/**
	 * @return the finalMBLevel
	 */
	public short getFinalMBLevel() {
		return finalMBLevel;
	}
	/**
	 * @param finalMBLevel the finalMBLevel to set
	 */
	public void setFinalMBLevel(short finalMBLevel) {
		this.finalMBLevel = finalMBLevel;
	}
	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * @return the cnsAfter
	 */
	public int getCnsAfter() {
		return cnsAfter;
	}
	/**
	 * @param cnsAfter the cnsAfter to set
	 */
	public void setCnsAfter(int cnsAfter) {
		this.cnsAfter = cnsAfter;
	}
	/**
	 * @return the altitudeClass
	 */
	public int getAltitudeClass() {
		return altitudeClass;
	}
	/**
	 * @param altitudeClass the altitudeClass to set
	 */
	public void setAltitudeClass(int altitudeClass) {
		this.altitudeClass = altitudeClass;
	}
	/**
	 * @return the safetyStopTimer
	 */
	public short getSafetyStopTimer() {
		return safetyStopTimer;
	}
	/**
	 * @param safetyStopTimer the safetyStopTimer to set
	 */
	public void setSafetyStopTimer(short safetyStopTimer) {
		this.safetyStopTimer = safetyStopTimer;
	}
	/**
	 * @return the ascentSpeed
	 */
	public short getAscentSpeed() {
		return ascentSpeed;
	}
	/**
	 * @param ascentSpeed the ascentSpeed to set
	 */
	public void setAscentSpeed(short ascentSpeed) {
		this.ascentSpeed = ascentSpeed;
	}
	/**
	 * @return the setMaxHeartRt
	 */
	public short getSetMaxHeartRt() {
		return setMaxHeartRt;
	}
	/**
	 * @param setMaxHeartRt the setMaxHeartRt to set
	 */
	public void setSetMaxHeartRt(short setMaxHeartRt) {
		this.setMaxHeartRt = setMaxHeartRt;
	}
	/**
	 * @return the baseHeartRt
	 */
	public short getBaseHeartRt() {
		return baseHeartRt;
	}
	/**
	 * @param baseHeartRt the baseHeartRt to set
	 */
	public void setBaseHeartRt(short baseHeartRt) {
		this.baseHeartRt = baseHeartRt;
	}
	/**
	 * @return the depthLimit
	 */
	public int getDepthLimit() {
		return depthLimit;
	}
	/**
	 * @param depthLimit the depthLimit to set
	 */
	public void setDepthLimit(int depthLimit) {
		this.depthLimit = depthLimit;
	}
	/**
	 * @return the timeLimit
	 */
	public int getTimeLimit() {
		return timeLimit;
	}
	/**
	 * @param timeLimit the timeLimit to set
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	/**
	 * @return the tankWarning
	 */
	public int getTankWarning() {
		return tankWarning;
	}
	/**
	 * @param tankWarning the tankWarning to set
	 */
	public void setTankWarning(int tankWarning) {
		this.tankWarning = tankWarning;
	}
	/**
	 * @return the tankReserve
	 */
	public int getTankReserve() {
		return tankReserve;
	}
	/**
	 * @param tankReserve the tankReserve to set
	 */
	public void setTankReserve(int tankReserve) {
		this.tankReserve = tankReserve;
	}
	/**
	 * @return the workSensitivity
	 */
	public int getWorkSensitivity() {
		return workSensitivity;
	}
	/**
	 * @param workSensitivity the workSensitivity to set
	 */
	public void setWorkSensitivity(int workSensitivity) {
		this.workSensitivity = workSensitivity;
	}
	/**
	 * @return the desatBefore
	 */
	public int getDesatBefore() {
		return desatBefore;
	}
	/**
	 * @param desatBefore the desatBefore to set
	 */
	public void setDesatBefore(int desatBefore) {
		this.desatBefore = desatBefore;
	}
	/**
	 * @return the noFlyBefore
	 */
	public int getNoFlyBefore() {
		return noFlyBefore;
	}
	/**
	 * @param noFlyBefore the noFlyBefore to set
	 */
	public void setNoFlyBefore(int noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}
	/**
	 * @return the settings1
	 */
	public long getSettings1() {
		return settings1;
	}
	/**
	 * @param settings1 the settings1 to set
	 */
	public void setSettings1(long settings1) {
		this.settings1 = settings1;
	}
	/**
	 * @return the settings2
	 */
	public long getSettings2() {
		return settings2;
	}
	/**
	 * @param settings2 the settings2 to set
	 */
	public void setSettings2(long settings2) {
		this.settings2 = settings2;
	}
	/**
	 * @return the settings3
	 */
	public long getSettings3() {
		return settings3;
	}
	/**
	 * @param settings3 the settings3 to set
	 */
	public void setSettings3(long settings3) {
		this.settings3 = settings3;
	}
	/**
	 * @return the featureSet
	 */
	public long getFeatureSet() {
		return featureSet;
	}
	/**
	 * @param featureSet the featureSet to set
	 */
	public void setFeatureSet(long featureSet) {
		this.featureSet = featureSet;
	}
	/**
	 * @return the decoTemp
	 */
	public short getDecoTemp() {
		return decoTemp;
	}
	/**
	 * @param decoTemp the decoTemp to set
	 */
	public void setDecoTemp(short decoTemp) {
		this.decoTemp = decoTemp;
	}
	/**
	 * @return the warnings2
	 */
	public int getWarnings2() {
		return warnings2;
	}
	/**
	 * @param warnings2 the warnings2 to set
	 */
	public void setWarnings2(int warnings2) {
		this.warnings2 = warnings2;
	}
	/**
	 * @return the otu
	 */
	public int getOtu() {
		return otu;
	}
	/**
	 * @param otu the otu to set
	 */
	public void setOtu(int otu) {
		this.otu = otu;
	}
	/**
	 * @return the gradientFactorLow
	 */
	public int getGradientFactorLow() {
		return gradientFactorLow;
	}
	/**
	 * @param gradientFactorLow the gradientFactorLow to set
	 */
	public void setGradientFactorLow(int gradientFactorLow) {
		this.gradientFactorLow = gradientFactorLow;
	}
	/**
	 * @return the gradientFactorHigh
	 */
	public int getGradientFactorHigh() {
		return gradientFactorHigh;
	}
	/**
	 * @param gradientFactorHigh the gradientFactorHigh to set
	 */
	public void setGradientFactorHigh(int gradientFactorHigh) {
		this.gradientFactorHigh = gradientFactorHigh;
	}
	/**
	 * @return the variable1
	 */
	public int getVariable1() {
		return variable1;
	}
	/**
	 * @param variable1 the variable1 to set
	 */
	public void setVariable1(int variable1) {
		this.variable1 = variable1;
	}
	/**
	 * @return the variable2
	 */
	public int getVariable2() {
		return variable2;
	}
	/**
	 * @param variable2 the variable2 to set
	 */
	public void setVariable2(int variable2) {
		this.variable2 = variable2;
	}
	/**
	 * @return the variable3
	 */
	public int getVariable3() {
		return variable3;
	}
	/**
	 * @param variable3 the variable3 to set
	 */
	public void setVariable3(int variable3) {
		this.variable3 = variable3;
	}
	/**
	 * @return the variable4
	 */
	public long getVariable4() {
		return variable4;
	}
	/**
	 * @param variable4 the variable4 to set
	 */
	public void setVariable4(long variable4) {
		this.variable4 = variable4;
	}
	/**
	 * @return the variable5
	 */
	public long getVariable5() {
		return variable5;
	}
	/**
	 * @param variable5 the variable5 to set
	 */
	public void setVariable5(long variable5) {
		this.variable5 = variable5;
	}
	/**
	 * @return the variable6
	 */
	public long getVariable6() {
		return variable6;
	}
	/**
	 * @param variable6 the variable6 to set
	 */
	public void setVariable6(long variable6) {
		this.variable6 = variable6;
	}
	/**
	 * @return the variable7
	 */
	public long getVariable7() {
		return variable7;
	}
	/**
	 * @param variable7 the variable7 to set
	 */
	public void setVariable7(long variable7) {
		this.variable7 = variable7;
	}
	/**
	 * @return the variable8
	 */
	public long getVariable8() {
		return variable8;
	}
	/**
	 * @param variable8 the variable8 to set
	 */
	public void setVariable8(long variable8) {
		this.variable8 = variable8;
	}
	/**
	 * @return the variable9
	 */
	public long getVariable9() {
		return variable9;
	}
	/**
	 * @param variable9 the variable9 to set
	 */
	public void setVariable9(long variable9) {
		this.variable9 = variable9;
	}
	/**
	 * @return the variable10
	 */
	public long getVariable10() {
		return variable10;
	}
	/**
	 * @param variable10 the variable10 to set
	 */
	public void setVariable10(long variable10) {
		this.variable10 = variable10;
	}
	/**
	 * @return the variable11
	 */
	public long getVariable11() {
		return variable11;
	}
	/**
	 * @param variable11 the variable11 to set
	 */
	public void setVariable11(long variable11) {
		this.variable11 = variable11;
	}
	/**
	 * @return the variable12
	 */
	public long getVariable12() {
		return variable12;
	}
	/**
	 * @param variable12 the variable12 to set
	 */
	public void setVariable12(long variable12) {
		this.variable12 = variable12;
	}
	/**
	 * @return the variable13
	 */
	public long getVariable13() {
		return variable13;
	}
	/**
	 * @param variable13 the variable13 to set
	 */
	public void setVariable13(long variable13) {
		this.variable13 = variable13;
	}
	/**
	 * @return the variable14
	 */
	public long getVariable14() {
		return variable14;
	}
	/**
	 * @param variable14 the variable14 to set
	 */
	public void setVariable14(long variable14) {
		this.variable14 = variable14;
	}
	/**
	 * @return the variable15
	 */
	public long getVariable15() {
		return variable15;
	}
	/**
	 * @param variable15 the variable15 to set
	 */
	public void setVariable15(long variable15) {
		this.variable15 = variable15;
	}
	/**
	 * @return the variable16
	 */
	public long getVariable16() {
		return variable16;
	}
	/**
	 * @param variable16 the variable16 to set
	 */
	public void setVariable16(long variable16) {
		this.variable16 = variable16;
	}
	/**
	 * @return the variable17
	 */
	public long getVariable17() {
		return variable17;
	}
	/**
	 * @param variable17 the variable17 to set
	 */
	public void setVariable17(long variable17) {
		this.variable17 = variable17;
	}
	/**
	 * @return the variable18
	 */
	public long getVariable18() {
		return variable18;
	}
	/**
	 * @param variable18 the variable18 to set
	 */
	public void setVariable18(long variable18) {
		this.variable18 = variable18;
	}
	/**
	 * @return the variable19
	 */
	public long getVariable19() {
		return variable19;
	}
	/**
	 * @param variable19 the variable19 to set
	 */
	public void setVariable19(long variable19) {
		this.variable19 = variable19;
	}
	/**
	 * @return the variable20
	 */
	public long getVariable20() {
		return variable20;
	}
	/**
	 * @param variable20 the variable20 to set
	 */
	public void setVariable20(long variable20) {
		this.variable20 = variable20;
	}
	/**
	 * @return the variable21
	 */
	public long getVariable21() {
		return variable21;
	}
	/**
	 * @param variable21 the variable21 to set
	 */
	public void setVariable21(long variable21) {
		this.variable21 = variable21;
	}
	/**
	 * @return the variable22
	 */
	public long getVariable22() {
		return variable22;
	}
	/**
	 * @param variable22 the variable22 to set
	 */
	public void setVariable22(long variable22) {
		this.variable22 = variable22;
	}
	/**
	 * @return the variable23
	 */
	public long getVariable23() {
		return variable23;
	}
	/**
	 * @param variable23 the variable23 to set
	 */
	public void setVariable23(long variable23) {
		this.variable23 = variable23;
	}
	/**
	 * @return the variable24
	 */
	public long getVariable24() {
		return variable24;
	}
	/**
	 * @param variable24 the variable24 to set
	 */
	public void setVariable24(long variable24) {
		this.variable24 = variable24;
	}
	/**
	 * @return the variable25
	 */
	public long getVariable25() {
		return variable25;
	}
	/**
	 * @param variable25 the variable25 to set
	 */
	public void setVariable25(long variable25) {
		this.variable25 = variable25;
	}
	/**
	 * @return the galileoType
	 */
	public byte getGalileoType() {
		return galileoType;
	}
	/**
	 * @param galileoType the galileoType to set
	 */
	public void setGalileoType(byte galileoType) {
		// Bits 16 and 32 of this value decide whether the swim and sport getters parse dcData.
		// Both bits may be set; each getter then parses on its own.
		this.galileoType = galileoType;
	}
	/**
	 * Schwimmlogik
	 * 
	 * description:
	 * 
	 * if no swimSportElement is availablbe
	 * and the 5th bit is set
	 * 
	 * then a swimming-Session was done
	 * and the Array will be set filled with this data
	 * 
	 */
	
	public short getSwimStrokes() {
		// Returns the stored value only. It is filled by the parse in getSwimDistance.
		return swimStrokes;
	}
	/**
	 * @param swimStrokes the swimStrokes to set
	 */
	public void setSwimStrokes(short swimStrokes) {
		this.swimStrokes = swimStrokes;
	}
	/**
	 * @return the swimDistance
	 */
	public int getSwimDistance() {
		// The parse runs only while swimDistance is still 0 and bit 16 of galileoType is set. Any
		// non-zero distance, whether parsed or set directly, stops it. dcData must be non-null and
		// at least 84 bytes long, otherwise reading its length or allocating the copy throws. A
		// parse that yields distance 0 repeats on every call.
		if (swimDistance == 0 && (galileoType&16) == 16) { // guard-condition; if noSwimData avaliable
			DiveProfileReader profileReader = new GalileoProfileReader();
			byte[] ProfileSwimData = getDcData();
			// Everything from index 84 onward goes to the reader. For example, 100 bytes of dcData
			// give a 16-byte tail copied from indices 84 to 99.
			byte[] backProfileSwimData = new byte[ProfileSwimData.length-84];

			System.arraycopy(ProfileSwimData, 84, backProfileSwimData, 0, ProfileSwimData.length-84);
			profileReader.setProfileSwimSportData(backProfileSwimData);
			// The variable is declared as DiveProfileReader, so the swim getters are reached
			// through the cast.
			swimDistance = ((GalileoProfileReader) profileReader).getSwimDistance();
			// Duration and strokes are filled only as a side effect here. Call getSwimDistance
			// before getSwimDuration or getSwimStrokes, or those return 0 or whatever was set
			// directly.
			swimDuration = ((GalileoProfileReader) profileReader).getSwimDuration();
			swimStrokes = ((GalileoProfileReader) profileReader).getSwimStrokes();
		}
		return swimDistance;
	}
	/**
	 * @param swimDistance the swimDistance to set
	 */
	public void setSwimDistance(int swimDistance) {
		// Setting 0 lets the next getSwimDistance parse dcData again when bit 16 of galileoType is
		// set.
		this.swimDistance = swimDistance;
	}
	/**
	 * @return the swimDuration
	 */
	public long getSwimDuration() {
		// The int field is widened to long on return.
		return swimDuration;
	}
	/**
	 * @param swimDuration the swimDuration to set
	 */
	public void setSwimDuration(int swimDuration) {
		this.swimDuration = swimDuration;
	}

	
	
	
	
	
	/**
	 * 
	 * SportDaten
	 * 
	 * 
	 * 
	 * Sportlogik
	 * 
	 * description:
	 * 
	 * if no swimSportElement is availablbe
	 * and the 6th bit is set
	 * 
	 * then a sportactivity was done
	 * and the Array will be set filled with this data
	 * 
	 */
	
	/**
	 * @return the sportDuration
	 */
	public int getSportDuration() {
		// Returns the stored value only. It is filled by the parse in getSportSteps.
		return sportDuration;
	}
	/**
	 * @param sportDuration the sportDuration to set
	 */
	public void setSportDuration(int sportDuration) {
		this.sportDuration = sportDuration;
	}

	/**
	 * @return the sportSteps
	 */
	public int getSportSteps() {
		// The parse runs only while sportSteps is still 0, bit 32 of galileoType is set, and
		// galileoType is not -1, since galileoType & ~0 equals galileoType. So a type of -1, with
		// every bit set, is skipped even though its 32 bit is set.
		if (sportSteps == 0 && (galileoType&32) == 32 && (galileoType&~0) != -1) { // guard-condition; if no sport data available
			DiveProfileReader profileReader = new GalileoProfileReader();
			byte[] ProfileSwimData = getDcData();
			// Uses the same tail as the swim parse: all bytes from index 84 on. dcData must be
			// non-null and at least 84 bytes long.
			byte[] backProfileSwimData = new byte[ProfileSwimData.length-84];

			System.arraycopy(ProfileSwimData, 84, backProfileSwimData, 0, ProfileSwimData.length-84);
			profileReader.setProfileSwimSportData(backProfileSwimData);
			// All seven sport fields come from one parse. Only getSportSteps triggers it, so call
			// it before reading duration, average steps, ascent, descent or altitudes.
			sportSteps = ((GalileoProfileReader) profileReader).getSportSteps();
			sportAvgSteps = ((GalileoProfileReader) profileReader).getSportAvgSteps();
			sportDescent = ((GalileoProfileReader) profileReader).getSportDescent();
			sportDuration = ((GalileoProfileReader) profileReader).getSportDuration();
			sportMaxAltitude = ((GalileoProfileReader) profileReader).getSportMaxAltitude();
			sportMinAltitude = ((GalileoProfileReader) profileReader).getSportMinAltitude();
			sportAscent = ((GalileoProfileReader) profileReader).getSportAscent();
		}
		return sportSteps;
	}
	/**
	 * @param sportSteps the sportSteps to set
	 */
	public void setSportSteps(int sportSteps) {
		// Setting 0 lets the next getSportSteps parse dcData again when the type check passes.
		this.sportSteps = sportSteps;
	}

	/**
	 * @return the sportAvgSteps
	 */
	public short getSportAvgSteps() {
		return sportAvgSteps;
	}
	/**
	 * @param sportAvgSteps the sportAvgSteps to set
	 */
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

	public short getSkinAvg() {
		return skinAvg;
	}
	public void setSkinAvg(short skinAvg) {
		this.skinAvg = skinAvg;
	}
	public short getSkinMax() {
		return skinMax;
	}
	public void setSkinMax(short skinMax) {
		this.skinMax = skinMax;
	}
	public short getSkinMin() {
		return skinMin;
	}
	public void setSkinMin(short skinMin) {
		this.skinMin = skinMin;
	}

	/**
	 * @return the noStopMin
	 */
	public short getNoStopMin() {
		return noStopMin;
	}
	/**
	 * @param noStopMin the noStopMin to set
	 */
	public void setNoStopMin(short noStopMin) {
		this.noStopMin = noStopMin;
	}
	/**
	 * @return the noStopMbMin
	 */
	public short getNoStopMbMin() {
		return noStopMbMin;
	}
	/**
	 * @param noStopMbMin the noStopMbMin to set
	 */
	public void setNoStopMbMin(short noStopMbMin) {
		this.noStopMbMin = noStopMbMin;
	}
	/**
	 * @return the decoMax
	 */
	public short getDecoMax() {
		return decoMax;
	}
	/**
	 * @param decoMax the decoMax to set
	 */
	public void setDecoMax(short decoMax) {
		this.decoMax = decoMax;
	}
	/**
	 * @return the decoMbMax
	 */
	public short getDecoMbMax() {
		return decoMbMax;
	}
	/**
	 * @param decoMbMax the decoMbMax to set
	 */
	public void setDecoMbMax(short decoMbMax) {
		this.decoMbMax = decoMbMax;
	}
	/**
	 * @return the tatMax
	 */
	public short getTatMax() {
		return tatMax;
	}
	/**
	 * @param tatMax the tatMax to set
	 */
	public void setTatMax(short tatMax) {
		this.tatMax = tatMax;
	}
	/**
	 * @return the tatMbMax
	 */
	public short getTatMbMax() {
		return tatMbMax;
	}
	/**
	 * @param tatMbMax the tatMbMax to set
	 */
	public void setTatMbMax(short tatMbMax) {
		this.tatMbMax = tatMbMax;
	}
	/**
	 * @return the depthTrend
	 */
	public int[] getDepthTrend() {
		// The trend arrays stay null until set. Getters and setters pass the array itself, not a
		// copy.
		return depthTrend;
	}
	/**
	 * @param depthTrend the depthTrend to set
	 */
	public void setDepthTrend(int[] depthTrend) {
		this.depthTrend = depthTrend;
	}
	/**
	 * @return the waterTrend
	 */
	public int[] getWaterTrend() {
		return waterTrend;
	}
	/**
	 * @param waterTrend the waterTrend to set
	 */
	public void setWaterTrend(int[] waterTrend) {
		this.waterTrend = waterTrend;
	}
	/**
	 * @return the alarmTrend
	 */
	public byte[] getAlarmTrend() {
		return alarmTrend;
	}
	/**
	 * @param alarmTrend the alarmTrend to set
	 */
	public void setAlarmTrend(byte[] alarmTrend) {
		this.alarmTrend = alarmTrend;
	}
	/**
	 * @return the alarmTrend2
	 */
	public byte[] getAlarmTrend2() {
		return alarmTrend2;
	}
	/**
	 * @param alarmTrend2 the alarmTrend2 to set
	 */
	public void setAlarmTrend2(byte[] alarmTrend2) {
		this.alarmTrend2 = alarmTrend2;
	}
	/**
	 * @return the alarmTrend3
	 */
	public byte[] getAlarmTrend3() {
		return alarmTrend3;
	}
	/**
	 * @param alarmTrend3 the alarmTrend3 to set
	 */
	public void setAlarmTrend3(byte[] alarmTrend3) {
		this.alarmTrend3 = alarmTrend3;
	}
	/**
	 * @return the rbtTrend
	 */
	public short[] getRbtTrend() {
		return rbtTrend;
	}
	/**
	 * @param rbtTrend the rbtTrend to set
	 */
	public void setRbtTrend(short[] rbtTrend) {
		this.rbtTrend = rbtTrend;
	}
	/**
	 * @return the heartTrend
	 */
	public short[] getHeartTrend() {
		return heartTrend;
	}
	/**
	 * @param heartTrend the heartTrend to set
	 */
	public void setHeartTrend(short[] heartTrend) {
		this.heartTrend = heartTrend;
	}
	/**
	 * @return the skinTrend
	 */
	public short[] getSkinTrend() {
		return skinTrend;
	}
	/**
	 * @param skinTrend the skinTrend to set
	 */
	public void setSkinTrend(short[] skinTrend) {
		this.skinTrend = skinTrend;
	}
	/**
	 * @return the compassTrend
	 */
	public short[] getCompassTrend() {
		return compassTrend;
	}
	/**
	 * @param compassTrend the compassTrend to set
	 */
	public void setCompassTrend(short[] compassTrend) {
		this.compassTrend = compassTrend;
	}
	/**
	 * @return the tankUsedTrend
	 */
	public byte[] getTankUsedTrend() {
		return tankUsedTrend;
	}
	/**
	 * @param tankUsedTrend the tankUsedTrend to set
	 */
	public void setTankUsedTrend(byte[] tankUsedTrend) {
		this.tankUsedTrend = tankUsedTrend;
	}
	

	
}
