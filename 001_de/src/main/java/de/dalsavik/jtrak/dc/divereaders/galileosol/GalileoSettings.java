/*
 * Holds extra Galileo settings on top of AladinSettings_13: two O2 mixture values, a second
 * settings word, a second constSetClr word, and owner and emergency text. Each field is plain
 * storage with a getter and a setter that do no checks or conversion.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinSettings_13;

public class GalileoSettings extends AladinSettings_13
{
  /**
   * The numeric fields start at zero, so a getter called before its setter returns 0.
   */
  private short o2_mixture_2          = 0;
  private short o2_mixture_d          = 0;
  private long  dive_settings_2       = 0;
  private long  dive_constSetClr_2    = 0;
  /**
   * The strings start empty, so their getters return "" rather than null until a setter runs.
   * Passing null to a setter stores null.
   */
  private String owner_Info           = "";
  private String emergency_Info       = "";


  /**
   * @return o2_mixture_2
   */
  public short getO2_mixture_2()
  {
    return o2_mixture_2;
  }


  /**
   * @param mixtureO2
   */
  public void setO2_mixture_2(short mixtureO2)
  {
    o2_mixture_2 = mixtureO2;
  }


  /**
   * @return o2_mixture_d
   */
  public short getO2_mixture_d()
  {
    return o2_mixture_d;
  }


  /**
   * @param mixtureO2_d
   */
  public void setO2_mixture_d(short mixtureO2_d)
  {
    o2_mixture_d = mixtureO2_d;
  }


  /**
   * @param diveSettings_2
   */
  public void setDive_settings_2(long diveSettings_2)
  {
    dive_settings_2 = diveSettings_2;
  }


  public long getDive_settings_2()
  {
    return dive_settings_2;
  }


  /**
   * @return  long
   */
  public long getDive_constSetClr_2()
  {
    return dive_constSetClr_2;
  }


  /**
   * @param constSetClrs
   */
  public void setDive_constSetClr_2(long constSetClrs)
  {
    dive_constSetClr_2 = constSetClrs;
  }

  public String getOwnerInfo()
  {
    return owner_Info;
  }

  public void setOwnerInfo(String ownerInfo)
  {
    owner_Info = ownerInfo;
  }

  public String getEmergInfo()
  {
    return emergency_Info;
  }

  public void setEmergInfo(String emergInfo)
  {
    emergency_Info = emergInfo;
  }
}
