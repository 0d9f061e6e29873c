/*
 * Decodes the fixed-layout header of a raw dive record held in the inherited binary array. Each
 * getter copies its field from a fixed offset with System.arraycopy and converts it with a
 * ByteUtils helper. The getters therefore share no state and can be called in any order once
 * setBinary has supplied the data. Temperatures are read with signed conversion and UTC difference
 * as a raw byte. All other fields use unsigned conversion.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

public class Aladin20Reader extends DiveDCReader{
	
	
	public Aladin20Reader() {
		super();
	}

	/**
	 * Reads bytes 4 to 7. The furthest field any getter reads ends at byte 69, so a record shorter
	 * than 70 bytes makes the later getters throw ArrayIndexOutOfBoundsException.
	 */
	public long getSize(){

		byte[] size = new byte[4];
		System.arraycopy(binary,4, size, 0, 4);
		return ByteUtils.ByteToU32(size);
	}

	public long getImmersion(){

		byte[] immersion    = new byte[4];
		System.arraycopy(binary,8, immersion, 0, 4);
		return ByteUtils.ByteToU32(immersion);
	}

	/**
	 * Returned without conversion, so bytes of 0x80 and above come back negative.
	 */
	public byte getUTCDifference(){
		byte[] utcDifference = new byte[1];
		System.arraycopy(binary,16, utcDifference, 0, 1);
		return utcDifference[0];        
	}

	public short getRepetitiveNo(){
		byte[] repetitiveNo = new byte[1];
		System.arraycopy(binary,17, repetitiveNo, 0, 1);

		return  ByteUtils.ByteToU8(repetitiveNo[0]);   
	}

	public short getMBLevel(){
		byte[] mbLevel = new byte[1];
		System.arraycopy(binary,18, mbLevel, 0, 1);

		return  ByteUtils.ByteToU8(mbLevel[0]);    
	}
	
	public short getBatteryQuality(){
		byte[] batteryQuality = new byte[1];
		System.arraycopy(binary,37, batteryQuality, 0, 1);

		return  ByteUtils.ByteToU8(batteryQuality[0]);    
	}

	public int getWarnings(){
		byte[] warnings = new byte[2];
		System.arraycopy(binary,20, warnings, 0, 2);

		return ByteUtils.ByteToU16(warnings);   
	}

	public int getMaxDepth(){
		byte[] maxDepth = new byte[2];
		System.arraycopy(binary,22, maxDepth, 0, 2);

		return ByteUtils.ByteToU16(maxDepth);   
	}
	
	public int getDiveTime(){
		byte[] diveTime = new byte[2];
		System.arraycopy(binary,26, diveTime, 0, 2);

		return ByteUtils.ByteToU16(diveTime);   
	}
	
	/**
	 * Min, max, air and deco temperatures use ByteToS16, unlike the two-byte fields around them,
	 * so their sign survives.
	 */
	public short getMinTemperature(){
		byte[] minTemp = new byte[2];
		System.arraycopy(binary,30, minTemp, 0, 2);
		
		return ByteUtils.ByteToS16(minTemp); 
	}

	public short getAirTemperature(){
		byte[] airTemp = new byte[2];
		System.arraycopy(binary,32, airTemp, 0, 2);
		
		return ByteUtils.ByteToS16(airTemp); 
	}

	/**
	 * O2 mixtures 1 to 3 sit in the single bytes 34, 35 and 36. The matching PPO2 limits 1 to 3
	 * are two-byte fields at 46, 48 and 50.
	 */
	public int getO2Mixture(){
		byte[] o2Mixture = new byte[2];
		System.arraycopy(binary,34, o2Mixture, 0, 1);
		
		return ByteUtils.ByteToU8(o2Mixture[0]); 
	}
	public short getSafetyStopTimer(){
		byte[] safetyStopTimer = new byte[1];
		System.arraycopy(binary,38, safetyStopTimer, 0, 1);

		return  ByteUtils.ByteToU8(safetyStopTimer[0]);    
	}
	
	public short getAscentSpeed(){
		byte[] ascentSpeed = new byte[1];
		System.arraycopy(binary,39, ascentSpeed, 0, 1);

		return  ByteUtils.ByteToU8(ascentSpeed[0]);    
	}
	
	public int getInterval(){
		byte[] interval = new byte[2];
		System.arraycopy(binary,40, interval, 0, 2);
		
		return ByteUtils.ByteToU16(interval);
	}
	
	public int getCnsO2After(){
		byte[] cnsAfter = new byte[2];
		System.arraycopy(binary,42, cnsAfter, 0, 2);
		
		return ByteUtils.ByteToU16(cnsAfter);
	}
	
	public int getAltitudeClass(){
		byte[] altitude = new byte[2];
		System.arraycopy(binary,44, altitude, 0, 2);
		
		return ByteUtils.ByteToU16(altitude);
	}
	
	public int getPPO2UserLimit(){
		byte[] ppo2UserLimit = new byte[2];
		System.arraycopy(binary,46, ppo2UserLimit, 0, 2);
		
		return ByteUtils.ByteToU16(ppo2UserLimit);
	}
	
	public int getDepthLimit(){
		byte[] depthLimit = new byte[2];
		System.arraycopy(binary,52, depthLimit, 0, 2);
		
		return ByteUtils.ByteToU16(depthLimit);
	}
	
	public int getDiveTimeLimit(){
		byte[] diveTimeLimit = new byte[2];
		System.arraycopy(binary,54, diveTimeLimit, 0, 2);
		
		return ByteUtils.ByteToU16(diveTimeLimit);
	}
	
	public int getDesatBefore(){
		byte[] desatBefore = new byte[2];
		System.arraycopy(binary,56, desatBefore, 0, 2);
		
		return ByteUtils.ByteToU16(desatBefore);
	}
	
	public int getNoFlyBefore(){
		byte[] noFlyBefore = new byte[2];
		System.arraycopy(binary,58, noFlyBefore, 0, 2);
		
		return ByteUtils.ByteToU16(noFlyBefore);
	}
	
	/**
	 * Settings and feature set are four-byte fields at 60 and 64, returned as long to hold the
	 * full unsigned 32-bit range.
	 */
	public long getDiveSettings(){
		byte[] diveSettings = new byte[4];
		System.arraycopy(binary,60, diveSettings, 0, 4);
		
		return ByteUtils.ByteToU32(diveSettings);
	}
	
	public long getFeatureSet(){
		byte[] featureSet = new byte[4];
		System.arraycopy(binary,64, featureSet, 0, 4);
		
		return ByteUtils.ByteToU32(featureSet);
	}
	
	public short getDecoTemperature(){
		byte[] decoTemp = new byte[2];
		System.arraycopy(binary,68, decoTemp, 0, 2);
		
		return ByteUtils.ByteToS16(decoTemp); 
	}
	
	/**
	 * The getters are not in offset order. Final MB level (19), average depth (24) and max
	 * temperature (28) are declared after the others but sit between them in the record.
	 */
	public short getFinalMBLevel(){
		byte[] mbFinal = new byte[1];
		System.arraycopy(binary,19, mbFinal, 0, 1);

		return  ByteUtils.ByteToU8(mbFinal[0]);    
	}
	
	public int getAvgDepth(){
		byte[] avgDepth = new byte[2];
		System.arraycopy(binary,24, avgDepth, 0, 2);
		
		return ByteUtils.ByteToU16(avgDepth); 
	}
	
	public short getMaxTemperature(){
		byte[] maxTemp = new byte[2];
		System.arraycopy(binary,28, maxTemp, 0, 2);
		
		return ByteUtils.ByteToS16(maxTemp); 
	}

	public int getO2Mixture2(){
		byte[] o2Mixture = new byte[1];
		System.arraycopy(binary,35, o2Mixture, 0, 1);
		
		return ByteUtils.ByteToU8(o2Mixture[0]); 
	}
	
	public int getO2Mixture3(){
		byte[] o2Mixture = new byte[1];
		System.arraycopy(binary,36, o2Mixture, 0, 1);
		
		return ByteUtils.ByteToU8(o2Mixture[0]); 
	}
	
	public int getPPO2UserLimit2(){
		byte[] ppo2UserLimit = new byte[2];
		System.arraycopy(binary,48, ppo2UserLimit, 0, 2);
		
		return ByteUtils.ByteToU16(ppo2UserLimit);
	}
	
	public int getPPO2UserLimit3(){
		byte[] ppo2UserLimit = new byte[2];
		System.arraycopy(binary,50, ppo2UserLimit, 0, 2);
		
		return ByteUtils.ByteToU16(ppo2UserLimit);
	}



	

}
