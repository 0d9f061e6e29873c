package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;

@Deprecated
public class SmartComDive extends SmartProDive
{
	private int					tank_warning	= 0;
	private int					tank_trend []	= new int [0];
	private int					tank_trend_250mb []	= new int [0];
	private int					rbt_trend []	= new int [0];
	private int				air_trend []	= null;
	private int				maxAirConsumption = 99999;
	private int				minAirConsumption = 0;


	/**
	 * @param pv_import_option
	 *            Options for import
	 */
	public SmartComDive(byte pv_import_option)
	{
		super(pv_import_option);
		// Marks this dive as device type 20.
		setDeviceType((byte) 20);
	}


	@Override
    public boolean hasAirConsumption()
	{
	    return true;
	}
	
	public int getTankAtPosition(int i)
	{
		return 1;
	}

	public boolean isTank2On()
	{
		return false;
	}

	
	public boolean isTankDOn()
	{
		return false;
	}

	/**
	 * Set tank reserve trend based on 1/4 bar values
	 * 
	 * @param pv_tank_trend
	 */
	public void setTank_250mb_res(int[] pv_tank_trend)
	{
		this.tank_trend = new int[pv_tank_trend.length];
		for (int i = 0; i < pv_tank_trend.length; i++)
		{
			// One step is 250 mbar, so 800 becomes 200000.
			tank_trend[i] = 250 * pv_tank_trend[i];
		}
		// The raw array is kept as passed, not copied.
		this.tank_trend_250mb = pv_tank_trend;
		// Drops the cached consumption so the next read recomputes it from the new trend.
		air_trend = null;
	}
	/**
	 * @return the tank trend in 1/4 bar values
	 */
	public int[] getTank_250mb_res()
	{
		return tank_trend_250mb;
	}

	/**
	 * @return tank trend in mbar
	 */
	public int[] getTank_Trend()
	{
		return this.tank_trend;
	}

	
	/**
	 * Calculates the air consumption from the pressure drop over 14 samples,
	 * cached until the tank trend or the tank volume changes.
	 */
	public int[] getAirConsumption()
	{
	    // Computed once per trend and volume. Returns null while the volume is 0 and nothing is
	    // cached. The depth range must be at least as long as the tank trend.
	    if (air_trend == null && getTankVolume() > 0)
	    {
	        int[] depth = getDepth_1mbar_Range();
	        // Filler for samples before the first positive drop and for the last 14, where no
	        // window fits. Later filler repeats the previous value.
	        int last = 50000;
	        int min = Integer.MAX_VALUE;
	        int max = 0;
	        int tank = getTankVolume();
	        air_trend = new int[tank_trend.length];
	        for (int i = 0; i < tank_trend.length; i++)
	        {
	            if (i + 14 < tank_trend.length)
	            {
	                int a = tank_trend[i];
	                int b = tank_trend[i + 14];
	                int delta = a - b;
	                // Pressure drop over 14 samples times tank volume, divided by the mean depth
	                // at both ends, in integer arithmetic: a drop of 1000, volume 12 and depths
	                // 2000 and 2000 give 1000*12/2000 = 6.
	                int amv = delta * tank/ ((depth[i] + depth[i+14])/2);
	                // A non-positive end pressure zeroes the value, which then still counts as the
	                // latest.
	                if (b <= 0)
	                {
	                	amv = 0;
	                }
	                if (delta > 0)
	                {
	                    air_trend [i] = amv;
	                    last = amv;
	                    if (amv < min)
	                    {
	                        min = amv;
	                    }
	                    if (amv > max)
	                    {
	                        max = amv;
	                    }
	                }
	                else
	                {
	                    air_trend[i] = last;
	                }
	            }
	            else
	            {
	                air_trend[i] = last;
	            }
	            this.maxAirConsumption = max;
	            this.minAirConsumption = min == Integer.MAX_VALUE ? 0 : min;

	        }
	    }
	    return air_trend;
	}
	
	
	@Override
	public int getAverageAirConsumption()
	{
	    int  air[] = getAirConsumption();
	    long amv = 0;
        // Returns 0 when nothing is cached or the dive time is 0. The average includes the filler
        // entries.
        if (hasAirConsumption() && air != null && air.length > 0 && getDiveTime() > 0)
        {
            for (int i = 0; i < air.length; i++)
            {
                amv = amv + air[i];
            }
            amv = amv /  air.length;
        }
        return (int) (amv);
	}
	
	/**
     * @return the maximum air consumption
     */
	public int getMaxAirConsumption ()
	{
	    return maxAirConsumption;
	}
	
	/**
     * @return the minimum air consumption
     */
	public int getMinAirConsumption ()
	{
	    return minAirConsumption;
	}


    /**
     * Sets the tank volume and resets the cached air consumption.
     * @param pv_t
     */
    @Override
    public void setTankVolume(int pv_t)
    {
        super.setTankVolume(pv_t);
        air_trend = null;
    }


    /**
	 * RBT trend at 1 minute resolution
	 * @param pv_rbt_trend
	 */
    public void setRBT_1min_res(int[] pv_rbt_trend) {
	    rbt_trend = pv_rbt_trend;
	}
	/**
	 * @return RBT trend at 1 minute resolution
	 */
	public int[] getRBT_1min_res() {
	    return rbt_trend;
	}
	
	/**
	 * @return if tank data is available
	 */
	public boolean isTankOn()
	{
	    if (tank_trend.length > 0)
	    {
	        // A first sample of 0 counts as no tank.
	        if (tank_trend[0] == 0)
	        {
	            return false;
	        }
	        else
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * @return start pressure in mbar
	 */
	public int solveStartPressure()
	{
	    if (this.tank_trend.length == 0)
	    {
	        return 0;
	    }
	    else
	    {
	        return tank_trend[0];
	    }
	}
	
	/**
	 * @return end pressure in mbar
	 */
	public int solveEndPressure()
	{
	    if (this.tank_trend.length == 0)
	    {
	        return 0;
	    }
	    else
	    {
	        // getEndTimePosition() must lie within the tank trend.
	        return tank_trend[getEndTimePosition()];
	    }
	}

	
	/**
	 * @return Returns the tank warning pressure.
	 */
	public int getTankWarningPressure()
	{
		return tank_warning;
	}
	
	/**
	 * @param pv_int The tank warning pressure to set.
	 */
	public void setTankWarningPressure(int pv_int)
	{
		tank_warning = pv_int;
	}


    public boolean isRBTReliableAtPos( int pos )
    {
        // Positions up to 22 are reported as unreliable.
        return pos > 22;
    }

}
