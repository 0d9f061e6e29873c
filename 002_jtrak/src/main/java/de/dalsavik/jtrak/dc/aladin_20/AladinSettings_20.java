package de.dalsavik.jtrak.dc.aladin_20;

import de.dalsavik.jtrak.dc.aladin_13.AladinSettings_13;

/**
 * This is the extention of the class {@link AladinSettings_13} to support additional O2 mixtures
 */
public class AladinSettings_20 extends AladinSettings_13
{

	/**
	 * These extra mixtures stay 0 until set. The AladinSettings_13 fields are not changed by them.
	 */
	private short o2_mixture_2 = 0;
	private short o2_mixture_d = 0;

	private int iv_max_ppo_d = 0;

	/**
	 * @return the o2_mixture_2
	 */
	public short getO2_mixture_2()
	{
		return o2_mixture_2;
	}

	/**
	 * @param o2_mixture_2
	 *            the o2_mixture_2 to set
	 */

	public void setO2_mixture_2(short o2_mixture_2)
	{
		this.o2_mixture_2 = o2_mixture_2;
	}

	/**
	 * @return the o2_mixture_d
	 */
	public short getO2_mixture_d()
	{
		return o2_mixture_d;
	}

	/**
	 * @param o2_mixture_d
	 *            the o2_mixture_d to set
	 */
	public void setO2_mixture_d(short o2_mixture_d)
	{
		this.o2_mixture_d = o2_mixture_d;
	}

	
	public int getMax_ppo_d()
	{
		return iv_max_ppo_d;
	}

	public void setMax_ppo_d(int iv_max_ppo_d)
	{
		this.iv_max_ppo_d = iv_max_ppo_d;
	}

	/**
	 * @see AladinSettings_13
	 */
	@Override
	public byte getDeviceType()
	{
		// Fixed at 19, the same device type that AladinDive_20 and AladinDiveParser_20 set.
		return 19;
	}
}
