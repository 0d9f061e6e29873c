package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;

/**
 * Sets device type 18 and reads its fields through the SmartProDive logic.
 */
@Deprecated
public class AladinDive13 extends SmartProDive {

	public AladinDive13(byte pv_import_option) {
		/* Create parent */
		super(pv_import_option);

		/* Set Divecomputer type */
		setDeviceType((byte) 18);
	}

	/**
	 * Check if Dive is one in Gauge Mode
	 * 
	 * @return boolean Yes if Gauge Mode
	 */
	@Override
	public boolean isGaugeDive() {
		// Gauge mode is bit 0x1000 of the dive settings.
		return ((this.getDiveSettings() & 0x1000L) != 0);
	}

	/**
	 * Checks the stop timer key flag at the given profile position.
	 * 
	 * @return true if bit 0x04 of the alarm/attention flags at the position is set
	 */
	public boolean getStopTimerKey(int pvPos) {
		// pvPos must be a valid index into the alarm/attention array.
		byte lv_All = this.getAllarmsAttentions()[pvPos];
		
		return ((lv_All & 0x04) != 0x00);
	}
}
