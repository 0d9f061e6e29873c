/*
 * Holds one dive's per-sample temperature and alarm/attention trends next to the inherited dive
 * data, fixing the import option and device type at construction. The scaling temperature setter
 * also refreshes the stored maximum temperature, while the plain setter keeps the caller's array
 * as given. Minimum and maximum come from scanning the trend.
 */
package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.dc.base.LoggedDive;

@Deprecated
public class SmartProDive extends LoggedDive {
	private byte[] alarms_att_trend = new byte[0];
	private int[]  temp_trend = new int[0];

	public SmartProDive(byte pv_import_option) {
		setImportOption(pv_import_option);
		setDeviceType((byte) 16);
	}

	@Override
    public boolean hasTempTrace() {
		return true;
	}
	public void setTempTrend_04_Range(int[] data) {
		this.temp_trend = new int[data.length];
		for(int i=0; i < this.temp_trend.length; i++) {
			this.temp_trend[i] = data[i]*4;
		}
		setMaxTemp(solveMaxTemp());
	}
	public void setTempTrend_01_Range(int[] data) {
		this.temp_trend = data;
	}
	public int[] getTempTrend_01C_Range() {
		return this.temp_trend;
	}
	public void setAllarmsAttentionsData(byte[] data) {
		this.alarms_att_trend = data;
	}
	public byte[] getAllarmsAttentions() {
		return this.alarms_att_trend;
	}
	/**
	 * Starts from 0, so an empty trend, or one with only negative values, yields 0.
	 */
	public int solveMaxTemp() {
		int max_int= 0;

		for (int i=0; i<this.temp_trend.length; i++) {
			if (max_int < this.temp_trend[i]) {
				max_int = this.temp_trend[i];
			}
		}
		return max_int;
	}
	/**
	 * Seeds with the first sample so negative values survive; an empty trend yields 0.
	 */
	public int solveMinTemp(){
		int res= 0;
		if (temp_trend.length > 0){
			res = temp_trend[0];
		}
		for (int i= 1; i < temp_trend.length; i++){
			res= Math.min(res, temp_trend[i]);
		}
		return res;
	}
}
