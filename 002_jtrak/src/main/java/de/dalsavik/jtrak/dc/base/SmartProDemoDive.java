/*
 * Builds five fixed sample dives for testing and demos. The constructor picks one preset by
 * number: 1, 2, 3, 4, or any other value for the fifth. Each preset fills a depth series and a
 * temperature series from one of two synthetic profiles and sets its header values. After any
 * branch, the country and the maximum temperature are set the same way. Presets 1, 3 and the
 * fallback use profile 0, and presets 2 and 4 use profile 1, so each preset's max depth and min
 * temperature match the peak and floor of its series.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.dc.smartpro.SmartProDive;

import java.util.GregorianCalendar;

public class SmartProDemoDive extends SmartProDive
{
  public SmartProDemoDive(int pv_nr)
  {
    super((byte)3);
    if (pv_nr == 1)
    {
      setAllarmsAttentionsData(new byte[200]);
      setDepth_1mbar_Range(getTestDepth(0));
      setTempTrend_01_Range(getTestTemp(0));
      setDeviceID(123456);
      setDeviceType((byte)0x10);
      // GregorianCalendar months count from zero, so 11 here is December and 2 in the next preset
      // is March.
      setDate(new GregorianCalendar(2000, 11, 11, 5, 33).getTime());
      setLocation("Rangali Outside");
      setMaxDepth(1160);
      setMinTemp(222);
      setDiveTime(8);
      setO2mixture(25);
      // Only preset 1 sets warnings; the other presets leave them at whatever the superclass
      // gives.
      setWarnings((byte)0x04);
    }
    else if (pv_nr == 2)
    {
      setAllarmsAttentionsData(new byte[200]);
      setDepth_1mbar_Range(getTestDepth(1));
      setTempTrend_01_Range(getTestTemp(1));
      setDeviceID(123456);
      setDeviceType((byte)0x10);
      setDate(new GregorianCalendar(2001, 2, 2, 10, 23).getTime());
      setLocation("Broken Rock");
      setMaxDepth(760);
      setMinTemp(232);
      setDiveTime(7);
      setO2mixture(35);
    }
    else if (pv_nr == 3)
    {
      setAllarmsAttentionsData(new byte[200]);
      setDepth_1mbar_Range(getTestDepth(0));
      setTempTrend_01_Range(getTestTemp(0));
      setDeviceID(123456);
      setDeviceType((byte)0x10);
      setDate(new GregorianCalendar(2002, 5, 1, 18, 23).getTime());
      setLocation("Manta Point");
      setMaxDepth(1160);
      setMinTemp(222);
      setDiveTime(8);
      setO2mixture(22);
    }
    else if (pv_nr == 4)
    {
      setAllarmsAttentionsData(new byte[200]);
      setDepth_1mbar_Range(getTestDepth(1));
      setTempTrend_01_Range(getTestTemp(1));
      setDeviceID(123456);
      setDeviceType((byte)0x10);
      setDate(new GregorianCalendar(2002, 5, 5, 12, 34).getTime());
      setLocation("Fishhead");
      setMaxDepth(760);
      setMinTemp(232);
      setDiveTime(7);
      setO2mixture(30);
    }
    else
    {
      setAllarmsAttentionsData(new byte[200]);
      setDepth_1mbar_Range(getTestDepth(0));
      setTempTrend_01_Range(getTestTemp(0));
      setDeviceID(123456);
      setDeviceType((byte)0x10);
      setDate(new GregorianCalendar(2003, 1, 5, 23, 24).getTime());
      setLocation("Fesdu Wreck");
      setMaxDepth(1160);
      setMinTemp(222);
      setDiveTime(8);
      setO2mixture(22);
    }
    // These run after whichever branch was taken, so every preset gets them, and solveMaxTemp is
    // called only once the temperature series is in place.
    setCountry("Maldives");
    setMaxTemp(solveMaxTemp());
  }

  /**
   * Returns 200 samples, and any index the profile leaves out stays 0. Profile 0 descends in steps
   * of 40 for 30 samples, reaching 29*40 = 1160, holds that through index 99, then rises along
   * (i-134)^2, from 1156 at index 100 to 1 at index 133. Profile 1 descends for 20 samples to 760,
   * holds, then scales the same curve by 760/1156, so index 100 gives 760 and index 133 rounds to
   * 1. Indices 134 to 199 are 0, and any other type gives all zeros.
   */
  private int[] getTestDepth(int type)
  {
    int[] lv_res = new int[200];

    if (type == 0)
    {
      for (int i = 0; i < 200; i++)
      {
        if (i < 30)
        {
          lv_res[i] = i * 40;
        }
        else if (i >= 30 && i < 100)
        {
          lv_res[i] = lv_res[29];
        }
        else if (i >= 100 && i < 134)
        {
          lv_res[i] = (int)Math.round(-(i - 134) * -(i - 134));
        }
      }
    }
    else if (type == 1)
    {
      for (int i = 0; i < 200; i++)
      {
        if (i < 20)
        {
          lv_res[i] = i * 40;
        }
        else if (i >= 20 && i < 100)
        {
          lv_res[i] = lv_res[19];
        }
        else if (i >= 100 && i < 134)
        {
          lv_res[i] = (int)Math.round(lv_res[19] * (i - 134) * (i - 134) / 1156f);
        }
      }
    }
    return lv_res;
  }

  /**
   * Type 0 gives 233 at index 0 and 222 after it, and type 1 gives 250 then 232. These floors
   * equal the min temperatures the presets set. Any other type leaves all 200 entries 0.
   */
  private int[] getTestTemp(int type)
  {
    int[] lv_res = new int[200];

    if (type == 0)
    {
      for (int i = 0; i < 200; i++)
      {
        if (i == 0)
        {
          lv_res[i] = 233;
        }
        else
        {
          lv_res[i] = 222;
        }
      }
    }
    if (type == 1)
    {
      for (int i = 0; i < 200; i++)
      {
        if (i == 0)
        {
          lv_res[i] = 250;
        }
        else
        {
          lv_res[i] = 232;
        }
      }
    }
    return lv_res;
  }
}
