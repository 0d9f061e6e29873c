/*
 * Holds one device's settings as plain fields, with the flags packed into the dive_settings short.
 * Bit 12 is gauge mode, bit 14 imperial units, bit 15 Fahrenheit and the low ten bits the alarms.
 * The unit getters derive their codes from the same bit field, so every flag setter changes the
 * value that set_dive_settings stored and get_dive_settings returns.
 */
package de.dalsavik.jtrak.model;

public abstract class SmartSettings
{
  private byte iv_device_type;
  private long iv_device_id;
  private short iv_hardware_version;
  private short iv_software_version;
  private int iv_total_number_dives;
  private long iv_dive_time;
  private int iv_ambient_pressure;
  private long iv_time_counter;
  private int iv_battery;
  private short iv_dive_settings;
  private int iv_max_depth_limit;
  private short iv_backlight_duration;
  private short iv_reset_o2_mix;
  private int iv_max_ppo;
  
  /**
   * Bounds for the depth limit; set_max_depth_limit does not check them.
   */
  public static final int MIN_DEPTH_LIMIT = 500;
  public static final int MAX_DEPTH_LIMIT = 10000;
  
  public void setDeviceID(long pv_dev_id)
  {
    iv_device_id = pv_dev_id;
  }
  
  public long getDeviceID()
  {
    return iv_device_id;
  }

  public int get_ambient_pressure()
  {
    return iv_ambient_pressure;
  }

  public short get_hardware_version()
  {
    return iv_hardware_version;
  }

  public short get_software_version()
  {
    return iv_software_version;
  }

  public long get_dive_time()
  {
    return iv_dive_time;
  }
  
  public int get_total_number_dives()
  {
    return iv_total_number_dives;
  }

  public void set_ambient_pressure(int ambient_pressure)
  {
    iv_ambient_pressure = ambient_pressure;
  }

  public void set_hardware_version(short hardware_version)
  {
    iv_hardware_version = hardware_version;
  }

  public void set_software_version(short software_version)
  {
    iv_software_version = software_version;
  }

  public void set_dive_time(long dive_time)
  {
    iv_dive_time = dive_time;
  }

  public void set_total_number_dives(int total_number_dives)
  {
    iv_total_number_dives = total_number_dives;
  }

  public short get_backlight_duration()
  {
    return iv_backlight_duration;
  }

  public int get_battery()
  {
    return iv_battery;
  }

  public short get_dive_settings()
  {
    return iv_dive_settings;
  }

  public int get_max_depth_limit()
  {
    return iv_max_depth_limit;
  }

  public short get_reset_o2_mix()
  {
    return iv_reset_o2_mix;
  }

  public void set_backlight_duration(short backlight_duration)
  {
    iv_backlight_duration = backlight_duration;
  }

  public void set_battery(int battery)
  {
    iv_battery = battery;
  }

  public void set_dive_settings(short dive_settings)
  {
    iv_dive_settings = dive_settings;
  }

  public void set_max_depth_limit(int max_depth_limit)
  {
    iv_max_depth_limit = max_depth_limit;
  }

  public void set_reset_o2_mix(short reset_o2_mix)
  {
    iv_reset_o2_mix = reset_o2_mix;
  }
  
  // bit 14 set means imperial units
  public void setMetric(boolean metric)
  {
    if (metric) iv_dive_settings &= ~0x4000;
    else iv_dive_settings |= 0x4000;
  }

  public boolean getMetric()
  {
    if ((iv_dive_settings & 0x4000) == 0) return true;
    return false;
  }

  // bit 15 set means Fahrenheit
  public void setCelsius(boolean celsius)
  {
    // The int mask is narrowed back to short by the compound assignment, so only bit 15 survives
    // from 0xffff8000. Clearing with 0x7fff leaves bits 0 to 14 untouched.
    if (celsius) iv_dive_settings &= 0x7fff;
    else iv_dive_settings |= 0xffff8000;
  }

  public boolean getCelsius()
  {
    // ~0x7fff keeps bit 15 and every bit above it; a short sign-extends, so the result is zero
    // exactly when bit 15 is clear.
    if ((iv_dive_settings & ~0x7fff) == 0) return true;
    return false;
  }

  public int getMaxPPO()
  {
    return iv_max_ppo;
  }
  
  public void setMaxPPO(int pv_ppo)
  {
    iv_max_ppo = pv_ppo;
  }
  
  public boolean getGaugeModeON()
  {
    if ((iv_dive_settings & 0x1000) == 0) return false;
    return true;
  }

  public void setGaugeModeON(boolean pv_b)
  {
    if (pv_b) iv_dive_settings |= 0x1000;
    else iv_dive_settings &= ~0x1000;
  }
  
  // alarms are on when the low 10 bits are all clear
  public boolean getAllarmsON()
  {
    if ((iv_dive_settings & 0x3ff) == 0) return true;
    return false;
  }

  public void setAllarmsON(boolean pv_b)
  {
    // Turning alarms off sets all ten low bits. Example: a value of 0x0001 from the device already
    // reads as alarms off.
    if (pv_b) iv_dive_settings &= ~0x3ff;
    else iv_dive_settings |= 0x3ff;
  }
  
  public byte getUnitLength()
  {
    // Returns 0 for metric and 1 for imperial, both read from bit 14. Example: dive_settings
    // 0x4000 gives 1 here and in getUnitPressure.
    return getMetric() ? (byte) 0 : (byte) 1;
  }
  
  public byte getUnitPressure()
  {
    return getMetric() ? (byte) 0 : (byte) 1;
  }
  
  public byte getDeviceType()
  {
    return iv_device_type;
  }

  public void setDeviceType(byte iv_device_type)
  {
    this.iv_device_type = iv_device_type;
  }

  public long get_time_counter()
  {
    return iv_time_counter;
  }

  public void set_time_counter(long time_counter)
  {
    this.iv_time_counter = time_counter;
  }
 
}
