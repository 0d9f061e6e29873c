/*
 * Adds a second series of alarm bytes to the SmartComDive, uses it to decide whether tank data
 * exists, and treats an RBT of -99 as invalid.
 */
package de.dalsavik.jtrak.dc.smartZ;

import de.dalsavik.jtrak.dc.smartcom.SmartComDive;

public class SmartZDive extends SmartComDive {
	
	private byte[] alarms_att_trend_z = new byte[0];

	// Konstruktor //
	public SmartZDive(byte pv_import_option) {
		super(pv_import_option);
		setDeviceType((byte) 28);
	}

	public void setAllarmsAttentionsZ(byte[] data) {
		alarms_att_trend_z = data;
	}

	public byte[] getAllarmsAttentionsZ() {
		return alarms_att_trend_z;
	}

	@Override
	public boolean isTankOn() {
		// Returns true as soon as any byte's low two bits equal 1, for example 0x05. 0x03 gives 3
		// and does not count, and an empty series gives false.
		for (int i = 0; i < alarms_att_trend_z.length; i++) {
			if ((alarms_att_trend_z[i] & 0x03) == 1) {
				return true;
			}
		}
		return false;

	}


	/**
	 * Returns whether a valid RBT value is stored at the given position.
	 * 
	 * @param pos
	 * @return
	 */
	@Override
	public boolean isRBTReliableAtPos(int pos) {
		return isRBTValid(pos);
	}

	public boolean isRBTValid(int pvPos) {
		return (getRBT_1min_res()[pvPos]) != -99;
	}

}
