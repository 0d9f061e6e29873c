/*
 * Describes one tank of a dive: its size, gas shares, start and end pressure, material,
 * partial-pressure limits, a tank number and an optional pressure series. Every member is a plain
 * accessor except isBottleActive, which derives its answer from the O2 share.
 */
package de.dalsavik.jtrak.persistence.entities;

public class Bottle extends EntityObject
{
	private int volume;

	private int o2mixture; // %

	private int startPressure;

	private int endPressure;

	private String material;//Type = Material

	private int ppo2Limit;

	private int heMixture;

	private int ppo2MinLimit;

	private int tankNo; // information from duration sensor
	
	/**
	 * Stored and returned by reference without a copy, so changes a caller makes to the array show
	 * in this bottle; it is null until set.
	 */
	private int[] pressureTrend;
	
	public int getVolume()
	{
		return volume;
	}

	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	public int getO2mixture()
	{
		return o2mixture;
	}

	public void setO2mixture(int o2mixture)
	{
		this.o2mixture = o2mixture;
	}

	/**
	 * A bottle counts as active only when its O2 share is nonzero, so one left at the default 0 is
	 * treated as unused even if pressures are set.
	 */
	public boolean isBottleActive()
	{
		return o2mixture != 0;
	}

	public int getStartPressure()
	{
		return startPressure;
	}

	public void setStartPressure(int startPressure)
	{
		this.startPressure = startPressure;
	}

	public int getEndPressure()
	{
		return endPressure;
	}

	public void setEndPressure(int endPressure)
	{
		this.endPressure = endPressure;
	}

	public String getMaterial()
	{
		return material;
	}

	public void setMaterial(String material)
	{
		this.material = material;
	}

	public int getPpo2Limit()
	{
		return ppo2Limit;
	}

	public void setPpo2Limit(int ppo2Limit)
	{
		this.ppo2Limit = ppo2Limit;
	}

	public int getHeMixture()
	{
		return heMixture;
	}

	public void setHeMixture(int hemixture)
	{
		this.heMixture = hemixture;
	}

	public int getPpo2MinLimit()
	{
		return ppo2MinLimit;
	}

	public void setPpo2MinLimit(int ppo2MinLimit)
	{
		this.ppo2MinLimit = ppo2MinLimit;
	}

	public int getTankNo()
	{
		return tankNo;
	}

	public void setTankNo(int tankNo)
	{
		this.tankNo = tankNo;
	}

	public int[] getPressureTrend() {
		return pressureTrend;
	}

	public void setPressureTrend(int[] pressureTrend) {
		this.pressureTrend = pressureTrend;
	}
}
