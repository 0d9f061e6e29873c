/*
 * Holds one apnea dive's measured values (speeds, heart rates, temperatures, time and depth) as
 * plain fields that start at zero, and renders them as display text through toString. That method
 * only reads the fields. It takes the unit flag and water density from the caller, passes the
 * speeds to UnitUtils for formatting and passes the skin temperature to TCUtils.
 */
package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

public class ApneaDive extends EntityObject
{
	private short descentSpeed = 0;
		
	private short ascentSpeed = 0;
	
	private short maxHR = 0;
	
	private short minHR = 0;
	
	private short avgHR = 0;
	
	private short minSkinTemp = 0;
	
	private int minTemp = 0;
	
	private long dateTime = 0L;
	
	private int maxDepth = 0; //cm
	
	private long diveTime = 0;
		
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

	public short getMinSkinTemp()
	{
		return minSkinTemp;
	}

	public void setMinSkinTemp(short minSkinTemp)
	{
		this.minSkinTemp = minSkinTemp;
	}

	public int getMinTemp()
	{
		return minTemp;
	}

	public void setMinTemp(int minTemp)
	{
		this.minTemp = minTemp;
	}

	public long getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(long dateTime)
	{
		this.dateTime = dateTime;
	}

	public int getMaxDepth()
	{
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth)
	{
		this.maxDepth = maxDepth;
	}

	public long getDiveTime()
	{
		return diveTime;
	}

	public void setDiveTime(long diveTime)
	{
		this.diveTime = diveTime;
	}

	/**
	 * Builds the text by appending one labelled fragment per nonzero field, so 0 counts as "not
	 * recorded" and is left out. For example, descentSpeed 0 with ascentSpeed 12 yields only the
	 * ascent label, the formatted speed and a line break. Fragments end in ", " or "\r\n", and a
	 * dive with every field at zero gives "".
	 */
	public String toString(short waterDensity, byte isFeet) {
		String result = "";
		if(descentSpeed != 0)
			result += Resources.getString("mf.txt.descent") + ": "
					+ UnitUtils.formatSpeed(isFeet, descentSpeed, waterDensity) + ", ";
		if(ascentSpeed != 0)
			result += Resources.getString("mf.txt.ascent") + ": "
					+ UnitUtils.formatSpeed(isFeet, ascentSpeed, waterDensity) + "\r\n";
		if(maxDepth != 0)
			result += "maxDepth: " + maxDepth + ", ";
		if(diveTime != 0)
			result += "diveTime: " + diveTime + "\r\n";
		// HeartRate
		if(maxHR != 0 || minHR != 0 || avgHR != 0)
			result += Resources.getString("mf.txt.heart_rate") + "  ";
		if(maxHR != 0) result += Resources.getString("mf.txt.max") + ": " + maxHR + ", ";
		if(minHR != 0) result += Resources.getString("mf.txt.min") + ": " + minHR + ", ";
		if(avgHR != 0) result += Resources.getString("mf.txt.avg") + ": " + avgHR + "\r\n";
		if(minSkinTemp != 0)
			result += "minSkinTemp: " + TCUtils.adjustSkinTemp(minSkinTemp, isFeet) + "\r\n";
		return result;
	}
}
