/*
 * Holds a dive's temperature and alarm traces on top of the shared logged-dive data and marks the
 * dive as device type 16. getTempTrend_01C_Range() returns the temperature array.
 * setTempTrend_04_Range() fills it with the raw samples multiplied by 4 and sets the maximum
 * temperature, while setTempTrend_01_Range() stores the given array unchanged.
 */
package de.dalsavik.jtrak.dc.smartpro;

import de.dalsavik.jtrak.dc.base.LoggedDive;

public class SmartProDive extends LoggedDive {
	private byte[] alarms_att_trend=new byte[0];
	private int[] temp_trend=new int[0];
	
	public SmartProDive(byte pv_import_option)
	{
		this.setImportOption(pv_import_option);
		this.setDeviceType((byte)16);
	}

	public boolean hasTempTrace() {
		return true;
	}

	public void setTempTrend_04_Range(int[] data)
	{
		temp_trend=new int[data.length];
		for(int i=0;i<temp_trend.length;i++)
			temp_trend[i]=data[i]*4;
		this.setMaxTemp(solveMaxTemp());
	}

	public void setTempTrend_01_Range(int[] data)
	{
		temp_trend=data;
	}
	public int[] getTempTrend_01C_Range()
	{
		return temp_trend;
	}
	public void setAllarmsAttentionsData(byte[] data)
	{
		this.alarms_att_trend=data;
	}

	public byte[] getAllarmsAttentions()
	{
		return this.alarms_att_trend;
	}

	public int solveMaxTemp()
	{
		// Starting at 0 means an empty or all-negative trace yields 0.
		int max_int=0;
		for(int i=0;i<temp_trend.length;i++)
			if(max_int<temp_trend[i])
				max_int=temp_trend[i];
		return max_int;
	}

	public int solveMinTemp()
	{
		int res=0;
		// An empty trace yields 0; otherwise the search starts from the first sample.
		if(temp_trend.length >0){
			res=temp_trend[0];
			for(int i=1;i<temp_trend.length;i++)
				res=Math.min(res, temp_trend[i]);
		}
		return res;
	}



}
