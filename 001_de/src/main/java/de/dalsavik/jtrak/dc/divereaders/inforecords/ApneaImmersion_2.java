/*
 * Holds further values for one apnea immersion: minimum skin and minimum temperature, a date-time
 * value, maximum depth and dive time.
 */
package de.dalsavik.jtrak.dc.divereaders.inforecords;

public class ApneaImmersion_2
{
	/**
	 * Each field starts at 0, has default access and is stored by its setter as given. Widths
	 * differ: short, int, long, int, long.
	 */
	short	minSkinTemp	= 0;
	int		minTemp		= 0;
	long	dateTime	= 0;
	int		maxDepth	= 0;
	long	diveTime	= 0;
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

}
