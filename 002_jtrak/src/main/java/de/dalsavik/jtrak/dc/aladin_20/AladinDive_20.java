/*
 * Holds one dive of device type 19, extending SmartProDive with apnea data kept in an Apnea holder
 * that the getters and setters forward to. Apnea mode, gauge mode and the stop-timer key all come
 * from bits: setApnea copies bit 0x200 of diveSettings, isGaugeDive tests 0x1000, and
 * getStopTimerKey tests 0x04 of one alarm sample.
 */
package de.dalsavik.jtrak.dc.aladin_20;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;

public class AladinDive_20 extends SmartProDive implements ApneaInterface
{

	protected Apnea apnea = new Apnea();

	/**
	 * Reads diveSettings at call time, so it must follow setDiveSettings; later settings changes
	 * leave the flag as it was.
	 */
	public void setApnea()
	{
		apnea.setApnea(((diveSettings & 0x200L) != 0));
	}

	@Override
	public boolean isApneaOn()
	{
		return apnea.isApneaOn();
	}

	public void setMaxDescentSpeed(int maxDS)
	{
		apnea.setMaxDescentSpeed(maxDS);
	}

	public int getMaxDescentSpeed()
	{
		return apnea.getMaxDescentSpeed();
	}

	public void setMaxAscentSpeed(int maxAS)
	{
		apnea.setMaxAscentSpeed(maxAS);
	}

	public int getMaxAscentSpeed()
	{
		return apnea.getMaxAscentSpeed();
	}

	public int getLongestImmersion()
	{
		return apnea.getLongestImmersion();
	}

	public void setLongestImmersion(int longImmersion)
	{
		apnea.setLongestImmersion(longImmersion);
	}

	public int getNumberOfImmersions()
	{
		return apnea.getNumberOfImmersions();
	}

	public void setNumberOfImmersions(int numberImmersions)
	{
		apnea.setNumberOfImmersions(numberImmersions);
	}

	public short getWaterDensity()
	{
		return apnea.getWaterDensity();
	}

	public void setWaterDensity(short density)
	{
		apnea.setWaterDensity(density);
	}

	public int getDepthLimit()
	{
		return apnea.getDepthLimit();
	}

	public void setDepthLimit(int limit)
	{
		apnea.setDepthLimit(limit);
	}

	
	public int getSurfaceInterval()
	{
		return apnea.getSurfaceInterval();
	}

	public void setSurfaceInterval(int surfaceInterval)
	{
		apnea.setSurfaceInterval(surfaceInterval);
	}

	public AladinDive_20(byte pv_import_option)
	{
		super(pv_import_option);
		setDeviceType((byte) 19);
	}

	@Override
	public boolean isGaugeDive()
	{
		if ( (getDiveSettings() & 0x1000L) == 0 )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * pvPos indexes the alarm trend array; a position outside it throws an index exception.
	 */
	public boolean getStopTimerKey(final int pvPos)
	{
		final byte lvAll = getAllarmsAttentions()[pvPos];
		if ( (lvAll & 0x04) == 0 )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
