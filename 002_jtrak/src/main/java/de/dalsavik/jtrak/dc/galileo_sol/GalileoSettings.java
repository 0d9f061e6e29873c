/*
 * Extends the Aladin settings with stored oxygen mixes for bottles 2 and D, each defaulting to 0,
 * and reports device type code 17.
 */
package de.dalsavik.jtrak.dc.galileo_sol;

import de.dalsavik.jtrak.dc.aladin_13.AladinSettings_13;

public class GalileoSettings extends AladinSettings_13 {

	private short o2_mixture_1 = 0;

	private short o2_mixture_2 = 0;

	/**
	 * The nitrox dialog reads 0 here as bottle D being inactive.
	 */
	private short o2_mixture_d = 0;

	public short getO2_mixture_2() {
		return o2_mixture_2;
	}

	public void setO2_mixture_2(short o2_mixture_2) {
		this.o2_mixture_2 = o2_mixture_2;
	}

	public short getO2_mixture_d() {
		return o2_mixture_d;
	}

	public void setO2_mixture_d(short o2_mixture_d) {
		this.o2_mixture_d = o2_mixture_d;
	}

	@Override
	public byte getDeviceType() {
		return 17;
	}
}
