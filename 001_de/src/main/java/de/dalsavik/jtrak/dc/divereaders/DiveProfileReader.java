/*
 * Cuts the device-specific header off a dive's raw data and hands the remaining profile bytes to a
 * parser subclass chosen by device code. Storing bytes through setProfileData immediately runs the
 * subclass's initTrends, so parsing happens at assignment time; setProfileSwimSportData runs
 * initSwimSport instead. createProfileReader reads the dive's device code and dcData, so both must
 * be set before it is called, as DiveFactory does.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.dc.divereaders.aladin13.Aladin13ProfileReader;
import de.dalsavik.jtrak.dc.divereaders.aladin20.Aladin20ProfileReader;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoProfileReader;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComProfileReader;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProProfileReader;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecProfileReader;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZProfileReader;
import de.dalsavik.jtrak.persistence.entities.DiveDC;

public abstract class DiveProfileReader {
	
	/**
	 * Profile bytes with the header already removed; subclasses parse this in initTrends or
	 * initSwimSport.
	 */
	protected byte[] profileData;

	
	/**
	 * Strips a fixed header per device: 108 for 18, 116 for 19, 92 for 16, 100 for 20 and 30, 132 for 24
	 * and 28, 152 for the Galileo codes, 84 for the Tmx codes. For example, 500 bytes from device
	 * 19 leave 384 profile bytes. Data shorter than its header throws NegativeArraySizeException.
	 * Unknown codes return null.
	 */
	public static DiveProfileReader createProfileReader(DiveDC dive) throws ProfileReaderException {
		DiveProfileReader profileReader = null;
		// For a listed code, a dive without data throws NullPointerException at the first use of
		// source.length.
		byte[] source = dive.getDcData();
		byte[] profile = null;
		if(dive.getDevice() == 18) {
			profileReader = new Aladin13ProfileReader();
	 		profile = new byte[source.length - 108];
			System.arraycopy(source, 108, profile, 0, source.length - 108);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 19) {
			profileReader = new Aladin20ProfileReader();
	 		profile = new byte[source.length - 116];
			System.arraycopy(source, 116, profile, 0, source.length - 116);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 21) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 16) {
			profileReader = new SmartProProfileReader();
	 		profile = new byte[source.length - 92];
			System.arraycopy(source, 92, profile, 0, source.length - 92);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 20 || dive.getDevice() == 30) {
			profileReader = new SmartComProfileReader();
	 		profile = new byte[source.length - 100];
			System.arraycopy(source, 100, profile, 0, source.length - 100);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 24) {
			profileReader = new SmartTecProfileReader();
	 		profile = new byte[source.length - 132];
			System.arraycopy(source, 132, profile, 0, source.length - 132);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 28) {
			profileReader = new SmartZProfileReader();
	 		profile = new byte[source.length - 132];
			System.arraycopy(source, 132, profile, 0, source.length - 132);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		// Codes 17, 32, 34 and 38 pass hasSkin true to initTrends, while 21 and 36 use the plain
		// setter and get false, although all of them share the 152-byte header.
		if(dive.getDevice() == 17) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile, true);
			return profileReader;
		}

		if(dive.getDevice() == 32) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile, true);
			return profileReader;
		}

		if(dive.getDevice() == 38) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile, true);
			return profileReader;
		}

		if(dive.getDevice() == 36) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 34) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 152];
			System.arraycopy(source, 152, profile, 0, source.length - 152);
			profileReader.setProfileData(profile, true);
			return profileReader;
		}

		// Code 25 picks its header by the dive settings: 16-tissue or trimix dives lose 84 bytes
		// and the others 152. So 400 bytes leave 316 or 248 profile bytes, and both go to
		// GalileoProfileReader without the skin flag.
		if(dive.getDevice() == 25) {
			if(DiveDictionary.is16Tissue(dive) || DiveDictionary.isTrimix(dive)) {
		 		profile = new byte[source.length - 84];
				System.arraycopy(source, 84, profile, 0, source.length - 84);
			} else {
		 		profile = new byte[source.length - 152];
				System.arraycopy(source, 152, profile, 0, source.length - 152);
			}
			profileReader = new GalileoProfileReader();
			profileReader.setProfileData(profile);
			return profileReader;
		}

		// Codes 23, 50, 65, 66 and 67 use the 84-byte header but the same GalileoProfileReader as
		// the 152-byte codes.
		if(dive.getDevice() == 23) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 84];
			System.arraycopy(source, 84, profile, 0, source.length - 84);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 50) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 84];
			System.arraycopy(source, 84, profile, 0, source.length - 84);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		if(dive.getDevice() == 65 ||
			dive.getDevice() == 67 ||
			dive.getDevice() == 66) {
			profileReader = new GalileoProfileReader();
	 		profile = new byte[source.length - 84];
			System.arraycopy(source, 84, profile, 0, source.length - 84);
			profileReader.setProfileData(profile);
			return profileReader;
		}

		// Unlisted codes reach this point without reading source.
		return null;
	}
	

	public byte[] getProfileData() {
		return profileData;
	}


	/**
	 * Assigning data triggers parsing. The field is set before initTrends so the subclass reads
	 * the new bytes, and if initTrends throws, the field still holds them.
	 */
	public void setProfileData(byte[] profileData) throws ProfileReaderException {
		this.profileData = profileData;
		initTrends(false);
	}

	
	public void setProfileData(byte[] profileData, boolean hasSkin) throws ProfileReaderException {
		this.profileData = profileData;
		initTrends(hasSkin);
	}

	
	/**
	 * Alternative entry for swim and sport data; createProfileReader uses only the trend setters.
	 */
	public void setProfileSwimSportData(byte[] profileData) throws ProfileReaderException {
		this.profileData = profileData;
		initSwimSport();
	}

	
	/**
	 * Parses profileData into trends; within createProfileReader, hasSkin is true only for codes
	 * 17, 32, 34 and 38.
	 */
	protected abstract void initTrends(boolean hasSkin) throws ProfileReaderException;
	
	/**
	 * Public, unlike initTrends; it parses the stored profileData for swim and sport dives.
	 */
	public abstract void initSwimSport() throws ProfileReaderException;
	
}
