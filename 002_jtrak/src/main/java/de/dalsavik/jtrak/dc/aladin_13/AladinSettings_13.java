package de.dalsavik.jtrak.dc.aladin_13;

import de.dalsavik.jtrak.dc.smartpro.SmartProSettings;

/*************************************************************************************************
 * Enthält alle nötigen Daten, um das Aladin Display darzustellen und korrekt
 * auf Einstellungen reagieren zu können.
 */
public class AladinSettings_13 extends SmartProSettings {

	/** Featureset des Computers */
	private long feature_set = 0; // UInt32

	/** Eingestellte O2 Mixtur */
	private short o2_mixture_1 = 0; // UInt16

	/**
	 * Liest denn aktuell eingestellten Nitrox aus
	 * @return
	 */
	public short getO2_mixture_1() {
		return o2_mixture_1;
	}

	/**
	 * speichert den aktuellen Nitrox
	 * @param o2_mixture_1
	 */
	public void setO2_mixture_1(short o2_mixture_1) {
		this.o2_mixture_1 = o2_mixture_1;
	}

	/**
	 * Typ des Computers.
	 */
	@Override
	public byte getDeviceType(){
		// Fixed at 18, the same type AladinDive_13 and the parser set on dives.
		return 18;
	}

	public void setFeatureSet(long inc_featureset) {
		this.feature_set = inc_featureset;
	}

	public long getFeatureSet() {
		return feature_set;
	}

}
