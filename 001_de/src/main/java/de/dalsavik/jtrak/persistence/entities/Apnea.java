package de.dalsavik.jtrak.persistence.entities;

import java.util.List;

/**
 * Apnea values of a dive: longest immersion, number of immersions, water density and the single
 * immersions. The list of immersions may be null.
 */
public class Apnea extends EntityObject
{
	private int longest;

	private int counts;

	private short waterDensity;

	private List<ApneaDive> dives;

	public Apnea()
	{
		super();
	}

	public Apnea(int longest, int counts, short waterDensity, List<ApneaDive> dives)
	{
		super();
		this.longest = longest;
		this.counts = counts;
		this.waterDensity = waterDensity;
		this.dives = dives;
	}

	public int getLongest()
	{
		return longest;
	}

	public int getCounts()
	{
		return counts;
	}

	public short getWaterDensity()
	{
		return waterDensity;
	}

	public List<ApneaDive> getDives()
	{
		return dives;
	}

	/**
	 * The immersions are the apnea dives.
	 */
	public List<ApneaDive> getImmersions()
	{
		return dives;
	}
}
