/*
 * Creates a dive that is marked with import option 1 and dated at creation time; the second
 * constructor also sets the device type.
 */
package de.dalsavik.jtrak.dc.base;

import java.util.Date;

public class CustomDive extends Dive {
	public CustomDive() {
                this.setImportOption((byte) 1);
		setDate(new Date());
	}
	
        /**
         * @param pvDevType
         */
        public CustomDive(byte pvDevType) {
                this.setImportOption((byte) 1);
                setDeviceType(pvDevType);
                setDate(new Date());
        }
        
        
        
}
