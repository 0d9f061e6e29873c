/*
 * Serializes dives into a TTCE binary export. makeTTCEHeader writes the document header: the
 * logbook title, the first dive's device serial number, and suit and weather string lists with one
 * entry per dive. makeGalileoEntries then writes a U16 entry count and one record for each dive
 * whose device type number falls in one of two switch groups. Each record is built by
 * write8TissueDive or write16TissueDive from DiveDictionary properties, the dive's non-null
 * bottles, an OLE date, the dive computer profile with its header cut off, and length-prefixed
 * UTF-16 strings from stringToTTCEArray. The record writers share byteStream, bottles, equipment,
 * firstIndexPassed and many per-field byte arrays that are set and then written. prepareWriter
 * joins header and entries in that order, and write or writeTTCEFile send the result to a file.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.GalileoTmxDive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.OleDate;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Holds the per-export state: the dive source, the output buffers, and one byte-array or byte
 * field per record field, reused from one dive to the next.
 */
public class TTCEWriter extends Observable {

	protected byte			digitBuffer8;
	protected byte[]		digitBuffer16			= new byte[2];
	protected byte[]		digitBuffer24			= new byte[3];
	protected byte[]		digitBuffer32			= new byte[4];
	protected int			bytesInBuffer			= 0;

	protected int			logEntries				= 0;
	/**
	 * Set by the first record written and not reset anywhere in this class. Within one instance,
	 * only the first record gets the FF FF table header, and every later record starts with 80 01,
	 * even in a later prepareWriter call.
	 */
	protected boolean		firstIndexPassed		= false;

	/**
	 * Supplies the title in the header and, when currentDives is null, the dives to export; both
	 * constructors take it from LogbookManager's current log.
	 */
	protected Logbook		currentLogbook;
	/**
	 * Dives to export, used as passed in. When null, both the header and the entry builders copy
	 * the current logbook's dives instead. An empty list makes makeTTCEHeader throw at
	 * dives.get(0).
	 */
	protected List<Dive>	currentDives;
	/**
	 * When true, write16TissueDive writes device number 50 in place of the dive's own type;
	 * write8TissueDive does not read this flag.
	 */
	protected Boolean		exportAsG2;
	/**
	 * Dive currently being written by makeGalileoEntries; the record writers receive the same
	 * object as their parameter.
	 */
	protected Dive			currentDive;
	protected File			chosenFile;
	/**
	 * Opened by the four-argument constructor and consumed and closed by write().
	 */
	private FileOutputStream		stream;
	/**
	 * Replaced with a fresh buffer at the start of each makeGalileoEntries call. write8TissueDive
	 * and write16TissueDive append to it and are called only from that method's loop.
	 */
	private ByteArrayOutputStream	byteStream;
	/**
	 * Device type number written as the first byte of each record; the 8-tissue writer also uses
	 * it to pick the header size in the entry size.
	 */
	protected byte			device;
	protected long			deviceID;	// galileoitem_deviceid
	protected Site			site					= new Site();
	/**
	 * Replaced by the current dive's equipment at the start of each record; the suit string
	 * written near the end of a record comes from here.
	 */
	protected Equipment		equipment				= new Equipment();
	/**
	 * Rebuilt for each record from the dive's bottles with null entries dropped, so indexes 0, 1
	 * and 2 are the first three non-null bottles; bottles past the third are not written.
	 */
	protected List<Bottle>	bottles					= new ArrayList<Bottle>();
	protected List<Integer>	tankVolume				= new ArrayList<Integer>();
	protected List<String>	tankType				= new ArrayList<String>();
	protected List<Partner>	buddies					= new ArrayList<Partner>();
	/**
	 * Filled by makeTTCEHeader with one entry per dive, in dive order, using a single space for a
	 * dive without a suit.
	 */
	protected List<String>	suits					= new ArrayList<String>();
	/**
	 * Filled like suits, one entry per dive with a single space where the dive has no weather
	 * text.
	 */
	protected List<String>	weather					= new ArrayList<String>();
	protected List<String>	surface					= new ArrayList<String>();
	protected List<String>	visibility				= new ArrayList<String>();

	/**
	 * Zero fillers written wherever a field has no source value or is reserved, so each record
	 * keeps a fixed layout.
	 */
	protected byte[]		placeHolderU16			= { 0, 0 };
	protected byte[]		placeHolderU32			= { 0, 0, 0, 0 };
	protected byte			placeHolderU8			= 0;

	// Hex(5A5A) = 23130, Hex(A5A5) = 42405
	protected byte[]		startflag				= ByteUtils.reverse(new byte[] { 90, 90, -91, -91 });
	// galileoitem_entrysize
	protected byte[]		size					= new byte[4];
	/**
	 * Holds property 0 as four bytes for the current record; the 8-tissue writer reads it back
	 * again only in debug logs.
	 */
	protected byte[]		immersion				= new byte[4];
	// galileoitem previousentry = offset in bytes des letzten dives
	protected byte[]		prevDive				= new byte[4];
	// galileoitem_utcdifference
	protected byte			utcDifference;
	// galileoitem_warnings
	protected byte[]		warnings				= new byte[2];
	// galileoitem_mblevel
	protected byte			mbLevel;
	// galileoitem_maxdepth = dm
	protected byte[]		maxDepth				= new byte[2];
	// galileoitem_divetime = min
	protected byte[]		diveTime				= new byte[2];
	// galileoitem_mintemperature = Kelvin
	protected byte[]		minTemp					= new byte[2];
	// galileoitem_o2mix = %
	protected byte[]		o2Mix					= new byte[2];
	// galileoitem_diveinterval = Minuten
	protected byte[]		interval				= new byte[2];
	// galileoitem_O2BeforeDive?
	protected byte[]		cnsO2After				= new byte[2];
	// galileoitem_altitudeclass
	protected byte[]		altitudeClass			= new byte[2];
	/**
	 * The first tank's ppO2 limit; written once in the main field list and again in the repeated
	 * limit block after ppO2Limit2 and ppO2Limit3.
	 */
	protected byte[]		ppO2Limit				= new byte[2];
	protected byte[]		depthLimit				= new byte[2];
	protected byte[]		decoTemp				= new byte[2];
	protected byte[]		desatBefore				= new byte[2];
	protected byte[]		noFlyBefore				= new byte[2];

	protected byte[]		variable_1				= new byte[2];
	protected byte[]		variable_2				= new byte[2];
	protected byte[]		variable_3				= new byte[2];
	protected byte[]		diveSettings			= new byte[4];
	protected byte[]		variable_4				= new byte[4];
	protected byte[]		variable_5				= new byte[4];
	protected byte[]		variable_6				= new byte[4];
	protected byte[]		variable_7				= new byte[4];
	protected byte[]		variable_8				= new byte[4];
	protected byte[]		variable_9				= new byte[4];
	protected byte[]		variable_10				= new byte[4];
	protected byte[]		variable_11				= new byte[4];
	protected byte[]		variable_12				= new byte[4];
	protected byte[]		variable_13				= new byte[4];
	
	
	/**
	 * Tank start pressures are stored multiplied by 128 whether or not the dive is in apnea mode.
	 */
	protected byte[]		tankStartPressure		= new byte[2];
	protected byte[]		tankEndPressure			= new byte[2];
	protected byte[]		tankWarning				= new byte[2];
	protected byte[]		tankReserve				= new byte[2];
	protected byte[]		workSensitivity			= new byte[2];
	protected byte[]		ppO2UserLimit			= new byte[2];
	protected byte[]		pairingAddress			= new byte[2];
	// galileoitem_o2xxx_1 = 0.001 bar
	protected byte[]		ppO2Limit2				= new byte[2];
	protected byte[]		ppO2Limit3				= new byte[2];
	protected byte[]		ppO2UserLimit2			= new byte[2];
	protected byte[]		ppO2UserLimit3			= new byte[2];
	protected byte[]		pairingAddress2			= new byte[2];
	protected byte[]		pairingAddress3			= new byte[2];

	protected byte			repetitiveNo;
	protected byte			batteryQuality;
	protected byte[]		airTemp					= new byte[2];
	protected byte			safetyStopTimer;
	protected byte			softwareVersion;
	protected byte			ascentSpeed;
	// galileoitem_eventlist
	protected byte[]		featureSet				= new byte[4];
	protected byte			finalMBLevel;
	// galileoitem_avarageDepth = dm
	protected byte[]		avgDepth				= new byte[2];
	// Kelvin
	protected byte[]		maxTemp					= new byte[2];
	protected byte[]		o2Mix2					= new byte[2];
	protected byte[]		o2Mix3					= new byte[2];
	/**
	 * Set from property 44; the 8-tissue writer falls back to 0 when the dictionary has no such
	 * property.
	 */
	protected byte			galileoType;
	protected byte			avgHeartRate;
	protected byte			maxHeartRate;
	protected byte			minHeartRate;
	protected byte			altitudeClass2;
	protected byte[]		tankStartPressure2		= new byte[2];
	protected byte[]		tankStartPressure3		= new byte[2];
	protected byte[]		tankEndPressure2		= new byte[2];
	protected byte[]		tankEndPressure3		= new byte[2];
	protected byte			setMaxHeartRate;
	protected byte			baseHeartRate;
	protected byte[]		diveTimeLimit			= new byte[2];
	protected byte[]		diveSettings2			= new byte[4];
	
	private static Logger logger = Logger.getLogger(TTCEWriter.class);
	
	
	/**
	 * currentDives stays null, so all dives of the current logbook are exported. No output stream
	 * is opened, so use writeTTCEFile or prepareWriter rather than write(). Dives keep their own
	 * device type.
	 */
	public TTCEWriter() {
		this.exportAsG2 = false;
		// The logbook is read once here, so a later change of the current log does not reach this
		// writer unless setCurrentLogbook is called.
		setCurrentLogbook(LogbookManager.getInstance().getCurrentLog());	

	}	
	
	/**
	 * Dives keep their own device type.
	 */
	public TTCEWriter(List<Dive> dives, File pv_file, Options pvSettings) throws FileNotFoundException {
		this(dives, pv_file, pvSettings, false);
	}

