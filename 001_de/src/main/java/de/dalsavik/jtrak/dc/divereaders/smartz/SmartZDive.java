package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDive;

@Deprecated
public class SmartZDive extends SmartComDive {

  /**
   * Starts empty, so isTankOn() returns false until alarm data is set. Passing null to the setter
   * makes isTankOn() throw NullPointerException.
   */
  private byte[] alarms_att_trend_z = new byte[0];

  public SmartZDive(byte pv_import_option) {
    super(pv_import_option);
    setDeviceType((byte) 28);
  }

  public void setAllarmsAttentionsZ(byte[] pv_allarms_att_trend) {
    alarms_att_trend_z = pv_allarms_att_trend;
  }

  public byte[] getAllarmsAttentionsZ() {
    return alarms_att_trend_z;
  }

  @Override
  public boolean isTankOn() {
    for (int i = 0; i < alarms_att_trend_z.length; i++) {
      // Only the low two bits are tested. 0x05 matches, but 0x03 and 0x02 do not.
      if ((alarms_att_trend_z[i] & 0x03) == 0x01) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isRBTReliableAtPos(int pos) {
    return isRBTValid(pos);
  }

  /**
   * true, if rbt data is available at the given point (index 0
   * = beginning). Checks against the -99 "invalid" marker in the rbt time series.
   */
  public boolean isRBTValid(int pvPos) {

    // A pvPos outside the array bounds throws ArrayIndexOutOfBoundsException.
    return getRBT_1min_res()[pvPos] != -99;
  }
}
