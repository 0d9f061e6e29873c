/*
 * Holds three Aladin settings on top of SmartSettings: a feature set, an O2 mixture and a UTC
 * offset. Each is a plain field with a getter and setter and starts at 0.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.model.SmartSettings;

/**
 * Settings for Aladin devices
 */
public class AladinSettings_13 extends SmartSettings
{
	private long	feature_set		= 0;
	private short	o2_mixture_1	= 0;
	private int		utc_offset		= 0;


	public short getO2_mixture_1()
	{
		return o2_mixture_1;
	}


	public void setO2_mixture_1(short o2_mixture_1)
	{
		this.o2_mixture_1 = o2_mixture_1;
	}


	public void setFeatureSet(long inc_featureset)
	{
		this.feature_set = inc_featureset;
	}


	public long getFeatureSet()
	{
		return this.feature_set;
	}


	public int getUtc_offset()
	{
		return utc_offset;
	}


	public void setUtc_offset(int utc_offset)
	{
		this.utc_offset = utc_offset;
	}

}
