/*
 * Turns raw dive-computer bytes into a DiveDC by choosing a factory for the device and running it
 * in two phases. makeObject(byte[]) builds the dive from the bytes. The caller then sets the
 * device, ID and raw data, builds a profile reader from that dive, and makeObject(dive, reader)
 * finishes it. For codes 17 and 25 a header-only dive is parsed first to choose between the
 * Galileo and Tmx layouts. The five-argument createDive handles the older codes itself, passes the
 * others to the three-argument form and adds the software version.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.dc.divereaders.aladin13.Aladin13Factory;
import de.dalsavik.jtrak.dc.divereaders.aladin20.Aladin20Factory;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoFactory;
import de.dalsavik.jtrak.dc.divereaders.galileotmx.GalileoTmxFactory;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComFactory;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProFactory;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecFactory;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZFactory;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;

import org.apache.log4j.Logger;

public abstract class DiveFactory  {
	
	private static Logger logger = Logger.getLogger(DiveFactory.class);
	protected DiveDCReader myDiveDCReader;

	/**
	 * Builds a dive from the raw computer data, or returns null for unsupported
	 * devices and invalid apnea dives.
	 */
	public static Dive createDive(byte device, long deviceID, byte[] binary) throws ProfileReaderException {
		DiveFactory factory = null;
		switch (device) {
		// Code 18 is rejected here, although the five-argument form reads it with Aladin13Factory.
		case 18:
			return null;
		case 19:
			factory = new Aladin20Factory();
			break;
		case 21:
			factory = new GalileoFactory();
			break;
		case 50:
			factory = new GalileoTmxFactory();
			break;
		case 65:
		case 66:
			factory = new GalileoTmxFactory();
			break;
		case 23:
			factory = new GalileoTmxFactory();
			break;
		case 25:
			// The header is parsed with the Tmx layout to inspect the settings; 16-tissue or
			// trimix dives stay Tmx and all others switch to the Galileo factory.
			DiveDC tempDive = createHeaderDive(new GalileoTmxFactory(), binary);
			if(DiveDictionary.is16Tissue(tempDive) || DiveDictionary.isTrimix(tempDive)) {
				factory = new GalileoTmxFactory();
			} else {
				factory = new GalileoFactory();
			}
			break;
		case 67:
			factory = new GalileoTmxFactory();
			break;
		case 17:
			// Same test as for code 25, except that the header is parsed with the Galileo layout
			// first.
			tempDive = createHeaderDive(new GalileoFactory(), binary);
			if (DiveDictionary.is16Tissue(tempDive) || DiveDictionary.isTrimix(tempDive)) {
				factory = new GalileoTmxFactory();
			} else {
				factory = new GalileoFactory();
			}
			break;
		case 32:
			factory = new GalileoFactory();
			break;
		case 34:
			factory = new GalileoFactory();
			break;
		case 36:
			factory = new GalileoFactory();
			break;
		case 38:
			factory = new GalileoFactory();
			break;
		default:
			return null;
		}
		
		// First phase: fields come from the raw bytes only; the device, ID and data are not set
		// yet.
		DiveDC dive = (DiveDC) factory.makeObject(binary);
		boolean isInvalidApnea=false;
		try{
			// Sport and swim dives skip the apnea filter.
			if(DiveDictionary.isSportMode(dive) || DiveDictionary.isSwimMode(dive)){
				logger.debug("Sport or Swim");
			}else{
				if(DiveDictionary.isApneaMode(dive)){
					// An apnea dive is dropped when property 2 is 0, property 24 is below 3 and
					// property 74 is below 180. For example, values 0, 2 and 150 give null, while
					// 74 = 200 keeps the dive.
					if(DiveDictionary.getPropertyFromDive(2, dive).longValue()==0L && DiveDictionary.getPropertyFromDive(24, dive).longValue()<3L){
						if( DiveDictionary.getPropertyFromDive(74, dive).intValue()<180){
							isInvalidApnea=true;
						}
					}
				}
			}
		}catch (DictionaryException de) {
			// ignore Exception
		}
		// A DictionaryException during the checks leaves isInvalidApnea false, so a dive whose
		// properties cannot be read is kept.
		if(isInvalidApnea){
			return null;
		}

		// These must be set before createProfileReader, which picks the header size from the
		// device code and slices getDcData.
		dive.setDevice(device);
		dive.setDeviceID(deviceID);
		dive.setDcData(binary);				
		DiveProfileReader profileReader = DiveProfileReader.createProfileReader(dive);
		// Second phase: the factory completes the same dive object using the profile reader.
		factory.makeObject(dive, profileReader);
		return dive;
	}
	
	
	/**
	 * Builds a dive from stored or imported raw data and keeps the computer's software version.
	 * Besides the codes of the 3-argument form it reads the older computers (16, 18, 20, 24, 28)
	 * and 30, the dives whose profile was generated in the SmartCom layout; timeOffset is unused.
	 */
	public static Dive createDive(byte device, long deviceID, byte[] binary, long timeOffset, byte swVersion) throws ProfileReaderException {
		DiveFactory factory = null;
		switch (device) {
		case 16:
			factory = new SmartProFactory();
			break;
		case 18:
			factory = new Aladin13Factory();
			break;
		case 20:
		case 30:
			factory = new SmartComFactory();
			break;
		case 24:
			factory = new SmartTecFactory();
			break;
		case 28:
			factory = new SmartZFactory();
			break;
		default:
			// Other codes go through the three-argument path, which may return null; the software
			// version is set only on a dive that was built.
			DiveDC dive = (DiveDC) createDive(device, deviceID, binary);
			if (dive != null) {
				dive.setSoftwareVersion(swVersion);
			}
			return dive;
		}
		// Unlike the three-argument path there is no apnea filter here, so these codes either
		// return a dive or throw.
		DiveDC dive = (DiveDC) factory.makeObject(binary);
		dive.setDevice(device);
		dive.setDeviceID(deviceID);
		dive.setDcData(binary);
		dive.setSoftwareVersion(swVersion);
		factory.makeObject(dive, DiveProfileReader.createProfileReader(dive));
		return dive;
	}

	/**
	 * Reads only the header of the raw data to inspect the dive settings.
	 */
	private static DiveDC createHeaderDive(DiveFactory factory, byte[] binary) {
		// Only dcData is set on the header dive; its device code and ID stay unset.
		DiveDC dive = (DiveDC) factory.makeObject(binary);
		dive.setDcData(binary);
		return dive;
	}

	
	/**
	 * Phase one: builds the dive entity from the raw bytes.
	 */
	protected abstract Dive makeObject(byte[] binary);
	/**
	 * Phase two: completes the given dive using the profile reader built from it.
	 */
	protected abstract void makeObject(Dive dive, DiveProfileReader reader);
	
}
