/*
 * Extends Dive with an immersion value and a per-sample pressure series, and answers questions
 * about positions in that series. Sample 0 serves as the surface reference, so depth at a position
 * is its value minus mbar_trend[0]. setPosition clamps a cursor and notifies observers.
 * isPositionInDive and isDeepEnough feed getDiveTimeAtPos, and getAscension and getAscensionQuota
 * feed isAscensionTooFast. Two dives are identical when both immersion and device ID match.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.base.annotation.XmlMark;
import de.dalsavik.jtrak.util.TCUtils;

import java.util.Date;

import org.apache.log4j.Logger;

public class LoggedDive extends Dive
{
  private static Logger logger = Logger.getLogger(LoggedDive.class);
  /**
   * Minimum rise over sample 0, in the same units as mbar_trend, for a sample to count as under
   * water.
   */
  static final int NODIVE_DEPTH = 150;
  private int[] mbar_trend = new int[0];
  private int position = 0;
  /**
   * Defaults to the current time converted by TCUtils, and the series starts empty.
   */
  private long immersion = TCUtils.getTimeToImmersion(new Date().getTime());

  @XmlMark(assignedTo = "Immersion", type = XmlMark.Type.SETTER)
  public void setImmersion(long pv_immersion)
  {
    immersion = pv_immersion;
    // Keeps date in step with immersion, so getDate reflects the last value set here.
    date = new Date(TCUtils.getImmersionToTime(pv_immersion));
    logger.debug("Immersion: " + immersion + " Date: " + date);
  }

  @XmlMark(assignedTo = "Immersion", type = XmlMark.Type.GETTER)
  public long getImmersion()
  {
    return immersion;
  }

  /**
   * Pruefe mit welchem Dive die Identitaet besteht
   *
   * @param pvDive Das uebergebene Objekt
   * @return ergebnis Der Wahrheitswert
   */
  @Override
  public boolean identWith(Dive pvDive)
  {
    boolean identity = false;
    if (pvDive instanceof LoggedDive)
    {
      // Only another LoggedDive can match, and only when both immersion and device ID are equal;
      // any other Dive gives false.
      identity = (getImmersion() == ((LoggedDive)pvDive).getImmersion()
              && getDeviceID() == pvDive.getDeviceID());
    }
    return identity;
  }

  @Override
  public Date getDate()
  {
    return date;
  }

  public void setDepth_2mbar_Range(int[] data)
  {
    // Makes a new array and doubles each value, so [10, 20] is stored as [20, 40]. A null argument
    // throws NullPointerException.
    this.mbar_trend = new int [data.length] ;
    for (int i = 0; i < mbar_trend.length; i++)
    {
      this.mbar_trend[i] = data[i] * 2;
    }
  }

  public void setDepth_1mbar_Range(int[] data)
  {
    // Keeps the caller's array itself, not a copy, so later writes to it show up here.
    this.mbar_trend = data;
  }

  public int[] getDepth_1mbar_Range()
  {
    return mbar_trend;
  }

  public int getAbsPressure()
  {
    // Throws ArrayIndexOutOfBoundsException while the series is still empty.
    return mbar_trend[0];
  }

  public int getLength()
  {
    return mbar_trend.length;
  }

  public int getMaxDepthAtPos(int pvPos)
  {
    // Running maximum over indices 0 to pvPos inclusive: for [1000, 1100, 1050] and pvPos 2 it
    // returns 1100. An out-of-range pvPos falls back to the first sample.
    if (pvPos >= 0 && pvPos < mbar_trend.length)
    {
      int res = 0;
      for (int i = 0; i <= pvPos; i++)
      {
        if (res < mbar_trend[i])
        {
          res = mbar_trend[i];
        }
      }
      return res;
    }
    return mbar_trend[0];
  }

  /*
   * Berechnen der durchschnittlichen Tiefe als Mittelwert aller Messwerte.
   * Ohne Tauchzeit ist das Ergebnis 0.
   *
   * @return                    Die durchschnittliche Tiefe
   *
   */
  @Override
  public int getAverageDepth()
  {
    long depth = 0;

    if (mbar_trend != null && mbar_trend.length > 0 && this.getDiveTime() > 0)
    {
      for (int i=0; i < mbar_trend.length; i++)
      {
        depth += mbar_trend[i];
      }
      // Averages the raw samples, not depths relative to sample 0. Integer division truncates, so
      // [1000, 1201] gives 1100.
      depth = depth / mbar_trend.length;
    }
    return (int)depth;
  }

  /*
   * Berechnen des durchschnittlichen Luftverbrauch in Liter
   */
  @Override
  public int getAverageAirConsumption()
  {
    int amv = 0;
    if (this.getAverageDepth() > 0 && this.getDiveTime() > 0)
    {
      // Both guards keep the divisor positive, and integer division truncates the result.
      amv = ((this.getTankStartPressure() - this.getTankEndPressure()) * this.getTankVolume()) /
              (this.getDiveTime() * (1000 + this.getAverageDepth()));
    }
    return amv;
  }

  /*
   * Liegt eine Position im Messbereich dieses dives
   */
  public boolean isPositionInDive(int pv_pos)
  {
    if (mbar_trend.length != 0)
    {
      if (pv_pos >= 0 && pv_pos < mbar_trend.length)
      {
        return true;
      }
    }
    return false;
  }

  /*
   * Liegt die gewuenschte Position tief genug?
   */
  public boolean isDeepEnough(int pv_pos)
  {
    if (mbar_trend.length != 0)
    {
      if (pv_pos >= 0 && pv_pos < mbar_trend.length)
      {
        // For example, with sample 0 at 1000, a sample of 1150 counts as deep enough and 1149 does
        // not.
        if (mbar_trend[pv_pos] - mbar_trend[0] >= NODIVE_DEPTH)
        {
          return true;
        }
      }

    }
    return false;
  }

  /**
   * @return the position
   */
  public int getPosition()
  {
    return position;
  }

  /**
   * @param pv_pos the position to set
   */
  public void setPosition(int pv_pos)
  {
    if (this.getLength() > 0)
    {
      // Clamps into 0..length-1, so with 200 samples -5 becomes 0 and 250 becomes 199. An empty
      // series leaves the position unchanged and notifies no one.
      this.position = pv_pos < 0 ? 0 : pv_pos >= getLength() ? getLength() - 1 : pv_pos;
      setChanged();
      notifyObservers("DIVE_POSITION_CHANGED");
    }
  }

  public int getDiveTimeAtPos(int pv_pos)
  {
    int lv_res = 0;

    if (this.isPositionInDive(pv_pos))
    {
      // Walks back from pv_pos to the nearest deep-enough sample and caps that index at the end
      // position. If no sample qualifies, the result stays 0.
      for (int i = pv_pos; i >= 0; i--)
      {
        if (this.isDeepEnough(i))
        {
          lv_res = i < this.getEndTimePosition() ? i : this.getEndTimePosition();
          break;
        }
      }
    }
    return lv_res;
  }

  protected int getEndTimePosition()
  {
    // With a dive time of 8, this gives sample 480 with apnea on and 120 with it off.
    int mul = this.isApneaOn() ? 60 : 15;
    return mul * this.getDiveTime();
  }

  private double getAscensionQuota(int pv_pos)
  {
    double lv_index = 0.014;

    if (pv_pos < mbar_trend.length)
    {
      int lv_depth = mbar_trend[pv_pos] - mbar_trend[0];
      // The allowed rise grows with depth: a relative depth of 1000 gives 46 + 14 = 60.
      return 46 + lv_index * lv_depth;
    }
    else
    {
      return 0;
    }
  }

  private int getAscension(int pv_pos)
  {
    int lv_int = 0;

    if (pv_pos > 0 && pv_pos < mbar_trend.length)
    {
      // Positive when the value falls from the previous sample, that is, when the diver rises.
      // Position 0 and out-of-range positions give 0.
      lv_int = mbar_trend[pv_pos - 1] - mbar_trend[pv_pos];
    }
    return lv_int;
  }

  public boolean isAscensionTooFast(int pv_pos)
  {
    // With a quota of 60 at that depth, a fall of 61 between two samples counts as too fast, and a
    // fall of 60 does not.
    if (getAscension(pv_pos) > getAscensionQuota(pv_pos))
    {
      return true;
    }
    return false;
  }
}
