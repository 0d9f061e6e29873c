/*
 * Reports device type 16, the value SmartProDive sets on its dives.
 */
package de.dalsavik.jtrak.dc.smartpro;

import de.dalsavik.jtrak.model.SmartSettings;

public class SmartProSettings extends SmartSettings {
	public byte getDeviceType() {
		return 16;
	}
}
