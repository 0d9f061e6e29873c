/*
 * Holds one apnea immersion's descent speed, ascent speed and maximum, minimum and average heart
 * rate as shorts, with a getter and setter per field and no checks on the values.
 */
package de.dalsavik.jtrak.dc.divereaders.inforecords;

public class ApneaImmersion_1
{
	/**
	 * All fields start at 0 and have default access, so classes in the same package can also
	 * change them without the setters.
	 */
	short		descentSpeed	= 0;
	short		ascentSpeed		= 0;
	short		maxHR			= 0;
	short		minHR			= 0;
	short		avgHR			= 0;

	public short getDescentSpeed()
	{
		return descentSpeed;
	}
	public void setDescentSpeed(short descentSpeed)
	{
		this.descentSpeed = descentSpeed;
	}
	public short getAscentSpeed()
	{
		return ascentSpeed;
	}
	public void setAscentSpeed(short ascentSpeed)
	{
		this.ascentSpeed = ascentSpeed;
	}
	public short getMaxHR()
	{
		return maxHR;
	}
	public void setMaxHR(short maxHR)
	{
		this.maxHR = maxHR;
	}
	public short getMinHR()
	{
		return minHR;
	}
	public void setMinHR(short minHR)
	{
		this.minHR = minHR;
	}
	public short getAvgHR()
	{
		return avgHR;
	}
	public void setAvgHR(short avgHR)
	{
		this.avgHR = avgHR;
	}

}
