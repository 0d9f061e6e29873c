/*
 * Dive model for the Tmx that adds heart-rate, compass and apnea data to SmartTecDive. Heart and
 * apnea values are held by the owned HeartBeat and Apnea objects, and most methods here pass
 * straight through to them. Apnea mode is taken from bit 0x10 of diveSettings only when setApnea
 * is called, so setApnea must run after the settings are loaded. isApneaOn then also drops the
 * flag when the dive time does not fit the logged length. Gauge mode and the stop timer key are
 * single-bit tests on the settings word and on the alarm byte at a given position.
 */
package de.dalsavik.jtrak.dc.divereaders.galileotmx;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.base.HeartBeat;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;

@Deprecated
public class GalileoTmxDive extends SmartTecDive implements ApneaInterface
{

  /**
   * Starts as an empty array, so getCompassTrend never returns null unless null is passed to
   * setCompassTrend.
   */
  protected int[] compass_trend = new int[0];
  
  protected Apnea apnea = new Apnea();
  protected HeartBeat heartbeat = new HeartBeat();

  public GalileoTmxDive(byte pv_import_option)
  {
    super(pv_import_option);
    setDeviceType((byte) 25);
  }

  
  public void setHeartTrend(int[] data)
  {
    heartbeat.setHeartTrend(data);
  }
  /**
   * Delegates to HeartBeat, so the length reflects whatever trend was last passed to
   * setHeartTrend.
   */
  public int getHeartLength(){
    return heartbeat.getHeartLength();
  }
  
  public int[] getCompassTrend()
  {
    return compass_trend;
  }

  public void setCompassTrend(int[] compassTrend)
  {
    compass_trend = compassTrend;
  }

  /**
   * Reads diveSettings at call time, so a later change to the settings is not reflected until this
   * is called again.
   */
  @Override
  public void setApnea()
  {
    // apnea mode flag in the dive settings
    apnea.setApnea((diveSettings & 0x10L) != 0);
  }
  
  @Override
  public boolean isApneaOn()
  {
    boolean ret = apnea.isApneaOn();
    // For example, a diveTime of 2 gives 120, so the flag stays true only if getLength() is at
    // least 120.
    if (ret)
    {
      //*** sometimes there has been logged (!) a Apnea dive which looks like a DIVE Dive
      // because the diveTime is to long .... set Apnea false ...
      ret = (getDiveTime() * 60) <= getLength();
    }

    return ret;
  }

  @Override
  public boolean hasHeartBeat()
  {
    return true; // heart beat data is always logged by the Tmx
  }

  public int[] getHeartTrend()
  {
    return heartbeat.getHeartTrend();
  }

  
  
  /*
   * apnea
   */
  @Override
  public void setMaxDescentSpeed(int maxDS)
  {
    apnea.setMaxDescentSpeed(maxDS);
  }

  @Override
  public int getMaxDescentSpeed()
  {
    return apnea.getMaxDescentSpeed();
  }

  @Override
  public void setMaxAscentSpeed(int maxAS)
  {
    apnea.setMaxAscentSpeed(maxAS);
  }

  @Override
  public int getMaxAscentSpeed()
  {
    return apnea.getMaxAscentSpeed();
  }

  @Override
  public int getLongestImmersion()
  {
    return apnea.getLongestImmersion();
  }

  @Override
  public void setLongestImmersion(int longImmersion)
  {
    apnea.setLongestImmersion(longImmersion);
  }

  @Override
  public int getNumberOfImmersions()
  {
    return apnea.getNumberOfImmersions();
  }

  @Override
  public void setNumberOfImmersions(int numberImmersions)
  {
    apnea.setNumberOfImmersions(numberImmersions);
  }

  @Override
  public short getWaterDensity()
  {
    return apnea.getWaterDensity();
  }

  @Override
  public void setWaterDensity(short density)
  {
    apnea.setWaterDensity(density);
  }

  @Override
  public int getDepthLimit()
  {
    return apnea.getDepthLimit();
  }

  @Override
  public void setDepthLimit(int limit)
  {
    apnea.setDepthLimit(limit);
  }

  @Override
  public int getSurfaceInterval()
  {
    return apnea.getSurfaceInterval();
  }

  @Override
  public void setSurfaceInterval(int surfaceInterval)
  {
    apnea.setSurfaceInterval(surfaceInterval);
  }

  /*
   * heartbeat: avg, max, min
   */
  public void setAvgHeartRate(int avgHR)
  {
    heartbeat.setAvgHeartRate(avgHR);
  }

  public int getAvgHeartRate()
  {
    return heartbeat.getAvgHeartRate();
  }

  public void setMaxHeartRate(int maxHR)
  {
    heartbeat.setMaxHeartRate(maxHR);
  }

  public int getMaxHeartRate()
  {
    return heartbeat.getMaxHeartRate();
  }

  public void setMinHeartRate(int minHR)
  {
    heartbeat.setMinHeartRate(minHR);
  }

  public int getMinHeartRate()
  {
    return heartbeat.getMinHeartRate();
  }

  /*
   * handling Gauge dive: gauge mode flag in the dive settings
   */
  @Override
  public boolean isGaugeDive()
  {
    // Tests bit 12 (0x1000) of the value from getDiveSettings(). For example, 0x1010 gives true
    // and 0x0010 gives false.
    if ((getDiveSettings() & 0x1000L) == 0)
      return false;
    else
      return true;
  }

  /*
   * bit 3 of the alarm byte marks the stop timer key
   */
  @Override
  public boolean getStopTimerKey(int pvPos)
  {
    // pvPos must be a valid index into the alarm array, or the array access throws.
    byte lvAll = getAllarmsAttentions()[pvPos];
    // Mask 8 tests bit 3, so an alarm byte of 0x0C gives true and 0x04 gives false.
    if((lvAll & 8) == 0)
      return false;
    else
      return true;
    
  }
  
}
