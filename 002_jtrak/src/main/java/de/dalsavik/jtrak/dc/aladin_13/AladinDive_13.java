package de.dalsavik.jtrak.dc.aladin_13;

import de.dalsavik.jtrak.dc.smartpro.SmartProDive;

/*************************
 * Enthält die eigentlichen Tauchgangsdaten-> übersetzte Daten aus den
 * Rohdatenroutinen <br>
 * 
 * 
 ********************************************************/
public class AladinDive_13 extends SmartProDive{
	
	public AladinDive_13(byte pv_import_option) {
		super(pv_import_option);
		setDeviceType((byte) 18);
	}
	
	@Override
	public boolean isGaugeDive(){
		// Gauge mode is bit 0x1000 of the dive settings.
		if ((getDiveSettings() & 0x1000) == 0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Wenn er Stopwatch schaltet, dann schaltet er ihn an und aus
	 * @param pvPos
	 * @return
	 */
	public boolean getStopTimerKey(int pvPos){
		// Tests bit 0x04 of the alarm byte. pvPos must be a valid index into that array.
		byte lvAll = getAllarmsAttentions()[pvPos];
		if((lvAll & 0x04) == 0){
			return false;
		}else{
			return true;
		}
	}
}
