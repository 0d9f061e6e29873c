/*
 * Deprecated dive type that adds apnea data to a SmartProDive. All ApneaInterface accessors
 * forward to one Apnea holder owned by each instance. setApnea, isGaugeDive and getStopTimerKey
 * each test a single bit of the settings or alarm data.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.base.Apnea;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;

@Deprecated
public class AladinDive20 extends SmartProDive implements ApneaInterface{
	
	protected Apnea apnea = new Apnea();
	
	/**
	 * Takes the flag from bit 0x200 of diveSettings, so it must run after diveSettings is filled.
	 * The flag keeps that value until setApnea runs again.
	 */
	@Override
	public void setApnea(){
		apnea.setApnea((diveSettings & 0x200) != 0);
	}
	
	@Override
	public boolean isApneaOn(){
		return apnea.isApneaOn();
	}
	
	@Override
	public void setMaxDescentSpeed(int maxDS) {
		apnea.setMaxDescentSpeed(maxDS);
	}
	@Override
	public int getMaxDescentSpeed() {
		return apnea.getMaxDescentSpeed();
	}

	@Override
	public void setMaxAscentSpeed(int maxAS){
		apnea.setMaxAscentSpeed(maxAS);
	}
	@Override
	public int getMaxAscentSpeed(){
		return apnea.getMaxAscentSpeed();
	}
	
	@Override
	public int getLongestImmersion() {
		return apnea.getLongestImmersion();
	}

	@Override
	public void setLongestImmersion(int longImmersion) {
		apnea.setLongestImmersion(longImmersion);
	}

	@Override
	public int getNumberOfImmersions() {
		return apnea.getNumberOfImmersions();
	}

	@Override
	public void setNumberOfImmersions(int numberImmersions) {
		apnea.setNumberOfImmersions(numberImmersions);
	}


	@Override
	public short getWaterDensity() {
		return apnea.getWaterDensity();
	}

	@Override
	public void setWaterDensity(short density) {
		apnea.setWaterDensity(density);
	}

	/**
	 * The depth limit here reads and writes only the Apnea holder.
	 */
	@Override
	public int getDepthLimit() {
		return apnea.getDepthLimit();
	}

	@Override
	public void setDepthLimit(int limit) {
		apnea.setDepthLimit(limit);	
	}

	@Override
	public int getSurfaceInterval() {
		return apnea.getSurfaceInterval();
	}

	@Override
	public void setSurfaceInterval(int surfaceInterval) {
		apnea.setSurfaceInterval(surfaceInterval);
	}

	public AladinDive20(byte pv_import_option) {
		super(pv_import_option);

		setDeviceType((byte)0x13);
	}
	@Override
	public boolean isGaugeDive() {
		if ((getDiveSettings() & 0x1000) == 0) return false;
		return true;
	}
	/**
	 * pvPos indexes getAllarmsAttentions(), and the element is cut to a byte. Returns true only
	 * when bit 0x04 is set, so 0x06 gives true and 0x03 gives false.
	 */
	public boolean getStopTimerKey(int pvPos) {
		byte lvAll = (byte) getAllarmsAttentions()[pvPos];
		// 0x04 muss gesetzt werden dann Wert true
		if ((lvAll & 0x04) == 0) return false;
		return true;
	}	


}
