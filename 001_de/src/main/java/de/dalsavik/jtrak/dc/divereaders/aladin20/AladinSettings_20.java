/*
 * Adds three gas setting values to those of AladinSettings_13: o2_mixture_2, o2_mixture_d and the
 * value behind getMax_ppo_d. Each one is a plain field with a getter and setter.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinSettings_13;

public class AladinSettings_20 extends AladinSettings_13 {

	/**
	 * Each value is zero until its setter is called.
	 */
	private         short o2_mixture_2 = 0;
	private         short o2_mixture_d = 0;
	private          int iv_max_ppo_d = 0;

	public short getO2_mixture_2() {
		return this.o2_mixture_2;
	}

	public void setO2_mixture_2(final short o2_mixture_2) {
		this.o2_mixture_2 = o2_mixture_2;
	}

	public short getO2_mixture_d() {
		return this.o2_mixture_d;
	}

	public void setO2_mixture_d(final short o2_mixture_d) {
		this.o2_mixture_d = o2_mixture_d;
	}

	public int getMax_ppo_d() {
		return this.iv_max_ppo_d;
	}

	public void setMax_ppo_d(final int iv_max_ppo_d) {
		this.iv_max_ppo_d = iv_max_ppo_d;
	}


}
