/*
 * Decodes SmartPro profile bytes into parallel depth, water temperature and alarm lists.
 * initTrends keeps running values in a Trend, and on each depth or time entry step appends the
 * current values as samples. Temperature and alarm entries only change the running values, so they
 * show up in later samples. The getters copy the lists into new arrays, multiplying depth by 2 and
 * temperature by 4.
 */
package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

public class SmartProProfileReader extends DiveProfileReader {

	private class Trend{
		int depth = 0;
		int water = 0;

		int alarm = 0;
	}

	/**
	 * Each prefix is compared with the byte masked to that prefix's length, and a later test is
	 * reached only when every earlier one failed.
	 */
	private byte DELTA_DEPTH = 0;
	private byte DELTA_WATER_TEMP = (byte)0x80;
	private byte TIME_INFO = (byte)0xC0;
	private byte ALARM = (byte)0xE0;
	private byte LARGE_DELTA_DEPTH = (byte)0xF0;
	private byte LARGE_DELTA_WATER_TEMP = (byte)0xF8;
	private byte ABS_DEPTH = (byte)0xFC;
	private byte ABS_WATER_TEMP = (byte)0xFE;

	private Vector<Integer> depthTrend = new Vector<Integer>();
	private Vector<Integer> waterTempTrend = new Vector<Integer>();
	private Vector<Byte> alarmTrend = new Vector<Byte>();



	public int[] getDepthTrend(){
		int[] trend = new int[depthTrend.size()];
		for(int i=0; i < trend.length; i++){
			trend[i] = depthTrend.get(i) * 2;
		}
		return trend;
	}
	public int[] getWaterTempTrend(){
		int[] trend = new int[waterTempTrend.size()];
		for(int i=0; i < trend.length; i++){
			trend[i] = waterTempTrend.get(i) * 4;
		}
		return trend;
	}
	public byte[] getAlarmTrend(){
		byte[] trend = new byte[alarmTrend.size()];
		for(int i=0; i < trend.length; i++){
			trend[i] = alarmTrend.get(i);
		}
		return trend;
	}
	@Override
	public void initSwimSport() throws ProfileReaderException {
	}
	@Override
	protected void initTrends(boolean hasSkin) throws ProfileReaderException {
		// Running values start at 0, so samples before any absolute entry are relative to zero.
		Trend t = new Trend();
		int aktualByte = 0;

		while(aktualByte<profileData.length){

			// A byte of 0x00-0x7F is a depth step followed by one sample; for example, a running
			// depth of 10 and a decoded step of -2 append 8.
			if((profileData[aktualByte] & (byte)0x80)==DELTA_DEPTH){
				t.depth += ByteUtils.ByteToS7(profileData[aktualByte]);
				step(t, 1);
				aktualByte++;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xC0)==DELTA_WATER_TEMP){
				t.water += ByteUtils.ByteToS6(profileData[aktualByte]);
				aktualByte++;
				continue;
			}
			// The low 5 bits repeat the current values that many times; a count of 0 appends
			// nothing.
			if((profileData[aktualByte] & (byte)0xE0)==TIME_INFO){
				int value = profileData[aktualByte] & (byte)0x1F;
				step(t, value);
				aktualByte++;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xF0)==ALARM){
				// The alarm keeps its low 2 bits and stays in force for every later sample until
				// replaced.
				t.alarm = profileData[aktualByte] & (byte)0x03;
				aktualByte++;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xF8)==LARGE_DELTA_DEPTH){
				t.depth += ByteUtils.ByteToS11(new byte[]{profileData[aktualByte], profileData[aktualByte+1]});
				step(t, 1);
				aktualByte+=2;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xFC)==LARGE_DELTA_WATER_TEMP){
				t.water += ByteUtils.ByteToS10(new byte[]{profileData[aktualByte], profileData[aktualByte+1]});
				aktualByte+=2;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xFE)==ABS_DEPTH){
				t.depth = ByteUtils.ByteToS16(new byte[]{profileData[aktualByte], profileData[aktualByte+1], profileData[aktualByte+2]});
				step(t, 1);
				aktualByte+=3;
				continue;
			}
			if((profileData[aktualByte] & (byte)0xFF)==ABS_WATER_TEMP){
				t.water = ByteUtils.ByteToS16(new byte[]{profileData[aktualByte], profileData[aktualByte+1], profileData[aktualByte+2]});
				aktualByte+=3;
				continue;
			}
			// Only 0xFF reaches this point, and it aborts the whole profile.
			throw new ProfileReaderException("Error in reading the profile data");
		}
	}
	private void step(Trend values, int n){
		for(int i=0; i < n; i++){
			depthTrend.add(values.depth);
			waterTempTrend.add(values.water);
			alarmTrend.add((byte)values.alarm);
		}
	}
}
