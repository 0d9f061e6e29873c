/*
 * Decodes one dive record: a fixed-layout header followed by a variable-length profile of
 * flag-prefixed records. readHeader() reads the header fields in order and advances currentDivePos
 * alongside the buffer position, so readFollowFlag() can stop at the dive size. readData() runs
 * initTrendArrays() to prescan and size the depth, temperature and alarm arrays, decodes into
 * them, fills the last slot in closeTrendArrays() and hands them to the SmartProDive.
 * executeParse() parses a whole download, and parseProfil() re-decodes the stored profile of one
 * dive.
 */
package de.dalsavik.jtrak.dc.smartpro;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SmartProDiveParser extends DiveParser {
	//Following Flags
	private static final int FLAG_DELTA_DEPTH=0;
	private static final int FLAG_DELTA_WATER_TEMP=1;
	private static final int FLAG_TIME_INFO=2;
	private static final int FLAG_ALARMS_ATT=3;
	private static final int FLAG_LARGE_DELTA_DEPTH=4;
	private static final int FLAG_LARGE_DELTA_WATER_TEMP=5;
	private static final int FLAG_ABSOLUTE_DEPTH=6;
	private static final int FLAG_ABSOLUTE_WATER_TEMP=7;
	private static final int FLAG_NO_FLAG=8;
	//Variablen
	private int iv_version=0;
	
	private int[] temperature_trend=null;
	private int[] depth_trend=null;
	private byte[] alarms_att_trend=null;
	/**
	 * Index of the next sample slot; only depth and time records advance it, while temperature and
	 * alarm records write into the pending slot.
	 */
	private int trend_count=0;
	/**
	 * Indexes of the newest value of each channel; delta records add to them, and depth records
	 * copy the other channels forward from them.
	 */
	private int lastTempPos;
	private int lastAllarmsPos;
	private int lastDepthPos;
	static Logger logger = Logger.getLogger(SmartProDiveParser.class);

	
	public SmartProDiveParser(byte[] data, long pv_ID, long pv_timeoffset) {
		super(data,pv_ID,pv_timeoffset);
	}
	protected void readHeader()
	{
		SmartProDive lvDive=(SmartProDive)currentDive;
		skip(4);
		currentDivePos+=4;

		read32();
		currentDivePos+=4;
		// The size covers the whole dive record including the 8 bytes already consumed, which is
		// why the raw copy starts at pos-8.
		currentDiveSize= ByteUtils.ByteToU32(digitBuffer);
		logger.debug("dive data size: "+currentDiveSize);
		byte[] rawData=new byte[(int)currentDiveSize];
		System.arraycopy(buf, pos-8, rawData, 0, (int)currentDiveSize);
		currentDive.setRawData(rawData);
		
		
		read32();
		currentDivePos+=4;
		long immersion=ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: "+currentDive.getImmersion());
		
		skip(4);
		currentDivePos+=4;
		read8();
		currentDivePos++;
		currentDive.setWarnings(digitBuffer[0]);
		read8();
		currentDivePos++;
		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));

		logger.debug("MB-Level: "+currentDive.getMBLevel());
		read16();
		currentDivePos+=2;
		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: "+currentDive.getMaxDepth());
		read16();
		currentDivePos+=2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: "+currentDive.getDiveTime());
		read16();
		currentDivePos+=2;
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: "+currentDive.getMinTemp());
		read16();
		currentDivePos+=2;
		currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("O2 mixture: "+currentDive.getO2mixture());
		read16();
		currentDivePos+=2;
		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : "+currentDive.getInterval());
		
		// This word is read only to keep later fields aligned; the altitude class is the next one.
		read16();
		currentDivePos+=2;
		read16();
		currentDivePos+=2;
		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altiuide Class: "+currentDive.getAltiuideClass());
		// Three words are skipped this way; the fourth is desat-before.
		read16();
		currentDivePos+=2;
		read16();
		currentDivePos+=2;
		read16();
		currentDivePos+=2;
		read16();
		currentDivePos+=2;
		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: "+currentDive.getDesatBefore());
		read16();
		currentDivePos+=2;
		skip(6);
		currentDivePos+=6;

		read16();
		currentDivePos+=2;
		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("DiveSettings: "+currentDive.getDiveSettings());
		skip(2);
		currentDivePos+=2;
		// The remaining header bytes are skipped so the profile starts on its first flag byte.
		skip(40);
		currentDivePos+=40;

	}

	protected void readData()
	{
		SmartProDive lvDive=(SmartProDive)currentDive;
		int lv_next_flag=0;
		// Must run first: the arrays are sized by this prescan, and every decode step indexes them
		// by trend_count.
		initTrendArrays();
		while(true)
		{
			lv_next_flag=readFollowFlag();
			if(lv_next_flag==FLAG_NO_FLAG)
				break;
			switch(lv_next_flag)
			{
				case FLAG_DELTA_DEPTH:
					readDeltaDepth();
					break;
				case FLAG_DELTA_WATER_TEMP:
					readDeltaTemp();
					break;
				case FLAG_TIME_INFO:
					readTimeInfo();
					break;
				case FLAG_ALARMS_ATT:
					readAlarms();
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					readLargeDeltaDepth();
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					readLargeDeltaTemp();
					break;
				case FLAG_ABSOLUTE_DEPTH:
					readAbsDepth();
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					readAbsTemp();
					break;
			}
		}
		closeTrendArrays();
		// Going through the _04 setter makes the dive store the temperatures multiplied by 4 and
		// set its maximum temperature.
		lvDive.setTempTrend_04_Range(temperature_trend);
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
	}

	private void initTrendArrays(){
		int lv_orig_pos=pos;
		int lv_orig_dive_pos=currentDivePos;
		int lv_dive_time=0;
		int lv_next_flag=0;
		boolean lv_pos_used=false;
		
		while(true)
		{
			lv_next_flag=readFollowFlag();
			if(lv_next_flag==FLAG_NO_FLAG)
				break;
			// The first record reserves one extra slot; e.g. absolute depth followed by two delta
			// depths counts 1+3=4.
			if(lv_dive_time==0)
				lv_dive_time++;
			switch(lv_next_flag)
			{
				case FLAG_DELTA_DEPTH:
					skip(1);currentDivePos+=1;
					lv_dive_time++;
					lv_pos_used=false;
					break;
				case FLAG_DELTA_WATER_TEMP:
					skip(1);currentDivePos+=1;
					lv_pos_used=true;
					break;
				case FLAG_TIME_INFO:
					// Adds the count held in the low 5 bits of the current byte, read before the
					// byte is skipped.
					lv_dive_time+=ByteUtils.ByteToU8((byte) (buf[pos]&0x1F));
					skip(1);currentDivePos+=1;
					lv_pos_used=false;
					break;
				case FLAG_ALARMS_ATT:
					skip(1);currentDivePos+=1;
					lv_pos_used=true;
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					lv_dive_time++;
					skip(2);currentDivePos+=2;
					lv_pos_used=false;
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					skip(2);currentDivePos+=2;
					lv_pos_used=true;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time++;
					skip(3);currentDivePos+=3;
					lv_pos_used=false;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					skip(3);currentDivePos+=3;
					lv_pos_used=true;
					break;
			}	
		}
		// Rewinds both positions so readData() decodes from the same start.
		pos=lv_orig_pos;
		currentDivePos=lv_orig_dive_pos;
		logger.debug("init with: "+lv_dive_time);
		// Ending on a record that advances the count drops the extra slot, so 4 becomes 3 for the
		// three depth samples; ending on a temperature or alarm record keeps the slot for that
		// pending value.
		if(!lv_pos_used && lv_dive_time>0)
			lv_dive_time--;
		temperature_trend=new int[lv_dive_time];
		depth_trend=new int[lv_dive_time];
		alarms_att_trend=new byte[lv_dive_time];
		trend_count=0;
		lastAllarmsPos=0;
		lastTempPos=0;
		lastDepthPos=0;
	}

	private void closeTrendArrays(){
		if(depth_trend.length!=0){
			// Copies each channel's last known value into the final slot, so a trailing
			// temperature-only or alarm-only slot also gets depth; an empty profile is left as is.
			depth_trend[depth_trend.length-1]=depth_trend[lastDepthPos];
			temperature_trend[depth_trend.length-1]=temperature_trend[lastTempPos];
			alarms_att_trend[depth_trend.length-1]=alarms_att_trend[lastAllarmsPos];
		}
}
	/*
	 * The leading bits of the next byte select the record type:
	 * 0xxxxxxx delta depth, 10xxxxxx delta temperature, 110xxxxx time info,
	 * 1110xxxx alarms, 11110xxx large delta depth, 111110xx large delta temperature,
	 * 1111110x absolute depth, 11111110 absolute temperature.
	 */
	private int readFollowFlag()
	{
		byte follow=0;
		// Stops at the end of the buffer or once currentDivePos reaches the dive size.
		if(available()<=0 || currentDivePos>=currentDiveSize)
			return FLAG_NO_FLAG;
		// Only peeks; the record readers read this byte again as the first byte of their payload.
		follow=buf[pos];

		if(follow==(byte)0xFE)
		{
			if(available()>2)
				return FLAG_ABSOLUTE_WATER_TEMP;
			else
				return FLAG_NO_FLAG;
		}
		if((follow&(byte)0xFE)==(byte)0xFC)
		{
			if(available()>2)
				return FLAG_ABSOLUTE_DEPTH;
			else 
				return FLAG_NO_FLAG;
		}
		if((follow&(byte)0xFC)==(byte)0xF8)
		{
			if(available()>1)
				return FLAG_LARGE_DELTA_WATER_TEMP;
			else
				return FLAG_NO_FLAG;
		}
		if((follow&(byte)0xF8)==(byte)0xF0)
		{
			if(available()>1)
				return FLAG_LARGE_DELTA_DEPTH;
			else
				return FLAG_NO_FLAG;
		}
		if((follow&(byte)0xF0)==(byte)0xE0)
		{
			return FLAG_ALARMS_ATT;
		}
		if((follow&(byte)0xE0)==(byte)0xC0)
		{
			return FLAG_TIME_INFO;
		}
		if((follow&(byte)0xC0)==(byte)0x80)
		{
			return FLAG_DELTA_WATER_TEMP;
		}
		if((follow&(byte)0x80)==0x00)
		{
			return FLAG_DELTA_DEPTH;
		}
		else return FLAG_NO_FLAG;
	}
	private void readDeltaDepth()
	{
		byte lv_byte;
		read8();
		currentDivePos+=1;
		// The signed 7-bit step is added to the last depth, and the other channels are carried
		// forward so every sample has all three values.
		lv_byte=ByteUtils.ByteToS7(digitBuffer[0]);
		depth_trend[trend_count]=depth_trend[lastDepthPos]+lv_byte;
		temperature_trend[trend_count]=temperature_trend[lastTempPos];
		alarms_att_trend[trend_count]=alarms_att_trend[lastAllarmsPos];
		 lastTempPos=trend_count;lastDepthPos=trend_count;lastAllarmsPos=trend_count;
		trend_count++;
		logger.debug("DELTA_DEPTH: "+lv_byte);

	}
	private void readDeltaTemp()
	{
		byte lv_byte;
		read8();
		currentDivePos+=1;
		lv_byte=ByteUtils.ByteToS6(digitBuffer[0]);
		//ohne rückrechnung in 1/10°C
		temperature_trend[trend_count]=temperature_trend[lastTempPos]+lv_byte;
		lastTempPos=trend_count;
		logger.debug("DELTA_TEMP: "+lv_byte);
	}
	private void readTimeInfo()
	{
		int lv_int;
		read8();
		currentDivePos+=1;
		lv_int=ByteUtils.ByteToU8((byte) (digitBuffer[0]&0x1F));
		// Repeats the last values as many times as the low 5 bits say; e.g. 3 fills three slots
		// and leaves the last positions on the third.
		for(int i=0;i<lv_int;i++)
		{
			depth_trend[trend_count]=depth_trend[lastDepthPos];
			temperature_trend[trend_count]=temperature_trend[lastTempPos];
			alarms_att_trend[trend_count]=alarms_att_trend[lastAllarmsPos];
			trend_count++;
		}
		lastTempPos=trend_count-1;lastDepthPos=trend_count-1;lastAllarmsPos=trend_count-1;
		logger.debug("TIME_INFO: "+lv_int);
	}
	private void readAlarms()
	{
		byte lv_byte;
		read8();
		currentDivePos+=1;
		lv_byte=(byte) (digitBuffer[0]&0x03);//nur die letzten beiden(rechts) sollen interessieren
		alarms_att_trend[trend_count]=lv_byte;
		lastAllarmsPos=trend_count;
		logger.debug("ALARMS_ATT: "+lv_byte);
	}
	private void readLargeDeltaDepth()
	{
		short lv_short;
		read16();
		currentDivePos+=2;
		lv_short=ByteUtils.ByteToS11(new byte[]{digitBuffer[0],digitBuffer[1]});
		depth_trend[trend_count]=lv_short+depth_trend[lastDepthPos];
		temperature_trend[trend_count]=temperature_trend[lastTempPos];
		alarms_att_trend[trend_count]=alarms_att_trend[lastAllarmsPos];
		 lastTempPos=trend_count;lastDepthPos=trend_count;lastAllarmsPos=trend_count;
		trend_count++;
		logger.debug("LARGE_DELTA_DEPTH: "+lv_short);
	}
	private void readLargeDeltaTemp()
	{
		short lv_short;
		read16();
		currentDivePos+=2;
		lv_short=ByteUtils.ByteToS10(new byte[]{digitBuffer[0],digitBuffer[1]});
		temperature_trend[trend_count]= lv_short+temperature_trend[lastTempPos];
		lastTempPos=trend_count;
		logger.debug("LARGE_DELTA_TEMP: "+lv_short);
	}
	private void readAbsDepth()
	{
		short lv_short;
		read24();
		currentDivePos+=3;
		// Only the second and third bytes carry the value, passed in reversed order.
		lv_short=ByteUtils.ByteToS16(new byte[]{digitBuffer[2],digitBuffer[1]});
		depth_trend[trend_count]=lv_short;
		temperature_trend[trend_count]=temperature_trend[lastTempPos];
		alarms_att_trend[trend_count]=alarms_att_trend[lastAllarmsPos];
		lastTempPos=trend_count;lastDepthPos=trend_count;lastAllarmsPos=trend_count;
		trend_count++;
		logger.debug("ABSOLUTE_DEPTH: "+lv_short);
	}
	private void readAbsTemp()
	{
		short lv_short;
		read24();
		currentDivePos+=3;
		lv_short=ByteUtils.ByteToS16(new byte[]{digitBuffer[2],digitBuffer[1]});
		temperature_trend[trend_count]=lv_short;
		lastTempPos=trend_count;
		logger.debug("ABSOLUTE_WATER_TEMP: "+lv_short);
	}
	

	public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timeoffset)
	{
		// Any exception is logged and null is returned instead of a partial list.
		Vector<Dive> lv_v=null;
		try{
			SmartProDiveParser lv_parser=new SmartProDiveParser(pv_data,pv_ID,pv_timeoffset);
			lv_v=lv_parser.parseDives();
		}catch(Exception e)
		{
			logger.error(e);
		}
		return lv_v;
	}

	public static void parseProfil(Dive pvDive)
	{
		SmartProDiveParser lv_parser=new SmartProDiveParser(pvDive.getProfilData(),pvDive.getDeviceID(),0);
		lv_parser.currentDive=(SmartProDive)pvDive;
		lv_parser.currentDivePos=0;
		// The dive must be a SmartProDive. With the size set to length-1, a record starting at the
		// final byte is not decoded.
		lv_parser.currentDiveSize=pvDive.getProfilData().length-1;
		lv_parser.readData();
	}
	protected void initDive()
	{
		// Import option 3 and the parser's device ID are set on every new dive.
		currentDive=new SmartProDive((byte)3);
		currentDive.setDeviceID(DEVICE_ID);
	}
}
