/*
 * Extends the SmartCom settings with a tank-1 pairing flag, false by default, and reports device
 * type 28.
 */
package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;

public class SmartZSettings extends SmartComSettings {

    private boolean iv_paaring = false;

    public void setTank1paaring(boolean pv_bool) {
	iv_paaring = pv_bool;
    }

    public boolean isTank1paaring() {
	return iv_paaring;
    }

    @Override
    public byte getDeviceType() {
	return 28;
    }
}
