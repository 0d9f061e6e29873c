/*
 * Builds one of five fixed demo dives from a number. Each gets a 200-sample synthetic depth and
 * temperature trend, an all-zero alarm array of the same length, a location, and summary values
 * matching the chosen trend. Numbers 1, 3 and any other value use the deeper profile (type 0); 2
 * and 4 use the shallower one (type 1).
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;

import java.util.GregorianCalendar;

public class SmartProDemoDive extends SmartProDive{

	
	public SmartProDemoDive(int pv_nr){
		super((byte)3);
		if (pv_nr == 1){
			this.setAllarmsAttentionsData(new byte[200]);
			this.setDepth_1mbar_Range (getTestDepth(0));
			this.setTempTrend_01_Range (getTestTemp(0));
			this.setDeviceID (123456);
			this.setDeviceType ((byte)0x10);
			this.setDate (new GregorianCalendar(2000,11,11,5,33).getTime());
			this.setLocation ("Rangali Outside");
			// 1160 matches the peak of depth profile 0 (29 * 40).
			this.setMaxDepth (1160);
			this.setMinTemp (222);
			this.setDiveTime (8);
			this.setO2mixture (25);
			// Only dive 1 sets a warnings value.
			this.setWarnings ((byte)0x04);	
		}else if (pv_nr == 2){
			this.setAllarmsAttentionsData(new byte[200]);
			this.setDepth_1mbar_Range (getTestDepth(1));
			this.setTempTrend_01_Range (getTestTemp(1));
			this.setDeviceID (123456);
			this.setDeviceType ((byte)0x10);
			this.setDate (new GregorianCalendar(2001,2,2,10,23).getTime());
			this.setLocation ("Broken Rock");
			// 760 matches the peak of profile 1 (19 * 40).
			this.setMaxDepth (760);
			this.setMinTemp (232);
			this.setDiveTime (7);
			this.setO2mixture (35);
		}else if (pv_nr == 3){
			this.setAllarmsAttentionsData(new byte[200]);
			this.setDepth_1mbar_Range (getTestDepth(0));
			this.setTempTrend_01_Range (getTestTemp(0));
			this.setDeviceID (123456);
			this.setDeviceType ((byte)0x10);
			this.setDate (new GregorianCalendar(2002,5,1,18,23).getTime());
			this.setLocation ("Manta Point");
			this.setMaxDepth (1160);
			this.setMinTemp (222);
			this.setDiveTime (8);
			this.setO2mixture (22);
		}else if (pv_nr == 4){
			this.setAllarmsAttentionsData(new byte[200]);
			this.setDepth_1mbar_Range (getTestDepth(1));
			this.setTempTrend_01_Range (getTestTemp(1));
			this.setDeviceID (123456);
			this.setDeviceType ((byte)0x10);
			this.setDate (new GregorianCalendar(2002,5,5,12,34).getTime());
			this.setLocation ("Fishhead");
			this.setMaxDepth (760);
			this.setMinTemp (232);
			this.setDiveTime (7);
			this.setO2mixture (30);
		}else {
			this.setAllarmsAttentionsData(new byte[200]);
			this.setDepth_1mbar_Range (getTestDepth(0));
			this.setTempTrend_01_Range (getTestTemp(0));
			this.setDeviceID (123456);
			this.setDeviceType ((byte)0x10);
			this.setDate (new GregorianCalendar(2003,1,5,23,24).getTime());
			this.setLocation ("Fesdu Wreck");
			this.setMaxDepth (1160);
			this.setMinTemp (222);
			this.setDiveTime (8);
			this.setO2mixture (22);
		}
		this.setCountry ("Maldives");
		// Runs after every branch has set the temperature trend.
		this.setMaxTemp(this.solveMaxTemp());
	}
	
	
	/**
	 * Types other than 0 and 1 return all zeros; in both profiles samples from index 134 on stay
	 * 0.
	 */
	private int[] getTestDepth (int type){
		int lv_res[] = new int[200];
		
		if (type == 0){
			for (int i = 0; i < 200; i++){
				if (i < 30){
					// Descends 40 per sample to 1160 at index 29, then holds that value up to
					// index 99.
					lv_res[i] = i * 40;
				}else if (i >= 30 && i < 100){
					lv_res[i] = lv_res[29]; 
				}else if (i >= 100 && i < 134){
					// Ascent follows (134 - i) squared: 1156 at i = 100 down to 1 at i = 133.
					lv_res[i] = Math.round(-(i-134)*(-(i-134))); 
				}
			}
		}else if (type == 1){
			for (int i = 0; i < 200; i++){
				if (i < 20){
					lv_res[i] = i * 40;
				}else if (i >= 20 && i < 100){
					lv_res[i] = lv_res[19]; 
				}else if (i >= 100 && i < 134){
					// Scales the held 760 by (i - 134)^2 / 1156: 760 at i = 100, while 760 / 1156
					// rounds to 1 at i = 133.
					lv_res[i] = Math.round(lv_res[19] * (i-134)*(i-134) / 1156f);
				}
			}
		}
		
		return lv_res;
	}

	
	private int[] getTestTemp (int type){
		int lv_res[] = new int[200];
		
		if (type == 0){
			for (int i = 0; i < 200; i++){
				if (i == 0){
					// First sample 233, the rest 222, the minimum temperature set for profile 0
					// dives.
					lv_res[i] = 233;
				}else {
					lv_res[i] = 222;
				}
			}
		}
		if (type == 1){
			for (int i = 0; i < 200; i++){
				if (i == 0){
					// First sample 250, the rest 232, matching the minimum set for profile 1
					// dives.
					lv_res[i] = 250;
				}else {
					lv_res[i] = 232;
				}
			}
		}
		return lv_res;
	}
	
}