	/**
	 * makeG2 decides whether 16-tissue records carry device number 50. The file is created or
	 * truncated here, so a FileNotFoundException surfaces at construction rather than in write().
	 */
	public TTCEWriter(List<Dive> dives, File pv_file, Options pvSettings, Boolean makeG2) throws FileNotFoundException {

		this.currentDives = dives;
		this.stream = new FileOutputStream(pv_file);
		this.exportAsG2 = makeG2;
		
		// Needed even with an explicit dive list, because the header title is always taken from
		// the logbook.
		setCurrentLogbook(LogbookManager.getInstance().getCurrentLog());	

	}
	
	/**
	 * Builds the whole export in memory: header bytes first, then the entry count and records. An
	 * IOException is printed and the bytes written before it are returned; a ClassCastException
	 * from a record writer passes to the caller.
	 */
	public byte[] prepareWriter() throws ClassCastException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The header must come first; the entry count written by makeGalileoEntries directly
			// follows the last header filler.
			baos.write(this.makeTTCEHeader());
			baos.write(this.makeGalileoEntries());
		} catch (IOException e) {

			e.printStackTrace();
		}


		return baos.toByteArray();
		
	}
	
	
	/**
	 * Uses the stream opened by the four-argument constructor and closes it, so it can run once
	 * per instance. After the no-argument constructor, stream is null. A failed write reaches the
	 * caller.
	 */
	public void write() throws ClassCastException, IOException {

		
		// The bytes are built completely before anything reaches the file, so an exception out of
		// prepareWriter leaves the file empty as the constructor truncated it.
		try {
			this.stream.write(prepareWriter());	
			this.stream.flush();
		} finally {
			// Closing in finally releases the file even when the write throws; a second call on
			// the same instance then fails on the closed stream.
			this.stream.close();
		}

		

	}
	
	/**
	 * Opens ivFile itself, so it works after the no-argument constructor. A missing directory or a
	 * write error is printed rather than passed to the caller.
	 */
	public void writeTTCEFile(File ivFile)
	{
		try {

			// Creates or truncates ivFile before any export bytes are built.
			FileOutputStream stream = new FileOutputStream(ivFile);
			stream.write(prepareWriter());
			stream.flush();
			stream.close();
		
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}
	
	

	/**
	 * Layout in order: child table number and logbook index, the class-name bytes, the title
	 * string, 16 zero bytes, the U32 values 0x20 and 0xFF, the first dive's device serial number,
	 * and 8 zero bytes. Then come the suit list, the weather list, and zero counts with zero
	 * fillers. Each list is a U16 count followed by its strings.
	 */
	public byte[] makeTTCEHeader() throws IOException {

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		List<Dive>			dives = new ArrayList<Dive>();
		
		// A copy of the logbook's dives is built when no list was given; the passed list itself is
		// used otherwise.
		if (currentDives != null)
		{
			dives = currentDives;
		}
		else
			for (int k=0; k<currentLogbook.getDives().size(); k++){
				 dives.add(currentLogbook.getDives().get(k));
			}

		
		// header
		byteStream.write(new byte[] { 7, 0 }); // ChildTable 7
		byteStream.write(new byte[] { 16, 0 }); // idx logbook =0x10
		byteStream.write(new byte[] { 67, 84, 114, 97, 118, 101, 108, 84, 114, 97, 107, 67, 69, 68, 111, 99 }); // CTravelTrakCEDoc	
		// The title is the logbook name followed by the OS user name from the user.name system
		// property; a logbook named Trips and user diver give "Trips- [User:diver]".
		byteStream.write(this.stringToTTCEArray(currentLogbook.getName()+"- [User:"+System.getProperty("user.name")+"]")); // Titel

		byteStream.write(placeHolderU32); // 16 0x00
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);


		byteStream.write(new byte[] { 32, 0, 0, 0 }); // 0x20
		byteStream.write(new byte[] { -1, 0, 0, 0 }); // FF Device-Info
		// Only the first dive's serial number goes into the header; with an empty dive list this
		// get(0) throws IndexOutOfBoundsException.
		byteStream.write(ByteUtils.U32toByte(new long[] { DiveDictionary.getDeviceID(dives.get(0)) })); // Serial-No of the first dive's device
		byteStream.write(placeHolderU32); // 4 0x00
		byteStream.write(placeHolderU32); // 4 0x00

		// list of suits
		for (int i = 0; i < dives.size(); i++) {
			
			// A null suit becomes a single space so stringToTTCEArray is never given null.
			if (dives.get(i).getEquipment().getSuit()!=null)
				suits.add(dives.get(i).getEquipment().getSuit());
			else
				suits.add(" ");
		}

		/****** SUIT LIST ******/
		byteStream.write(ByteUtils.U16toBytes(new int[] {suits.size() })); // count
		// Count then strings: with 3 dives the list holds exactly 3 strings, one per dive in
		// order, with duplicates kept.
		for (int i = 0; i < suits.size(); i++) {
			byteStream.write(this.stringToTTCEArray(suits.get(i))); // Suits
			}
		
		// list of Weather
		for (int i = 0; i < dives.size(); i++) 
		{
			// A null weather text becomes a single space, as for suits.
			if (dives.get(i).getWeather()!=null)
				weather.add(dives.get(i).getWeather());
			else
				weather.add(" ");
		}
		
		/****** WEATHER LIST ******/
		byteStream.write(ByteUtils.U16toBytes(new int[] { weather.size() })); // count
		// Written in dive order after its U16 count, like the suit list.
		for (int i = 0; i < weather.size(); i++) {
			byteStream.write(this.stringToTTCEArray(weather.get(i))); // Weather
			}

			// Surface and visibility lists are written with count zero; each record instead
			// carries a single-space surface and visibility string.
			byteStream.write(new byte[] { 0, 0 }); // Surface Entry count
			byteStream.write(new byte[] { 0, 0 });
			byteStream.write(new byte[] { 0, 0 }); // Visibility count =0
			byteStream.write(placeHolderU32);

		return byteStream.toByteArray();
	}

	
	
	

	/**
	 * Writes a U16 count and then one record per supported dive. Dives whose device type number is
	 * in the first case group get an 8-tissue record, those in the second group a 16-tissue
	 * record, and the rest are skipped. The count written first is patched at the end.
	 */
	public byte[] makeGalileoEntries() throws IOException, ClassCastException {

		// A new buffer for each call keeps records from an earlier call out of this result.
		byteStream = new ByteArrayOutputStream();
		List<Dive>	allDives = new ArrayList<Dive>();
		
		// Same dive selection as makeTTCEHeader, so the header lists and the records cover the
		// same dives.
		if (currentDives != null)
			allDives = currentDives;
		else
			for (int k=0; k<currentLogbook.getDives().size(); k++){
				allDives.add(currentLogbook.getDives().get(k));
			}
		
		
		/****** DIVE LOOP ******/

		byteStream.write(ByteUtils.U16toBytes(new int[] { allDives.size() })); // count
		// This count is replaced after the loop by the number of entries written, since a dive
		// whose device type falls to the default branch gets no entry.
		int written = 0;
		for (int i = 0; i < allDives.size(); i++) {

			logger.debug("dives: "+allDives.size()+" - now dive no."+(i+1) );
			currentDive = allDives.get(i);
			
			switch (DiveDictionary.getDeviceTypeNo(currentDive)) {

				// These device numbers are written through write8TissueDive, which casts the dive
				// to DiveDC.
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 24:
				case 28:
				case 30:
				case 32:
				case 34:
				case 36:
				case 38:
					
					this.write8TissueDive(currentDive);
					written++;
					
					break;
					
				// These device numbers are written through write16TissueDive, which casts the dive
				// to GalileoTmxDive.
				case 23:
				case 25:
				case 37:
				case 40:
				case 49:
				case 50:
				case 52:
				case 54:
				case 66:
				case 80:
				case 81:
					
					
					this.write16TissueDive(currentDive);
					written++;
					
					break;
					
				default:
					// other devices are not exported
					break;
			}			
				
		}
		/*****************************************/
		byte[] result = byteStream.toByteArray();
		// Overwrites the first two bytes, the placeholder count, with the number of records
		// actually written: 5 dives of which 2 fall to default give 3. The header lists still have
		// one entry per dive, 5 in that case.
		System.arraycopy(ByteUtils.U16toBytes(new int[] { written }), 0, result, 0, 2);
		return result;
	}

	/**
	 * Writes one 16-tissue record. It differs from the 8-tissue record in using a fixed entry size
	 * offset of 84, in the G2 device override, and in writing zero fillers where the 8-tissue
	 * record copies raw profile bytes. Its property lookups have no fallbacks, so a missing
	 * property propagates out of this method.
	 */
	private void write16TissueDive(Dive d) throws IOException
	{
		
		byte[] binary = null;

		long profileBinaryLength = 0;

		
		// The dive must be a GalileoTmxDive; otherwise a ClassCastException propagates to
		// prepareWriter's caller.
		binary = ((GalileoTmxDive) d).getDcData();
		// Length of the profile once the header for the dive's own device type is cut off; used
		// for the entry size and for the U32 length written just before the profile.
		profileBinaryLength =  new Long(removeHeader(binary, DiveDictionary.getDeviceTypeNo(d).byteValue()).length);


		
		equipment = d.getEquipment();
		bottles.clear();
		// Null bottles are skipped, so a list [A, null, B] becomes [A, B] and B is written as the
		// second tank.
		for (int b = 0; b < equipment.getBottles().size(); b++) {
			if (equipment.getBottles().get(b) != null)
				bottles.add(equipment.getBottles().get(b));
		}
		

		/***** ENTRY BEGIN *****/
		// flag for following entries (!= first)


		if (this.firstIndexPassed) {
			// Every record after the first in this instance starts with just these two bytes.
			byteStream.write(new byte[] { -128, 1 }); // 8001
			logger.debug("follow index set to 0x8001");
		}

		// flag for the first entry in file, ChildTable "CLogEntry"
		if (!this.firstIndexPassed) {
			// The first record carries the table header: FF FF, child table index 7, the name
			// length 9, and the 9 name bytes.
			byteStream.write(new byte[] { -1, -1 }); // index flag 0xFFFF
			byteStream.write(new byte[] { 7, 0 }); // Child table index 07
			byteStream.write(new byte[] { 9, 0 }); // length of entry
			byteStream.write(new byte[] { 67, 76, 111, 103, 69, 110, 116, 114, 121 }); // CLogEntry
			this.firstIndexPassed = true;
			logger.debug("first index passed");
		}

		
	/********* READ G2 DIVE DATA *************/
		
		if (exportAsG2) {
			// With exportAsG2 set, the record claims device 50, but the profile length above and
			// the header stripped below still follow the dive's own device type. exportAsG2 is a
			// Boolean unboxed here; every constructor sets it.
			setDevice((byte) 50);
		} else {
			setDevice(DiveDictionary.getDeviceTypeNo(d));
		}

		// One device byte followed by three zero bytes forms a U32 field.
		byteStream.write(new byte[] { this.getDevice(), 0, 0, 0 }); // # DeviceID
		logger.debug("device type is: " + this.getDevice());
		
		
		// convert 32 bit SQL value to byte array
		setGalileoType(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(44, d).shortValue()));
		// The Galileo type likewise fills a U32 as one byte plus three zeros.
		byteStream.write(new byte[] { this.getGalileoType(), 0, 0, 0 }); // # GalileoType

		this.setDeviceID(DiveDictionary.getDeviceID(d)); // # DeviceID
		
		// Stored now and written later, right after the safety stop timer.
		this.setSoftwareVersion(DiveDictionary.getSoftwareVersion(d));
		logger.debug("device serial number is: " + deviceID);
		byteStream.write(ByteUtils.U32toByte(new long[] {this.getDeviceID()})); // # DeviceID

		// Entry size is the cut profile length plus 84; for example, 1000 profile bytes give 1084.
		byteStream.write(ByteUtils.U32toByte(new long[] {profileBinaryLength + 84})); // galileoitem_entrysize

		// Property 0 as U32; the same value is converted again near the end of the record into the
		// OLE date.
		this.setImmersion(ByteUtils.U32toByte(new long[] {DiveDictionary.getPropertyFromDive(0, d).longValue()})); // galileoitem_immersion
		byteStream.write(getImmersion());
		logger.debug("immersion is: " + DiveDictionary.getPropertyFromDive(0, d).longValue());

		byteStream.write(placeHolderU32);
		
		// byteValue keeps only the low 8 bits of the property, which are then padded to four
		// bytes.
		this.setUtcDifference(DiveDictionary.getPropertyFromDive(20, d).byteValue()); // # utcDifference
		byteStream.write(new byte[] { this.getUtcDifference(), 0, 0, 0 });
		

		this.setRepetitiveNo(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(21, d).shortValue())); // #repetitiveNo
		// A single byte; U8toByte narrows the property's short value.
		byteStream.write(this.getRepetitiveNo());

		byteStream.write(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(22, d).shortValue())); // battery quality in %
		
		// U16 fields take intValue of the property, and U16toBytes turns the one-element array
		// into two bytes.
		this.setAirTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(9, d).intValue()})); // airTemp =Kelvin
		byteStream.write(this.getAirTemp());

		this.setAscentSpeed(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(31, d).shortValue())); // ascentSpeed
		byteStream.write(this.getAscentSpeed());

		this.setDiveTimeLimit(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(35, d).intValue()})); // loop limit
		byteStream.write(this.getDiveTimeLimit());

		this.setFeatureSet(ByteUtils.U32toByte(new long[] {DiveDictionary.getPropertyFromDive(42, d).longValue()})); // galileoitem_eventlist
		byteStream.write(this.getFeatureSet());

		this.setWarnings(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(23, d).intValue()})); // #galileoitem_warnings
		byteStream.write(this.getWarnings());

		this.setMbLevel(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(8, d).shortValue())); // mblevel
		byteStream.write(this.getMbLevel());

		// Values are written in the units the dictionary stores; no conversion happens in this
		// class.
		this.setMaxDepth(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(2, d).intValue()})); // maxdepth
		byteStream.write(this.getMaxDepth());

		this.setDiveTime(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(1, d).intValue()})); // divetime
		byteStream.write(this.getDiveTime());

		this.setMinTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(10, d).intValue()})); // minTemp=Kelvin
		
		byteStream.write(this.getMinTemp());


		// O2 mix of the first tank, or two zero bytes when the dive has no bottle.
		if (!bottles.isEmpty()) {

			try {
				this.setO2Mix(ByteUtils.U16toBytes(new int[] {bottles.get(0).getO2mixture()}));
				byteStream.write(this.getO2Mix());
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}


			
		this.setInterval(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(3, d).intValue()})); // DivetimeBetween =min
		byteStream.write(this.getInterval());

		this.setCnsO2After(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(29, d).intValue()}));

		byteStream.write(this.getCnsO2After()); // galileoitem_CNS

		


		if (!bottles.isEmpty()) {

			try {
				// Start pressure is multiplied by 128 even in apnea mode: 200 gives 25600.
				this.setTankStartPressure(ByteUtils.U16toBytes(new int[] {bottles.get(0).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure());
				} catch (Exception e) {

				e.printStackTrace();
			}
			
		}
		else {
			byteStream.write(placeHolderU16);
		}
				
		// Only the end pressures below use this factor.
		short lv_128 = (short) (DiveDictionary.isApneaMode(d) ? 1 : 128); // pressures in bar are written multiplied by 128, apnea dives unscaled

		if (!bottles.isEmpty()) {

			try {
				// An end pressure of 50 gives 6400, or 50 for an apnea dive.
				this.setTankEndPressure(ByteUtils.U16toBytes(new int[] {bottles.get(0).getEndPressure() * lv_128}));
				byteStream.write(this.getTankEndPressure());
				
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16);		
		}


		this.setAltitudeClass(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(7, d).intValue()}));

		byteStream.write(this.getAltitudeClass()); // altitudeClass

		if (!bottles.isEmpty()) {		// o2xxx_1

			try {
				// A limit of 0 is replaced by 1400 on the Bottle object itself, so the export
				// changes the dive's equipment as well as the output.
				if (bottles.get(0).getPpo2Limit() == 0) bottles.get(0).setPpo2Limit(1400);
				this.setPpO2Limit(ByteUtils.U16toBytes(new int[] {bottles.get(0).getPpo2Limit()}));
				byteStream.write(this.getPpO2Limit());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}


		// Properties 34, 36, 37 and 38 follow in this order, each as U16.
		this.setDepthLimit(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(34, d).intValue()}));

		byteStream.write(this.getDepthLimit());


		this.setTankWarning(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(36, d).intValue()}));

		byteStream.write(this.getTankWarning());

		this.setTankReserve(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(37, d).intValue()}));

		byteStream.write(this.getTankReserve());

		this.setWorkSensitivity(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(38, d).intValue()}));
		byteStream.write(this.getWorkSensitivity());

		// Properties 43, 4 and 39 follow, each as U16.
		this.setDecoTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(43, d).intValue()}));
		byteStream.write(this.getDecoTemp());


		this.setDesatBefore(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(4, d).intValue()}));
		byteStream.write(this.getDesatBefore());

		this.setNoFlyBefore(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(39, d).intValue()}));
		byteStream.write(this.getNoFlyBefore());
		logger.debug("no fly before :"  + ByteUtils.ByteToU16(getNoFlyBefore()));
		
		
		// Three zero U16 fields stand where the 8-tissue record copies three 2-byte raw profile
		// values.
		byte [] dummy16 = new byte[] {0,0};
		byteStream.write(dummy16);	//Nitrox Limit
		byteStream.write(dummy16);	//He Time
		byteStream.write(dummy16);	//he Percent
		
		
		
		// Property 40 as U32.
		this.setDiveSettings(ByteUtils.U32toByte(new long[] { DiveDictionary.getPropertyFromDive(40, d).longValue() }));
		
		byteStream.write(this.getDiveSettings());
		logger.debug("setDiveSettings :"  + ByteUtils.ByteToU32(this.getDiveSettings()));
		// diveSettings2 is set only further down, so this logs the value left by the previous
		// record, or zeros for the first record.
		logger.debug("setDiveSettings2 :"  + ByteUtils.ByteToU32(this.getDiveSettings2()));
		
		// Ten zero U32 fields stand where the 8-tissue record copies ten 4-byte raw profile
		// values.
		byte [] dummy32 = new byte[] {0,0,0,0};
			
		byteStream.write(dummy32);	//ppo2 last dive
		byteStream.write(dummy32); 	// Traveltime/Surfaceintervall Lastdive
		byteStream.write(dummy32); 	//lead tissue
		byteStream.write(dummy32); 	//ceiling
		byteStream.write(dummy32); 	//ceiling
		byteStream.write(dummy32); 	//ceiling
		byteStream.write(dummy32); 	//ceiling
		byteStream.write(dummy32);
		byteStream.write(dummy32);	// TAVG
		byteStream.write(dummy32);	// m value -> Blue Mtotal

		// Milliseconds till DecoStop (safetystop)
		this.setSafetyStopTimer(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(30, d).shortValue()));
		// One byte from property 30, followed by the software version captured earlier and one
		// zero byte.
		byteStream.write(this.getSafetyStopTimer());

		byteStream.write(getSoftwareVersion());

		byteStream.write(placeHolderU8);

		// Second and third tanks follow the same pattern: a value when the bottle exists and zero
		// bytes otherwise, so the layout always has room for three tanks.
		if (bottles.size() > 1) {										// OxMix List

			try {

				this.setO2Mix2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getO2mixture()}));
				byteStream.write(this.getO2Mix2());

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}

		if (bottles.size() > 2) {

			try {

				this.setO2Mix3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getO2mixture()}));
				byteStream.write(this.getO2Mix3());

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}


		// Start and end pressure of the second tank
		if (bottles.size() > 1) {

			try {

				// Second tank start pressure, also multiplied by 128.
				this.setTankStartPressure2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure2());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}
		
				if (bottles.size() > 1) {

					try {

						// Second tank end pressure uses lv_128, like the first.
						this.setTankEndPressure2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getEndPressure() * lv_128}));
						byteStream.write(this.getTankEndPressure2());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
		
		// Start and end pressure of the third tank
		if (bottles.size() > 2) {

			try {

				this.setTankStartPressure3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure3());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}
				
				if (bottles.size() > 2) {

					try {

						this.setTankEndPressure3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getEndPressure() * lv_128}));
						byteStream.write(this.getTankEndPressure3());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				
				// END Pressure List
		
		
		// Start O2LIMIT List
				if (bottles.size() > 1) {

					try {

						// No 1400 default here; a second bottle with limit 0 writes 0.
						this.setPpO2Limit2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getPpo2Limit()}));
						byteStream.write(this.getPpO2Limit2());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				
				if (bottles.size() > 2) {

					try {

						this.setPpO2Limit3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getPpo2Limit()}));
						byteStream.write(this.getPpO2Limit3());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				// END O2LIMIT List
		
		byteStream.write(getPpO2Limit());
		// Repeats ppO2 limits one to three as they were set above.
		byteStream.write(getPpO2Limit2());
		byteStream.write(getPpO2Limit3());
		
		// Three zero U16 fields follow the repeated limits.
		byteStream.write(placeHolderU16);
		byteStream.write(placeHolderU16);
		byteStream.write(placeHolderU16);


		// last MBlevel
		this.setFinalMBLevel(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(28, d).shortValue()));
		// Property 28 as a single byte.
		byteStream.write(this.getFinalMBLevel());

		// Property 6 as U16, then property 11 as U16.
		this.setAvgDepth(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(6, d).intValue()}));
		byteStream.write(this.getAvgDepth());

		
		this.setMaxTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(11, d).intValue()}));
		byteStream.write(this.getMaxTemp());
		
		// Properties 25, 26, 27, 32 and 33 follow, each as a single byte.
		this.setAvgHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(25, d).shortValue()));
		byteStream.write(this.getAvgHeartRate());
		
		this.setMaxHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(26, d).shortValue()));
		byteStream.write(this.getMaxHeartRate());
		
		this.setMinHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(27, d).shortValue()));
		byteStream.write(this.getMinHeartRate());
		
		this.setSetMaxHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(32, d).shortValue()));
		byteStream.write(this.getSetMaxHeartRate());
		
		this.setBaseHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(33, d).shortValue()));
		byteStream.write(this.getBaseHeartRate());
		
		// Property 41 as U32, followed by 12 zero bytes.
		this.setDiveSettings2(ByteUtils.U32toByte(new long[] { DiveDictionary.getPropertyFromDive(41, d).longValue() }));
		byteStream.write(this.getDiveSettings2());

		
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		
		
		
		// Property 0 again, this time turned into an eight-byte date value.
		long immersion = new Long(DiveDictionary.getPropertyFromDive(0, d).longValue());
		
		/*****
		 *  The stored immersion is converted to an OLE automation date and written as byte-reversed double
		 */
			long validDate = DateUtils.getImmersionToTime(immersion);
			double oleImmersion = new OleDate(validDate).toDouble();
			byte[] pdaImmersion = ByteUtils.reverse(ByteUtils.doubleToByte((oleImmersion)));
			byteStream.write(pdaImmersion);

		// Written just before the profile; its value equals the number of profile bytes that
		// follow.
		byteStream.write(ByteUtils.U32toByte(new long[] { profileBinaryLength }));
		
		byteStream.write(removeHeader(binary, DiveDictionary.getDeviceTypeNo(d).byteValue()));
		
		// The location is written only when the site has a name. If getLocation returns null,
		// getName throws, the exception is printed, and an empty string is written instead.
		if (d.getSite().getName() != null) {

			try {

				byteStream.write(this.stringToTTCEArray(d.getSite().getLocation().getName()));
				
				logger.debug("galileoDive.getLocation().getName(): " + d.getSite().getLocation().getName());
			} catch (Exception e) {

				e.printStackTrace();
				byteStream.write(this.stringToTTCEArray("")); // dive_location
			}

		}
		else {
			byteStream.write(this.stringToTTCEArray("")); // dive_location
		}


		if (d.getSite().getName() != null) {

			try {

				byteStream.write(this.stringToTTCEArray(d.getSite().getName()));

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(this.stringToTTCEArray("")); // dive_site
		}
		
		// X and Y joined by three spaces; a null coordinate appears as the text null.
		byteStream.write(this.stringToTTCEArray(d.getSite().getGpsX()+ "   "+d.getSite().getGpsY())); // dive_GPS

		// Volume of the first bottle as U32, or four zero bytes.
		if (bottles.size() > 0) // First tankvolume

		{

			try {

				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(0).getVolume() })); // tankvolume
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU32);
		}

		// Material of the first bottle, or an empty string when there is no bottle or its material
		// is null.
		if (bottles.size() > 0 && bottles.get(0).getMaterial() != null)

		{
			// First Tank type
			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(0).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}
		// Same suit source as the header list: the equipment taken at the start of this record.
		if (equipment.getSuit() != null) {
			byteStream.write(this.stringToTTCEArray(equipment.getSuit())); // suit
		}
		else {
			byteStream.write(this.stringToTTCEArray(" ")); // suit
		}
		
		// Weight times 1000, plus 0.5, then truncated: 7.2496 gives 7250.
		byteStream.write(ByteUtils.U32toByte(new long[] { (long)(d.getEquipment().getWeight() * 1000 + 0.5)})); // weight in g
		
		if (d.getWeather() != null) {
			byteStream.write(this.stringToTTCEArray(d.getWeather()));
		}
		else {
			byteStream.write(this.stringToTTCEArray(" ")); // weather
		}
		

		// Surface, visibility and comment strings here are each a single space; the dive's real
		// comment is written further down.
		byteStream.write(this.stringToTTCEArray(" ")); // surface
		byteStream.write(this.stringToTTCEArray(" ")); // visibility
		byteStream.write(this.stringToTTCEArray(" ")); // comment

		// The dive's visibility number as U16, separate from the blank visibility string above.
		byteStream.write(ByteUtils.U16toBytes(new int[] { d.getVisibility() })); // visibility

		byteStream.write(placeHolderU16); // PADDING
		byteStream.write(placeHolderU16); // PADDING


		
		String strSerieAWorkaround = "";
		String strDiveModeAdvanced;
		
		// Mode text with gradient factors from getSettings3DiveModeAsString, or null.
		strDiveModeAdvanced = getSettings3DiveModeAsString(d);
				
		// With a mode string and comment "Wall" the text becomes the mode, a newline, then "Wall";
		// without a mode it is TCUtils.NIL followed by the comment.
		if (d.getComment() != null) { // comment

			try {
					byteStream.write(this.stringToTTCEArray(strDiveModeAdvanced != null ?
							strDiveModeAdvanced+"\n"+d.getComment() :TCUtils.NIL + d.getComment()+strSerieAWorkaround));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
			else if (strDiveModeAdvanced !=null)
				
				byteStream.write(this.stringToTTCEArray(strDiveModeAdvanced + " "+strSerieAWorkaround));
			else
				byteStream.write(this.stringToTTCEArray(TCUtils.EMPTY+strSerieAWorkaround));
		
		
		

		// The second and third tank volumes and materials come after the comment, apart from the
		// first tank's fields.
		if (bottles.size() > 1) // Second tank volume

		{

			try {

				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(1).getVolume() })); // tankvolume
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU32);
		}

		if (bottles.size() > 2) // third tank volume

		{

			try {

				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(2).getVolume() })); // tankvolume
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU32);
		}
	
		

		
		if (bottles.size() > 1 && bottles.get(1).getMaterial() != null)

		{														// Second Tank type

			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(1).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}

		if (bottles.size() > 2 && bottles.get(2).getMaterial() != null)

		{														// third Tank type

			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(2).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}

		// Two zero bytes close the record.
		byteStream.write(placeHolderU16); // PADDING

	} // End write16Tissue

	/**
	 * Writes one 8-tissue record. Field order matches write16TissueDive, but many property reads
	 * fall back to zero on DictionaryException, and the entry size uses the header size for the
	 * device type. Thirteen fields are copied raw from the dive computer data at fixed offsets,
	 * and exportAsG2 is not consulted.
	 */
	private void write8TissueDive(Dive d) throws IOException
	{		
		byte[] binary = null;
		long profileBinaryLength = 0;
		
		// The dive must be a DiveDC; otherwise a ClassCastException propagates to prepareWriter's
		// caller.
		binary = ((DiveDC) d).getDcData();
		profileBinaryLength =  new Long(removeHeader(binary, DiveDictionary.getDeviceTypeNo(d).byteValue()).length);
		
		equipment = d.getEquipment();
		bottles.clear();
		for (int b = 0; b < equipment.getBottles().size(); b++) {
			if (equipment.getBottles().get(b) != null)
				bottles.add(equipment.getBottles().get(b));
		}

		/***** ENTRY BEGIN *****/
		// data entry flag to indicate that a reference to another table is following
		// 80 01 if more than one entry


		if (this.firstIndexPassed) {
			byteStream.write(new byte[] { -128, 1 }); // 8001
			logger.debug("follow index set to 0x8001");
		}

		// flag for a new table with the first entry
		if (!this.firstIndexPassed) {
			byteStream.write(new byte[] { -1, -1 }); // index
			byteStream.write(new byte[] { 7, 0 }); // Child table index 07
			byteStream.write(new byte[] { 9, 0 }); // length of index
			byteStream.write(new byte[] { 67, 76, 111, 103, 69, 110, 116, 114, 121 }); // CLogEntry
			this.firstIndexPassed = true;
			logger.debug("first index passed");
		}

		/********* READ G2 DIVE DATA *************/
		
		setDevice(DiveDictionary.getDeviceTypeNo(d));
		
		// The device number here is the dive's own type, regardless of exportAsG2.
		byteStream.write(new byte[] { this.getDevice(), 0, 0, 0 }); // # DeviceID
		logger.debug("device type is: " + this.getDevice());
		
		
		// convert 32 bit SQL value to byte array

		try {
			setGalileoType(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(44, d).shortValue()));
		}
		catch (DictionaryException e) {
			setGalileoType((byte) 0); // this is 0 for all dives without explicitly set GalileoType (G2)
		}
		
		
		byteStream.write(new byte[] { this.getGalileoType(), 0, 0, 0 }); // # GalileoType

		this.setDeviceID(DiveDictionary.getDeviceID(d)); // # DeviceID
		
		this.setSoftwareVersion(DiveDictionary.getSoftwareVersion(d));
		
		
		logger.debug("device serial number is: " + deviceID);
		byteStream.write(ByteUtils.U32toByte(new long[] {this.getDeviceID()})); // # DeviceID

		// The cut profile length plus the header size for the same device type equals the full
		// data length: 1000 profile bytes and an H-byte header give 1000 + H.
		byteStream.write(ByteUtils.U32toByte(new long[] {profileBinaryLength + TCUtils.getDcHeaderSize(this.getDevice())})); // galileoitem_entrysize

		this.setImmersion(ByteUtils.U32toByte(new long[] {DiveDictionary.getPropertyFromDive(0, d).longValue()})); // galileoitem_immersion
		byteStream.write(getImmersion());
		logger.debug("immersion is: " + DiveDictionary.getPropertyFromDive(0, d).longValue());

		byteStream.write(placeHolderU32);
		
		this.setUtcDifference(DiveDictionary.getPropertyFromDive(20, d).byteValue()); // # utcDifference
		byteStream.write(new byte[] { this.getUtcDifference(), 0, 0, 0 });
		logger.debug("utc is: " + this.getUtcDifference());
		
		// A property missing from the dictionary writes zero here instead of failing; reads
		// outside a try, such as properties 9, 23 and 2, still propagate the exception.
		try {
			this.setRepetitiveNo(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(21, d).shortValue()));
		} catch (DictionaryException e) {
			this.setRepetitiveNo((byte) 0);
		}
		
		byteStream.write(this.getRepetitiveNo());

		try {
			byteStream.write(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(22, d).shortValue())); // battery quality in %
		} catch (DictionaryException e) {
			// Writes one zero byte, so the record length is the same as when the property exists.
			byteStream.write(placeHolderU8); // battery quality in %
		}
		
		
		this.setAirTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(9, d).intValue()})); // airTemp =Kelvin
		byteStream.write(this.getAirTemp());

		try {
			this.setAscentSpeed(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(31, d).shortValue()));
		} catch (DictionaryException e) {
			this.setAscentSpeed((byte) 0);
		}
		
		byteStream.write(this.getAscentSpeed());

		try {
			this.setDiveTimeLimit(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(35, d).intValue()}));
		} catch (DictionaryException e) {
			// Two zero bytes keep the U16 field present when the property is missing.
			this.setDiveTimeLimit(new byte[] {0,0});
		} // loop limit
		
		byteStream.write(this.getDiveTimeLimit());
		
		
		try {
			this.setFeatureSet(ByteUtils.U32toByte(new long[] {DiveDictionary.getPropertyFromDive(42, d).longValue()}));
		} catch (DictionaryException e) {
			this.setFeatureSet(new byte[] {0,0,0,0});
		} // galileoitem_featureset
		
		byteStream.write(this.getFeatureSet());

		this.setWarnings(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(23, d).intValue()})); // #galileoitem_warnings
		byteStream.write(this.getWarnings());

		try {
			this.setMbLevel(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(8, d).shortValue()));
			// mblevel
		} catch (DictionaryException e) {
			this.setMbLevel((byte) 0);
		}
		
		byteStream.write(this.getMbLevel());
		

		this.setMaxDepth(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(2, d).intValue()})); // maxdepth
		byteStream.write(this.getMaxDepth());

		this.setDiveTime(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(1, d).intValue()})); // divetime
		byteStream.write(this.getDiveTime());

		this.setMinTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(10, d).intValue()})); // minTemp=Kelvin
		
		byteStream.write(this.getMinTemp());

		if (!bottles.isEmpty()) {

			try {
				this.setO2Mix(ByteUtils.U16toBytes(new int[] {bottles.get(0).getO2mixture()}));
				byteStream.write(this.getO2Mix());
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}


			
		this.setInterval(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(3, d).intValue()})); // DivetimeBetween =min
		byteStream.write(this.getInterval());

		this.setCnsO2After(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(29, d).intValue()}));

		byteStream.write(this.getCnsO2After()); // galileoitem_CNS

		


		if (!bottles.isEmpty()) {

			try {
				this.setTankStartPressure(ByteUtils.U16toBytes(new int[] {bottles.get(0).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure());
				
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16);
		}
				
		short lv_128 = (short) (DiveDictionary.isApneaMode(d) ? 1 : 128); // pressures in bar are written multiplied by 128, apnea dives unscaled

		if (!bottles.isEmpty()) {

			try {
				this.setTankEndPressure(ByteUtils.U16toBytes(new int[] {bottles.get(0).getEndPressure() * lv_128}));
				byteStream.write(this.getTankEndPressure());
				
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16);		
		}


		this.setAltitudeClass(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(7, d).intValue()}));

		byteStream.write(this.getAltitudeClass()); // altitudeClass

		if (!bottles.isEmpty()) {		// o2xxx_1

			try {
				if (bottles.get(0).getPpo2Limit() == 0) bottles.get(0).setPpo2Limit(1400);
				this.setPpO2Limit(ByteUtils.U16toBytes(new int[] {bottles.get(0).getPpo2Limit()}));
				byteStream.write(this.getPpO2Limit());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}

		try {
			this.setDepthLimit(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(34, d).intValue()}));
		} catch (DictionaryException e) {
			this.setDepthLimit(new byte[] {0,0});
		}
		
		byteStream.write(this.getDepthLimit());


		try {
			this.setTankWarning(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(36, d).intValue()}));
		} catch (DictionaryException e) {
			this.setTankWarning(new byte[] {0,0});
		}
		byteStream.write(this.getTankWarning());

		
		try {
			this.setTankReserve(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(37, d).intValue()}));
		} catch (DictionaryException e) {
			this.setTankReserve(new byte[] {0,0});
		}

		byteStream.write(this.getTankReserve());

		
		try {
			this.setWorkSensitivity(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(38, d).intValue()}));
		} catch (DictionaryException e) {
			this.setWorkSensitivity(new byte[] {0,0});
		}
		
		byteStream.write(this.getWorkSensitivity());


		try {
			this.setDecoTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(43, d).intValue()}));
		} catch (DictionaryException e) {
			this.setDecoTemp(new byte[] {0,0});
		}
		byteStream.write(this.getDecoTemp());


		try {
			this.setDesatBefore(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(4, d).intValue()}));
		} catch (DictionaryException e) {
			this.setDesatBefore(new byte[] {0,0});
		}
		
		byteStream.write(this.getDesatBefore()); 

		try {
			this.setNoFlyBefore(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(39, d).intValue()}));
		} catch (DictionaryException e) {
			this.setNoFlyBefore(new byte[] {0,0});
		}
		
		byteStream.write(this.getNoFlyBefore());
		logger.debug("no fly before :"  + ByteUtils.ByteToU16(this.getNoFlyBefore()));
		
		
		// Thirteen raw values copied from the full dive computer data, header included: three
		// 2-byte values at offsets 106, 108 and 110, and ten 4-byte values from 112 to 148. The
		// data must hold at least 152 bytes, or System.arraycopy throws.
		logger.debug("bubPotential :"  + ByteUtils.ByteToU16(this.getVariable_1(binary)));
		byteStream.write(getVariable_1(binary));	//bubPotential
		
		byteStream.write(getVariable_2(binary)); 	//shunt
		logger.debug("shunt :"  + ByteUtils.ByteToU16(this.getVariable_2(binary)));
		
		byteStream.write(getVariable_3(binary));	// bubble New
		logger.debug("bubbleANT :"  + ByteUtils.ByteToU16(this.getVariable_3(binary)));
		
		// Property 40 has no fallback here; a missing entry propagates.
		this.setDiveSettings(ByteUtils.U32toByte(new long[] { DiveDictionary.getPropertyFromDive(40, d).longValue() }));
		
		byteStream.write(this.getDiveSettings());
		logger.debug("setDiveSettings :"  + ByteUtils.ByteToU32(this.getDiveSettings()));
		// diveSettings2 is set further down, so this logs the previous record's value, or zeros
		// for the first.
		logger.debug("setDiveSettings2 :"  + ByteUtils.ByteToU32(this.getDiveSettings2()));
		
		byteStream.write(getVariable_4(binary));	// cns
		logger.debug("cns :"  + ByteUtils.ByteToU32(getVariable_4(binary)));
		byteStream.write(getVariable_5(binary));	// skin temperature
		logger.debug("skinTemp :"  + ByteUtils.ByteToU32(getVariable_5(binary)));
		byteStream.write(getVariable_6(binary)); 	//ppo2 last dive
		logger.debug("variable_6 :"  + ByteUtils.ByteToU32(getVariable_6(binary)));
		byteStream.write(getVariable_7(binary));	// Traveltime/Surfaceintervall LastDive
		logger.debug("variable_7 :"  + Integer.toHexString((int) ByteUtils.ByteToU32(getVariable_7(binary))));
		byteStream.write(getVariable_8(binary)); 	//lead tissue;
		logger.debug("variable_8 :"  + ByteUtils.ByteToU32(getVariable_8(binary)));
		byteStream.write(getVariable_9(binary)); 	//ceiling
		logger.debug("variable_9 :"  + ByteUtils.ByteToU32(getVariable_9(binary)));
		byteStream.write(getVariable_10(binary)); 	//ceiling
		logger.debug("variable_10 :"  + ByteUtils.ByteToU32(getVariable_10(binary)));
		byteStream.write(getVariable_11(binary)); 	//ceiling
		logger.debug("variable_11 :"  + ByteUtils.ByteToU32(getVariable_11(binary)));
		byteStream.write(getVariable_12(binary)); 	//ceiling
		logger.debug("variable_12 :"  + ByteUtils.ByteToU32(getVariable_12(binary)));
		byteStream.write(getVariable_13(binary)); 	//ceiling
		logger.debug("variable_13 :"  + ByteUtils.ByteToU32(getVariable_13(binary)));

		// Milliseconds till DecoStop (safetystop)
		try {
			this.setSafetyStopTimer(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(30, d).shortValue()));
		} catch (DictionaryException e) {
			this.setSafetyStopTimer((byte) 0);
		}
		
		byteStream.write(this.getSafetyStopTimer());
		
		byteStream.write(getSoftwareVersion());

		byteStream.write(placeHolderU8);

		if (bottles.size() > 1) {										// OxMix List

			try {

				this.setO2Mix2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getO2mixture()}));
				byteStream.write(this.getO2Mix2());

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}

		if (bottles.size() > 2) {

			try {

				this.setO2Mix3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getO2mixture()}));
				byteStream.write(this.getO2Mix3());

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU16); // o2Mix=0%
		}


		// Start and end pressure of the second tank
		if (bottles.size() > 1) {

			try {

				this.setTankStartPressure2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure2());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}
		
				if (bottles.size() > 1) {

					try {

						this.setTankEndPressure2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getEndPressure() * lv_128}));
						byteStream.write(this.getTankEndPressure2());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
		
		// Start and end pressure of the third tank
		if (bottles.size() > 2) {

			try {

				this.setTankStartPressure3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getStartPressure() * 128}));
				byteStream.write(this.getTankStartPressure3());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU16);
		}
				
				if (bottles.size() > 2) {

					try {

						this.setTankEndPressure3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getEndPressure() * lv_128}));
						byteStream.write(this.getTankEndPressure3());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				
				// END Pressure List
		
		
		// Start O2LIMIT List
				if (bottles.size() > 1) {

					try {

						this.setPpO2Limit2(ByteUtils.U16toBytes(new int[] {bottles.get(1).getPpo2Limit()}));
						byteStream.write(this.getPpO2Limit2());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				
				if (bottles.size() > 2) {

					try {

						this.setPpO2Limit3(ByteUtils.U16toBytes(new int[] {bottles.get(2).getPpo2Limit()}));
						byteStream.write(this.getPpO2Limit3());

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else {
					byteStream.write(placeHolderU16);
				}
				// END O2LIMIT List
		
		byteStream.write(getPpO2Limit());
		byteStream.write(getPpO2Limit2());
		byteStream.write(getPpO2Limit3());
		
		byteStream.write(placeHolderU16);
		byteStream.write(placeHolderU16);
		byteStream.write(placeHolderU16);


		// last MBlevel
		try {														
			this.setFinalMBLevel(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(28, d).shortValue()));
		} 
		
		catch (DictionaryException e) {
			this.setFinalMBLevel((byte) 0);
		}
		
		
		byteStream.write(this.getFinalMBLevel());

		try {
			this.setAvgDepth(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(6, d).intValue()}));
		} catch (DictionaryException e) {
			this.setAvgDepth(new byte[] {0,0});
		}
		
		byteStream.write(this.getAvgDepth());

		
		// Property 11 has no fallback, unlike the heart-rate properties around it.
		this.setMaxTemp(ByteUtils.U16toBytes(new int[] {DiveDictionary.getPropertyFromDive(11, d).intValue()}));
		byteStream.write(this.getMaxTemp());
		

		try {
			this.setAvgHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(25, d).shortValue()));
		} catch (DictionaryException e) {
			this.setAvgHeartRate((byte) 0);
		}
		
		byteStream.write(this.getAvgHeartRate());
		
		
		try {
			this.setMaxHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(26, d).shortValue()));
		} catch (DictionaryException e) {
			this.setMaxHeartRate((byte) 0);
		}
		
		byteStream.write(this.getMaxHeartRate());
		
		try {
			this.setMinHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(27, d).shortValue()));
		} catch (DictionaryException e) {
			this.setMinHeartRate((byte) 0);
		}
		
		byteStream.write(this.getMinHeartRate());
		
		
		try {
			this.setSetMaxHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(32, d).shortValue()));
		} catch (DictionaryException e) {
			this.setSetMaxHeartRate((byte) 0);
		}
		
		byteStream.write(this.getSetMaxHeartRate());
		
		
		try {
			this.setBaseHeartRate(ByteUtils.U8toByte(DiveDictionary.getPropertyFromDive(33, d).shortValue()));
		} catch (DictionaryException e) {
			this.setBaseHeartRate((byte) 0);
		}
		
		byteStream.write(this.getBaseHeartRate());
		
		try {
			this.setDiveSettings2(ByteUtils.U32toByte(new long[] { DiveDictionary.getPropertyFromDive(41, d).longValue() }));
		} catch (DictionaryException e) {
			this.setDiveSettings2(new byte[] {0,0,0,0});
		}
		
		byteStream.write(this.getDiveSettings2());

		
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		byteStream.write(placeHolderU32);
		
		
		
		// Only the reversed double is written in this block. The rest converts it back to a
		// Calendar and a date-time string, purely for debug logging against the stored immersion.
		long immersion = new Long(DiveDictionary.getPropertyFromDive(0, d).longValue());
		logger.debug("immersion from DB: "+immersion);
		
		/*****
		 *  The stored immersion is converted to an OLE automation date and written as byte-reversed double
		 */
			long validDate = DateUtils.getImmersionToTime(immersion);
			double oleImmersion = new OleDate(validDate).toDouble();
			byte[] pdaImmersion = ByteUtils.reverse(ByteUtils.doubleToByte((oleImmersion)));
			byteStream.write(pdaImmersion);
			logger.debug("validate immersion: "+ByteUtils.ByteToU32(getImmersion()));
			
			// Reversing the bytes again restores the double that was just written.
			double pdaImmersionValue = ByteUtils.toDouble(ByteUtils.reverse(pdaImmersion));
			logger.debug("PDAImmersion: " + pdaImmersionValue );
			try {


				Calendar c = DateUtils.convertFromOACalendar(pdaImmersionValue);
				// Calendar.HOUR is the 12-hour field, so 15:30 gives hour 3; the AM_PM term below
				// adds twelve hours back for afternoon times.
				String dateTime = 	c.get(Calendar.DAY_OF_MONTH) + "-" +	
									(c.get(Calendar.MONTH ) +1) + "-" +
									c.get(Calendar.YEAR) + " " +
									c.get(Calendar.HOUR)+ ":"+
									c.get(Calendar.MINUTE);
				
				long timeOffsetsInMilliseconds = c.get(Calendar.ZONE_OFFSET)+c.get(Calendar.DST_OFFSET)
												 + (c.get(Calendar.AM_PM) == 1 ? DateUtils.TWELVE_HOURS_IN_MILLISECONDS : 0);
				logger.debug("PDAImmersion: " + DateUtils.convertFromOADate(pdaImmersionValue));
				logger.debug("Calendar immersion: " + dateTime);
				logger.debug("daylight saving: "+c.get(Calendar.DST_OFFSET)+" "+c.get(Calendar.ZONE_OFFSET));
				logger.debug("AM_PM: "+c.get(Calendar.AM_PM));
				logger.debug("timeOffsetsInMilliseconds: "+timeOffsetsInMilliseconds);
				
				
				
				try {

					DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT_PDA, Locale.getDefault());
				
					// pdaLong is only logged; no byte written depends on it.
					long pdaLong = DateUtils.dateTimeToLong(dateTime, dateFormat, timeOffsetsInMilliseconds);
					logger.debug("pdaLong: " + pdaLong  );				
					logger.debug("validate immersion: "+ByteUtils.ByteToU32(getImmersion()));
					logger.debug("validate immersion is: "+DateUtils.printImmersionToDate(this.getImmersion()));

				} catch (Exception e) {

					e.printStackTrace();
				}


			} catch (ParseException e1) {

				e1.printStackTrace();
			}		

		// Profile length and profile bytes follow, as in the 16-tissue record.
		byteStream.write(ByteUtils.U32toByte(new long[] { profileBinaryLength }));
		
		byteStream.write(removeHeader(binary, DiveDictionary.getDeviceTypeNo(d).byteValue()));
		
		if (d.getSite().getName() != null) {

			try {

				byteStream.write(this.stringToTTCEArray(d.getSite().getLocation().getName()));
				
				logger.debug("galileoDive.getLocation().getName(): " + d.getSite().getLocation().getName());
			} catch (Exception e) {

				e.printStackTrace();
				byteStream.write(this.stringToTTCEArray("")); // dive_location
			}

		}
		else {
			byteStream.write(this.stringToTTCEArray("")); // dive_location
		}


		if (d.getSite().getName() != null) {

			try {

				byteStream.write(this.stringToTTCEArray(d.getSite().getName()));

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(this.stringToTTCEArray("")); // dive_site
		}
		
		byteStream.write(this.stringToTTCEArray(d.getSite().getGpsX() + "   " + d.getSite().getGpsY())); // dive_GPS

		if (bottles.size() > 0) // First tankvolume

		{

			try {

				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(0).getVolume() })); // tankvolume
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else {
			byteStream.write(placeHolderU32);
		}

		if (bottles.size() > 0 && bottles.get(0).getMaterial() != null)

		{
			// First Tank type
			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(0).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}
		if (equipment.getSuit() != null) {
			byteStream.write(this.stringToTTCEArray(equipment.getSuit())); // suit
		}
		else {
			byteStream.write(this.stringToTTCEArray(" ")); // suit
		}
		
		byteStream.write(ByteUtils.U32toByte(new long[] { (long)(d.getEquipment().getWeight() * 1000 + 0.5)})); // weight in g
		
		if (d.getWeather() != null) {
			byteStream.write(this.stringToTTCEArray(d.getWeather()));
		}
		else {
			byteStream.write(this.stringToTTCEArray(" ")); // weather
		}
		

		byteStream.write(this.stringToTTCEArray(" ")); // surface
		byteStream.write(this.stringToTTCEArray(" ")); // visibility
		byteStream.write(this.stringToTTCEArray(" ")); // comment

		byteStream.write(ByteUtils.U16toBytes(new int[] { d.getVisibility() })); // visibility

		byteStream.write(placeHolderU16); // PADDING
		byteStream.write(placeHolderU16); // PADDING


		
		String strDiveModeAdvanced;
		
		strDiveModeAdvanced = getSettings3DiveModeAsString(d);
				
		// Same comment rules as the 16-tissue record: mode and comment joined by a newline, or NIL
		// followed by the comment when there is no mode.
		if (d.getComment() != null) { // comment

			try {
					byteStream.write(this.stringToTTCEArray(strDiveModeAdvanced != null ?
							strDiveModeAdvanced+"\n"+d.getComment() :TCUtils.NIL + d.getComment()));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
			else if (strDiveModeAdvanced !=null)
				
				byteStream.write(this.stringToTTCEArray(strDiveModeAdvanced + " "));
			else
				byteStream.write(this.stringToTTCEArray(TCUtils.EMPTY));
		
		
		

		if (bottles.size() > 1) // Second tank volume

		{
			try {
				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(1).getVolume() })); // tankvolume
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU32);
		}

		if (bottles.size() > 2) // third tank volume

		{
			try {
				byteStream.write(ByteUtils.U32toByte(new long[] { bottles.get(2).getVolume() })); // tankvolume
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			byteStream.write(placeHolderU32);
		}
	
		

		
		if (bottles.size() > 1 && bottles.get(1).getMaterial() != null)

		{														// Second Tank type

			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(1).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}

		if (bottles.size() > 2 && bottles.get(2).getMaterial() != null)

		{														// third Tank type

			try {

				byteStream.write(this.stringToTTCEArray(bottles.get(2).getMaterial())); // Tanktype

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else {
			byteStream.write(this.stringToTTCEArray(""));
		}

		// Two zero bytes close the record.
		byteStream.write(placeHolderU16); // PADDING

	} // End write8Tissue



	/**
	 * Output starts with FF FE. For fewer than 255 characters, FF and a one-byte length follow;
	 * for 255 or more, FF FF and a U16 length follow. Then come the UTF-16LE bytes. The length
	 * counts UTF-16 code units (String.length()), two bytes each. Example: "Reef" gives FF FE FF
	 * 04 plus 8 text bytes, 12 bytes in all. A null string throws NullPointerException at
	 * length(), which is why callers pass a placeholder string instead.
	 */
	public byte[] stringToTTCEArray(String ivString) throws IOException {

		// Encode a string as a TTCE (MFC archive style) UTF-16 string entry

		String string = ivString;
		int stringSize = string.length();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		ByteArrayOutputStream fill = new ByteArrayOutputStream();

		res.write(new byte[] { -1, -2 }); // marker for a string with 16 bit per character

		// A length of exactly 255 takes the U16 branch, so 255 characters give FF FE FF FF
		// followed by two length bytes.
		if (stringSize < 255) {
			// length fits into one byte

			res.write(new byte[] { -1 }); // 8 bit
			// Lengths 0 to 254 fit in one unsigned byte; an empty string writes length 0 and no
			// text bytes.
			res.write(ByteUtils.U8toByte(new Integer(stringSize).shortValue()));
		}
		else if (stringSize <= 255) {
			
			res.write(new byte[] { -1, -1 }); // 2x 8 bit
			res.write(ByteUtils.U16toBytes(new int[] { stringSize }));
		
		}
		else {

			res.write(new byte[] { -1, -1 }); // 2x 8 bit
			res.write(ByteUtils.U16toBytes(new int[] { stringSize }));

		}

		try {
			// UTF-16LE adds no byte order mark, so the text is exactly twice stringSize bytes.
			res.write(string.getBytes("UTF-16LE"));

		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		// fill never receives bytes, so this appends nothing.
		res.write(fill.toByteArray());
		
		return res.toByteArray();
	}
	
	
	

	/**
	 * Builds short comment text from GalileoTmxDive mode flags: Sidemount takes precedence over
	 * CCR, which takes precedence over the localized military text. Gradient factors from
	 * properties 76 and 77 are added when that mode is set. Returns null for other dive classes or
	 * when nothing applies.
	 */
	public String getSettings3DiveModeAsString(Dive dive){
		
		String result = null;
		String strMode=TCUtils.NIL, strGF=TCUtils.NIL;
		
		
		if (dive instanceof GalileoTmxDive){
			
			if (DiveDictionary.isSideMount(dive))
				strMode = "Sidemount";
			
			else if  (DiveDictionary.isCCR(dive))
				strMode = "CCR";
			else if  (DiveDictionary.isMilitary(dive))
				strMode = Resources.getString("mf.txt.scuba.military");
			
			if (DiveDictionary.isGradientFactorDiveMode(dive)){
				
				int lv_gradientLow = DiveDictionary.getPropertyFromDive(76, dive).intValue();
				int lv_gradientHigh = DiveDictionary.getPropertyFromDive(77, dive).intValue();

				strGF += "GF " + lv_gradientLow + "/" + lv_gradientHigh;
			
			}
			
		}		
		// Compares by reference: strGF stops being the TCUtils.NIL object only after +=, which
		// makes a new string. A CCR dive with factors 30 and 85 gives CCR, then ", ", then strGF
		// ending in "GF 30/85".
		if (strMode !=TCUtils.NIL && strGF !=TCUtils.NIL)
			result = strMode +", "+strGF;
		else if (strMode !=TCUtils.NIL)
			result = strMode;
		else if (strGF !=TCUtils.NIL)
			result = strGF;
		return result;
	}
	
	/**
	 * Drops the first getDcHeaderSize(deviceType) bytes: 1200 bytes with an H-byte header give
	 * 1200 - H bytes. Equal sizes give an empty array, and a header longer than the data makes
	 * copyOfRange throw.
	 */
	public byte[] removeHeader(byte[] binaryP, byte deviceType){
		byte[] profileBytes;			
		profileBytes = Arrays.copyOfRange(binaryP, TCUtils.getDcHeaderSize(deviceType), binaryP.length);
		
		return profileBytes;
	}

	/***************************************************
	 * 
	 * Automatically generated setter/getter methods 
	 *
	 ****************************************************/
	
	public byte getDigitBuffer8() {
		return digitBuffer8;
	}

	public void setDigitBuffer8(byte digitBuffer8) {
		this.digitBuffer8 = digitBuffer8;
	}

	public byte[] getDigitBuffer16() {
		return digitBuffer16;
	}

	public void setDigitBuffer16(byte[] digitBuffer16) {
		this.digitBuffer16 = digitBuffer16;
	}

	public byte[] getDigitBuffer24() {
		return digitBuffer24;
	}

	public void setDigitBuffer24(byte[] digitBuffer24) {
		this.digitBuffer24 = digitBuffer24;
	}

	public byte[] getDigitBuffer32() {
		return digitBuffer32;
	}

	public void setDigitBuffer32(byte[] digitBuffer32) {
		this.digitBuffer32 = digitBuffer32;
	}

	public int getBytesInBuffer() {
		return bytesInBuffer;
	}

	public void setBytesInBuffer(int bytesInBuffer) {
		this.bytesInBuffer = bytesInBuffer;
	}

	public int getLogEntries() {
		return logEntries;
	}

	public void setLogEntries(int logEntries) {
		this.logEntries = logEntries;
	}

	public Logbook getCurrentLogbook() {
		return currentLogbook;
	}

	public void setCurrentLogbook(Logbook currentLogbook) {
		this.currentLogbook = currentLogbook;
	}


	

	public byte getDevice() {
		return device;
	}

	public void setDevice(byte device) {
		this.device = device;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

	public List<Integer> getTankVolume() {
		return tankVolume;
	}

	public void setTankVolume(List<Integer> tankVolume) {
		this.tankVolume = tankVolume;
	}

	public List<String> getTankType() {
		return tankType;
	}

	public void setTankType(List<String> tankType) {
		this.tankType = tankType;
	}

	public List<Partner> getBuddies() {
		return buddies;
	}

	public void setBuddies(List<Partner> buddies) {
		this.buddies = buddies;
	}

	/**
	 * Like the other byte-array getters and setters in this class, this shares the stored array
	 * rather than copying it.
	 */
	public byte[] getPlaceHolderU16() {
		return placeHolderU16;
	}

	public void setPlaceHolderU16(byte[] placeHolderU16) {
		this.placeHolderU16 = placeHolderU16;
	}

	public byte[] getPlaceHolderU32() {
		return placeHolderU32;
	}

	public void setPlaceHolderU32(byte[] placeHolderU32) {
		this.placeHolderU32 = placeHolderU32;
	}

	public byte getPlaceHolderU8() {
		return placeHolderU8;
	}

	public void setPlaceHolderU8(byte placeHolderU8) {
		this.placeHolderU8 = placeHolderU8;
	}

	public byte[] getStartflag() {
		return startflag;
	}

	public void setStartflag(byte[] startflag) {
		this.startflag = startflag;
	}

	public byte[] getSize() {
		return size;
	}

	public void setSize(byte[] size) {
		this.size = size;
	}

	public byte[] getImmersion() {
		return immersion;
	}

	public void setImmersion(byte[] immersion) {
		this.immersion = immersion;
	}

	public byte[] getPrevDive() {
		return prevDive;
	}

	public void setPrevDive(byte[] prevDive) {
		this.prevDive = prevDive;
	}

	public byte getUtcDifference() {
		return utcDifference;
	}

	public void setUtcDifference(byte utcDifference) {
		this.utcDifference = utcDifference;
	}

	public byte[] getWarnings() {
		return warnings;
	}

	public void setWarnings(byte[] warnings) {
		this.warnings = warnings;
	}

	public byte getMbLevel() {
		return mbLevel;
	}

	public void setMbLevel(byte mbLevel) {
		this.mbLevel = mbLevel;
	}

	public byte[] getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(byte[] maxDepth) {
		this.maxDepth = maxDepth;
	}

	public byte[] getDiveTime() {
		return diveTime;
	}

	public void setDiveTime(byte[] diveTime) {
		this.diveTime = diveTime;
	}

	public byte[] getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(byte[] minTemp) {
		this.minTemp = minTemp;
	}

	public byte[] getO2Mix() {
		return o2Mix;
	}

	public void setO2Mix(byte[] o2Mix) {
		this.o2Mix = o2Mix;
	}

	public byte[] getInterval() {
		return interval;
	}

	public void setInterval(byte[] interval) {
		this.interval = interval;
	}

	public byte[] getCnsO2After() {
		return cnsO2After;
	}

	public void setCnsO2After(byte[] cnsO2After) {
		this.cnsO2After = cnsO2After;
	}

	public byte[] getAltitudeClass() {
		return altitudeClass;
	}

	public void setAltitudeClass(byte[] altitudeClass) {
		this.altitudeClass = altitudeClass;
	}

	public byte[] getPpO2Limit() {
		return ppO2Limit;
	}

	public void setPpO2Limit(byte[] ppO2Limit) {
		this.ppO2Limit = ppO2Limit;
	}

	public byte[] getDepthLimit() {
		return depthLimit;
	}

	public void setDepthLimit(byte[] depthLimit) {
		this.depthLimit = depthLimit;
	}

	public byte[] getDecoTemp() {
		return decoTemp;
	}

	public void setDecoTemp(byte[] decoTemp) {
		this.decoTemp = decoTemp;
	}

	public byte[] getDesatBefore() {
		return desatBefore;
	}

	public void setDesatBefore(byte[] desatBefore) {
		this.desatBefore = desatBefore;
	}

	public byte[] getNoFlyBefore() {
		return noFlyBefore;
	}

	public void setNoFlyBefore(byte[] noFlyBefore) {
		this.noFlyBefore = noFlyBefore;
	}

	public byte[] getDiveSettings() {
		return diveSettings;
	}

	public void setDiveSettings(byte[] diveSettings) {
		this.diveSettings = diveSettings;
	}

	public byte[] getTankStartPressure() {
		return tankStartPressure;
	}

	public void setTankStartPressure(byte[] tankStartPressure) {
		this.tankStartPressure = tankStartPressure;
	}

	public byte[] getTankEndPressure() {
		return tankEndPressure;
	}

	public void setTankEndPressure(byte[] tankEndPressure) {
		this.tankEndPressure = tankEndPressure;
	}

	public byte[] getTankWarning() {
		return tankWarning;
	}

	public void setTankWarning(byte[] tankWarning) {
		this.tankWarning = tankWarning;
	}

	public byte[] getTankReserve() {
		return tankReserve;
	}

	public void setTankReserve(byte[] tankReserve) {
		this.tankReserve = tankReserve;
	}

	public byte[] getWorkSensitivity() {
		return workSensitivity;
	}

	public void setWorkSensitivity(byte[] workSensitivity) {
		this.workSensitivity = workSensitivity;
	}

	public byte[] getPpO2UserLimit() {
		return ppO2UserLimit;
	}

	public void setPpO2UserLimit(byte[] ppO2UserLimit) {
		this.ppO2UserLimit = ppO2UserLimit;
	}

	public byte[] getPairingAddress() {
		return pairingAddress;
	}

	public void setPairingAddress(byte[] pairingAddress) {
		this.pairingAddress = pairingAddress;
	}

	public byte[] getPpO2Limit2() {
		return ppO2Limit2;
	}

	public void setPpO2Limit2(byte[] ppO2Limit2) {
		this.ppO2Limit2 = ppO2Limit2;
	}

	public byte[] getPpO2Limit3() {
		return ppO2Limit3;
	}

	public void setPpO2Limit3(byte[] ppO2Limit3) {
		this.ppO2Limit3 = ppO2Limit3;
	}

	public byte[] getPpO2UserLimit2() {
		return ppO2UserLimit2;
	}

	public void setPpO2UserLimit2(byte[] ppO2UserLimit2) {
		this.ppO2UserLimit2 = ppO2UserLimit2;
	}

	public byte[] getPpO2UserLimit3() {
		return ppO2UserLimit3;
	}

	public void setPpO2UserLimit3(byte[] ppO2UserLimit3) {
		this.ppO2UserLimit3 = ppO2UserLimit3;
	}

	public byte[] getPairingAddress2() {
		return pairingAddress2;
	}

	public void setPairingAddress2(byte[] pairingAddress2) {
		this.pairingAddress2 = pairingAddress2;
	}

	public byte[] getPairingAddress3() {
		return pairingAddress3;
	}

	public void setPairingAddress3(byte[] pairingAddress3) {
		this.pairingAddress3 = pairingAddress3;
	}

	public byte getRepetitiveNo() {
		return repetitiveNo;
	}

	public void setRepetitiveNo(byte repetitiveNo) {
		this.repetitiveNo = repetitiveNo;
	}

	public byte getBatteryQuality() {
		return batteryQuality;
	}

	public void setBatteryQuality(byte batteryQuality) {
		this.batteryQuality = batteryQuality;
	}

	public byte[] getAirTemp() {
		return airTemp;
	}

	public void setAirTemp(byte[] airTemp) {
		this.airTemp = airTemp;
	}

	public byte getSafetyStopTimer() {
		return safetyStopTimer;
	}

	public void setSafetyStopTimer(byte safetyStopTimer) {
		this.safetyStopTimer = safetyStopTimer;
	}

	public byte getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * Private: the software version is set only from DiveDictionary inside the record writers.
	 */
	private void setSoftwareVersion(byte softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public byte getAscentSpeed() {
		return ascentSpeed;
	}

	public void setAscentSpeed(byte ascentSpeed) {
		this.ascentSpeed = ascentSpeed;
	}

	public byte[] getFeatureSet() {
		return featureSet;
	}

	public void setFeatureSet(byte[] featureSet) {
		this.featureSet = featureSet;
	}

	public byte getFinalMBLevel() {
		return finalMBLevel;
	}

	public void setFinalMBLevel(byte finalMBLevel) {
		this.finalMBLevel = finalMBLevel;
	}

	public byte[] getAvgDepth() {
		return avgDepth;
	}

	public void setAvgDepth(byte[] avgDepth) {
		this.avgDepth = avgDepth;
	}

	public byte[] getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(byte[] maxTemp) {
		this.maxTemp = maxTemp;
	}

	public byte[] getO2Mix2() {
		return o2Mix2;
	}

	public void setO2Mix2(byte[] o2Mix2) {
		this.o2Mix2 = o2Mix2;
	}

	public byte[] getO2Mix3() {
		return o2Mix3;
	}

	public void setO2Mix3(byte[] o2Mix3) {
		this.o2Mix3 = o2Mix3;
	}

	public byte getAvgHeartRate() {
		return avgHeartRate;
	}

	public void setAvgHeartRate(byte avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public byte getMaxHeartRate() {
		return maxHeartRate;
	}

	public void setMaxHeartRate(byte maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public byte getMinHeartRate() {
		return minHeartRate;
	}

	public byte getGalileoType() {
		return galileoType;
	}

	public void setGalileoType(byte galileoType) {
		this.galileoType = galileoType;
	}

	public void setMinHeartRate(byte minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public byte getAltitudeClass2() {
		return altitudeClass2;
	}

	public void setAltitudeClass2(byte altitudeClass2) {
		this.altitudeClass2 = altitudeClass2;
	}

	public byte[] getTankStartPressure2() {
		return tankStartPressure2;
	}

	public void setTankStartPressure2(byte[] tankStartPressure2) {
		this.tankStartPressure2 = tankStartPressure2;
	}

	public byte[] getTankStartPressure3() {
		return tankStartPressure3;
	}

	public void setTankStartPressure3(byte[] tankStartPressure3) {
		this.tankStartPressure3 = tankStartPressure3;
	}

	public byte[] getTankEndPressure2() {
		return tankEndPressure2;
	}

	public void setTankEndPressure2(byte[] tankEndPressure2) {
		this.tankEndPressure2 = tankEndPressure2;
	}

	public byte[] getTankEndPressure3() {
		return tankEndPressure3;
	}

	public void setTankEndPressure3(byte[] tankEndPressure3) {
		this.tankEndPressure3 = tankEndPressure3;
	}

	public byte getSetMaxHeartRate() {
		return setMaxHeartRate;
	}

	public void setSetMaxHeartRate(byte setMaxHeartRate) {
		this.setMaxHeartRate = setMaxHeartRate;
	}

	public byte getBaseHeartRate() {
		return baseHeartRate;
	}

	public void setBaseHeartRate(byte baseHeartRate) {
		this.baseHeartRate = baseHeartRate;
	}

	public byte[] getDiveTimeLimit() {
		return diveTimeLimit;
	}

	public void setDiveTimeLimit(byte[] diveTimeLimit) {
		this.diveTimeLimit = diveTimeLimit;
	}

	/**
	 * Read by debug logs in both record writers before they set it for the current dive.
	 */
	public byte[] getDiveSettings2() {
		return diveSettings2;
	}

	public void setDiveSettings2(byte[] diveSettings2) {
		this.diveSettings2 = diveSettings2;
	}
	
	/**
	 * Copies bytes 106 and 107 of the full dive computer data; callers pass the data before
	 * removeHeader cuts it.
	 */
	private byte[] getVariable_1(byte[] binary){
		byte[] buffer16 = new byte[2];
		
		System.arraycopy(binary, 106, buffer16, 0, 2);	
		
		return buffer16;
	}
	
	/**
	 * Bytes 108 and 109, copied as stored.
	 */
	private byte[] getVariable_2(byte[] binary){
		byte[] buffer16 = new byte[2];
		
		System.arraycopy(binary, 108, buffer16, 0, 2);	
		
		return buffer16;
	}
	
	/**
	 * Bytes 110 and 111, the last 2-byte value of the block.
	 */
	private byte[] getVariable_3(byte[] binary){
		byte[] buffer16 = new byte[2];
		
		System.arraycopy(binary, 110, buffer16, 0, 2);	
		
		return buffer16;
	}
	
	/**
	 * Bytes 112 to 115, copied as stored; ByteToU32 is applied only for logging.
	 */
	private byte[] getVariable_4(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 112, buffer32, 0, 4);	
		
		return buffer32;
	}
	
	/**
	 * Bytes 116 to 119.
	 */
	private byte[] getVariable_5(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 116, buffer32, 0, 4);	
		
		return buffer32;
	}
	
	/**
	 * Bytes 120 to 123.
	 */
	private byte[] getVariable_6(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 120, buffer32, 0, 4);	
		
		return buffer32;
	}	
	
	/**
	 * Bytes 124 to 127; the caller logs this one as hex.
	 */
	private byte[] getVariable_7(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 124, buffer32, 0, 4);	
		
		return buffer32;
	}	
	
	/**
	 * Bytes 128 to 131.
	 */
	private byte[] getVariable_8(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 128, buffer32, 0, 4);	
		
		return buffer32;
	}	
	
	/**
	 * Bytes 132 to 135.
	 */
	private byte[] getVariable_9(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 132, buffer32, 0, 4);	
		
		return buffer32;
	}	
	
	/**
	 * Bytes 136 to 139.
	 */
	private byte[] getVariable_10(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 136, buffer32, 0, 4);	
		
		return buffer32;
	}	
	
	/**
	 * Bytes 140 to 143.
	 */
	private byte[] getVariable_11(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 140, buffer32, 0, 4);	
		
		return buffer32;
	}
	
	/**
	 * Bytes 144 to 147.
	 */
	private byte[] getVariable_12(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 144, buffer32, 0, 4);	
		
		return buffer32;
	}
	
	/**
	 * Bytes 148 to 151, the end of the block, which is why the data must hold at least 152 bytes.
	 */
	private byte[] getVariable_13(byte[] binary){
		byte[] buffer32 = new byte[4];
		
		System.arraycopy(binary, 148, buffer32, 0, 4);	
		
		return buffer32;
	}
	
}
