/*
 * Dive type for device type 24 that reads the active tank from the low two bits of each per-sample
 * Z alarm/attention byte: 1, 2 or 3 (D). The tank checks scan every sample, while getCurrentTank
 * uses the dive's stored position.
 */
package de.dalsavik.jtrak.dc.smarttec;

import de.dalsavik.jtrak.dc.smartZ.SmartZDive;

import java.util.Vector;

public class SmartTecDive extends SmartZDive
{
  /**
   * Sample indices where the tank value changes. solveSwitchPositions fills this in, and the
   * solved flag records that it has run.
   */
  private int[] ivSwitchPositions = null;
  private boolean ivSwitchPositionsSolved = false;
  
  
  public SmartTecDive(byte pv_import_option)
  {
    super(pv_import_option);
    setDeviceType( (byte) 24 );
  }

  @Override
  public boolean isTank2On()
  {
    byte[] alarms_att_trend_z = getAllarmsAttentionsZ();

    for(int i=0;i<alarms_att_trend_z.length;i++)
    {
      if((alarms_att_trend_z[i] & 0x03) == 2) return true;
    }

    return false;
  }

  @Override
  public boolean isTankDOn()
  {
    byte[] alarms_att_trend_z = getAllarmsAttentionsZ();

    for(int i=0;i<alarms_att_trend_z.length;i++)
    {
      if((alarms_att_trend_z[i] & 0x03) == 3) return true;
    }

    return false;
  }

  public int getCurrentTank()
  {
    int value = 0;
    byte[] list = getAllarmsAttentionsZ();

    // A position at or past the end of the array yields 0, which is not a valid tank number.
    if(getPosition() < list.length)
      value = list[getPosition()] & 0x03;

    return value;
  }
  
  @Override
  public int getTankAtPosition(int lvPos)
  {
    // There is no bounds check, so an index outside the Z array throws
    // ArrayIndexOutOfBoundsException.
    return (getAllarmsAttentionsZ()[lvPos]) & 0x03;
  }
  
  public boolean getStopTimerKey(int pvPos)
  {
    byte lvAll = getAllarmsAttentions()[pvPos];
    
    // Tests bit 0x40 of the ordinary alarm byte, not the Z byte.
    if ((lvAll &(byte) 0x40)==0)
      return false;
    else
      return true;
  }
  
  @Override
  public boolean isRBTReliableAtPos(int pos)
  {
    return isRBTValid(pos);
  }

  private void solveSwitchPositions()
  {
    Vector<Integer> lvV = new Vector<Integer>();
    int lvCurrentTank = -1;
    byte[] alarms_att_trend_z = getAllarmsAttentionsZ();
    
    for(int i=0;i<alarms_att_trend_z.length;i++)
    {
      // The starting value -1 never equals a masked 0..3, so index 0 is always recorded. For
      // example, tanks 1,1,2,2,1 give [0,2,4], and an empty array gives an empty result.
      if((alarms_att_trend_z[i] & 0x03) != lvCurrentTank)
      {
        lvCurrentTank = alarms_att_trend_z[i] & 0x03;
        lvV.add(new Integer(i));
      }
    }
    
    ivSwitchPositions = new int[lvV.size()];
    for (int i=0;i<lvV.size();i++)
    {
      ivSwitchPositions[i] = ((Integer)lvV.get(i)).intValue();
    }
    
    ivSwitchPositionsSolved = true;
  }
}
