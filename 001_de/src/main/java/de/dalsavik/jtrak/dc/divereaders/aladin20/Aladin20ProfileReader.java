/*
 * Decodes a tag-prefixed, variable-length profile byte stream into four parallel sample series:
 * depth, water temperature and two alarm values. initTrends walks profileData one record at a time
 * and updates a running Trend state. It calls step to append copies of that state whenever a
 * record advances time. The getters then copy the lists out as arrays, scaling depth and water,
 * and return empty arrays until initTrends has filled the lists.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Aladin20ProfileReader extends DiveProfileReader{
    private static Logger logger = Logger
    .getLogger(Aladin20ProfileReader.class);
	
	/**
	 * Tag of each record kind. The lead byte is compared with its payload bits cleared, and the
	 * comment shows the prefix bits that pick the kind. Both sides are sign-extended bytes, so
	 * 0x85 & ~0x3f yields the same int as DELTA_WATER.
	 */
	private byte    DELTA_DEPTH = (byte)0x00;   // 0
	private byte    DELTA_WATER = (byte)0x80;   // 10
	private byte    TIME_INFO   = (byte)0xc0;   // 110
	private byte    DELTA_ALARM = (byte)0xe0;   // 111 0
	private byte    LARGE_DEPTH = (byte)0xf0;   // 111 10
	private byte    LARGE_WATER = (byte)0xf8;   // 111 110
	private byte     ABS_DEPTH  = (byte)0xfc;   // 111 1110
	private byte     ABS_WATER  = (byte)0xfe;   // 111 11110
	
	private byte[]  ALL_ALARMS  = {(byte)0xff,(byte)0x00};   // 11111111 0xxxxxxx
	

	
	/**
	 * step appends to all four lists together, so they keep equal length and index i across them
	 * is one sample.
	 */
	private List<Integer> depthTrend = new ArrayList<Integer>();
	private List<Integer> waterTrend = new ArrayList<Integer>();
	
	private List<Byte>    alarmTrend  = new ArrayList<Byte>();
	private List<Byte>    alarmTrend2 = new ArrayList<Byte>();
	private class Trend{
		int depth;
		int water;
		int alarm;
		int alarm2;
		public Trend(){
			depth = 0;
			water = 0;
			alarm = 0;
			alarm2 = 0;
	    }	
	}	
	public Aladin20ProfileReader(){
		super();
	}

	
	/**
	 * Stored depth values are doubled on copy, so a stored 15 becomes 30; getWaterTempTrend does
	 * the same with a factor of four.
	 */
	public int[] getDepthTrend(){
		int[] trend = new int[depthTrend.size()];
		for (int i = 0 ; i < trend.length; i++) trend[i] = depthTrend.get(i) * 2;

		return trend;
	}

	
	public int[] getWaterTempTrend(){
		int[] trend = new int[waterTrend.size()];
		for (int i = 0 ; i < trend.length; i++) trend[i] = waterTrend.get(i) * 4;

		return trend;
	}

	
	public byte[]  getAlarmTrend(){
		byte[] trend = new byte[alarmTrend.size()];
		for (int i = 0 ; i < trend.length; i++) trend[i] = alarmTrend.get(i);
		
		return trend;
	}

	
	public byte[]  getAlarmTrend2(){
		byte[] trend = new byte[alarmTrend2.size()];
		for (int i = 0 ; i < trend.length; i++) trend[i] = alarmTrend2.get(i);
		
		return trend;
	}

	
	public void initSwimSport() throws ProfileReaderException {	}

	
	/**
	 * A byte that matches no tag aborts with ProfileReaderException naming its position, and
	 * samples appended before that remain in the lists. Only depth records and time-info records
	 * emit samples. Water and alarm records only change the state that the next sample carries.
	 */
	protected void initTrends(boolean skin) throws ProfileReaderException {
		int currentByte = 0;
		Trend trend = new Trend();
		
		while (currentByte < profileData.length){
			
			if ((profileData[currentByte] & ~0x7f) == DELTA_DEPTH){
				logger.debug("currentByte :" + currentByte);   
				trend.depth += ByteUtils.ByteToS7(profileData[currentByte
				                                     
				                                     ]);
				logger.debug("depth: " + ByteUtils.ByteToS7(profileData[currentByte]));   
				step(trend,1);
				currentByte++;
			}else if ((profileData[currentByte] & ~0x3f) == DELTA_WATER){    
				trend.water += ByteUtils.ByteToS6(profileData[currentByte]);                                     
				currentByte++;                         
			}else if ((profileData[currentByte] & ~0x1f) == TIME_INFO){    
				int value = profileData[currentByte] & 0x1f;              
				step(trend,value);                                    
				currentByte++;
			}else if ((profileData[currentByte] & ~0xf) == DELTA_ALARM){
				trend.alarm = profileData[currentByte] & 0xf;             
				currentByte++;
			}else if ((profileData[currentByte] & ~7) == LARGE_DEPTH){
				trend.depth += ByteUtils.ByteToS11(new byte[] {profileData[currentByte],profileData[currentByte +1]});
				logger.debug("LARGE_DELTA_DEPTH: " + trend.depth);   
				step(trend,1);
				currentByte +=2;
			}else if ((profileData[currentByte] & ~3) == LARGE_WATER){
				trend.water += ByteUtils.ByteToS10(new byte[] {profileData[currentByte],profileData[currentByte +1]});
				logger.debug("LARGE_WATER: " + trend.water);   
				currentByte +=2;
			}else if ((profileData[currentByte] & ~1) == ABS_DEPTH){
				// Absolute records replace the running value instead of adding to it. They take
				// the two bytes after the tag in reverse stream order.
				trend.depth = ByteUtils.ByteToS16(new byte[] {profileData[currentByte +2],profileData[currentByte +1]});
				logger.debug("ABS_DEPTH: " + trend.depth);   
				step(trend,1);
				currentByte +=3;
			}else if ((profileData[currentByte] & ~0) == ABS_WATER){
				trend.water = ByteUtils.ByteToS16(new byte[] {profileData[currentByte +2],profileData[currentByte +1]});
				logger.debug("ABS_WATER: " + trend.water);   
				currentByte +=3;
			}else if ((profileData[currentByte] & ~0) == ALL_ALARMS[0] && (profileData[currentByte+1] & ~0x7f) == ALL_ALARMS[1]){   
				trend.alarm2 = profileData[currentByte+1] & 0x7f;
				currentByte +=2;

			} else throw new ProfileReaderException("Byte " + currentByte + " of "+ profileData.length + ": Error in reading the profile data");              
		}
	}
	private void step(Trend values, int n){
		for (int i=0; i < n; i++){
			depthTrend.add(values.depth);             
			waterTrend.add(values.water);
			alarmTrend.add((byte)values.alarm);
			alarmTrend2.add((byte)values.alarm2);
		}
	}	




}
