/*
 * Sets up the inherited file filter with the extension swu and the label G2-Firmware.
 */
package de.dalsavik.jtrak.persistence.ie;

public class FirmwareFileFilter extends AbstractFileFilter {
	public FirmwareFileFilter(){
		super(new String[]{"swu"},"G2-Firmware");
	}

}
