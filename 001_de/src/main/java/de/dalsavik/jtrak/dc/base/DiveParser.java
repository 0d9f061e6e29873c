/*
 * Turns a raw dive computer memory dump into a list of Dive objects by reading it as a
 * ByteArrayInputStream. The static parse picks a device-specific subclass by type code, and
 * subclasses use one of two paths: parseDives scans for A5 A5 5A 5A start flags and runs the
 * subclass's initDive, readHeader and readData once per dive, while parseByXML walks an XML
 * template whose element names (u8, string, class, array, profil and so on, matched in any case)
 * say how to decode the next bytes. Fixed-width reads go through the shared digitBuffer. Each
 * decoded field is stored on the last dive in dives through an accessor chosen by its template
 * element, and class tags in the data decide when a new dive starts and whether a block repeats.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinDiveParser_13;
import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinDiveParser_20;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoParser;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZDiveParser;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.IStringConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BoundedRangeModel;

import org.apache.log4j.Logger;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Extending ByteArrayInputStream lets the parsers read and skip through the stream methods and
 * rewind by assigning the inherited pos directly; buf and pos are used that way below.
 */
public abstract class DiveParser extends ByteArrayInputStream implements IStringConstants
{
	/**
	 * Scratch space for the readN methods; 12 bytes is what read96 fills. Callers decode it with
	 * ByteUtils right after each read, since the next read overwrites it.
	 */
	protected byte[] digitBuffer = new byte[12];
	/**
	 * Counts class instances on the template path; parseClass raises it once per CLogEntry
	 * instance, and parseCMarker raises it once per new class definition.
	 */
	protected int ivClassIndex = 0;
	protected int bytesInBuffer = 0;
	protected BoundedRangeModel iv_rangemodel;

	private int ivLogEntries;
	/**
	 * MarkerEntries count taken from a u16 field in parseU16; parseCMarker returns at once while
	 * it is zero.
	 */
	private int CMarkerEntries = 0;
	/**
	 * Index that later CMarker tags must carry once 32768 is subtracted; set only on the first
	 * pass through parseCMarker, while CMarkerSemaphor is still true.
	 */
	private long lvCMarkerIndex = 0;
	private boolean CMarkerSemaphor = true;
	/**
	 * Dives in parse order. Template fields are always written to the last element, so a dive must
	 * already be present before any value field is stored, or lastElement throws
	 * NoSuchElementException.
	 */
	protected Vector<Dive> dives = new Vector<Dive>();
	/**
	 * Must be assigned by initDive, because parseDive uses it on the very next line.
	 */
	protected LoggedDive currentDive = null;

	protected long currentDiveSize = 0;
	protected int currentDivePos = 0;
	protected long DEVICE_ID = 0;
	protected long timeCounter = 0;
	/**
	 * Offset passed in by the caller; parseDive multiplies it by 500 before handing it to the
	 * dive.
	 */
	protected long immersionOffset = 0;
	protected File ivTemplate = null;

	private static Logger logger = Logger.getLogger(DiveParser.class);

	/**
	 * Maps device type codes to parser classes, with several codes sharing GalileoParser. An
	 * unknown code, or a null result from a parser, yields an empty Vector, so callers never get
	 * null.
	 */
	public static Vector parse(byte[] pvData, byte pvDevtype, long pvID, long pvTimeoffset)
	{
		Vector dives = null;
		switch (pvDevtype)
		{
			case 16:
				dives = SmartProDiveParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 17:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 18:
				dives = AladinDiveParser_13.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 19:
				dives = AladinDiveParser_20.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 20:
				dives = SmartComDiveParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 21:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 24:
				dives = SmartTecDiveParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 25:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 28:
				dives = SmartZDiveParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 32:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 34:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
			case 36:
				dives = GalileoParser.executeParse(pvData, pvID, pvTimeoffset);
				break;
		}
		if (dives == null)
		{
			dives = new Vector<Dive>();
		}
		return dives;
	}

	protected DiveParser(byte[] pv_data, long pv_ID, long pv_timeoffset)
	{
		// The whole array becomes the stream buffer, so available() starts at its full length.
		super(pv_data);
		DEVICE_ID = pv_ID;
		immersionOffset = pv_timeoffset;
	}

	/**
	 * Returns the parser's own dives vector, which also holds any dives added earlier.
	 */
	public Vector parseDives()
	{
		logger.info("start");
		// nextStartFlag leaves pos on the first flag byte. The reads in parseDive must move past
		// it, or the same flag would be found again on the next pass.
		while (nextStartFlag())
		{
			logger.debug("Dive Nr: " + (dives.size() + 1));
			dives.add(parseDive());
		}
		logger.info(dives.size() + " dives readed");
		return dives;
	}

	protected Dive parseDive()
	{
		// The offset is set before readHeader. The zone built below uses whatever offset the dive
		// holds after readHeader has run.
		initDive();
		currentDive.setTimeOffset((long) (this.immersionOffset * 500));
		currentDive.setTimeZone(0);
		this.currentDivePos = 0;
		readHeader();

		TimeZone localZ = TimeZone.getDefault();
		TimeZone diveZ = (TimeZone) localZ.clone();
		// setRawOffset expects milliseconds, so the dive's time offset is taken as a millisecond
		// value and cut to int.
		diveZ.setRawOffset((int) currentDive.getTimeOffset());
		currentDive.setTimeZone(diveZ);
		// The country is filled from the default locale only when the adjusted zone still equals
		// the default zone; otherwise it is not set here.
		if (diveZ.equals(localZ))
		{
			Locale local = Locale.getDefault();
			currentDive.setCountry(local.getDisplayCountry());
		}

		readData();
		return currentDive;
	}

	/**
	 * At end of data read() returns -1, which is stored as (byte) 0xFF. A short stream therefore
	 * yields 0xFF bytes instead of an error, and this holds for every readN method.
	 */
	protected void read8()
	{
		digitBuffer[0] = (byte) read();
		this.bytesInBuffer = 1;
	}

	protected void read16()
	{
		digitBuffer[0] = (byte) read();
		digitBuffer[1] = (byte) read();
		this.bytesInBuffer = 2;
	}

	protected void read24()
	{
		digitBuffer[0] = (byte) read();
		digitBuffer[1] = (byte) read();
		digitBuffer[2] = (byte) read();
		this.bytesInBuffer = 3;
	}

	protected void read32()
	{
		digitBuffer[0] = (byte) read();
		digitBuffer[1] = (byte) read();
		digitBuffer[2] = (byte) read();
		digitBuffer[3] = (byte) read();
		this.bytesInBuffer = 4;
	}

	/**
	 * Fills all twelve buffer slots; only parseOLEtime calls it here.
	 */
	protected void read96()
	{
		digitBuffer[0] = (byte) read();
		digitBuffer[1] = (byte) read();
		digitBuffer[2] = (byte) read();
		digitBuffer[3] = (byte) read();
		digitBuffer[4] = (byte) read();
		digitBuffer[5] = (byte) read();
		digitBuffer[6] = (byte) read();
		digitBuffer[7] = (byte) read();
		digitBuffer[8] = (byte) read();
		digitBuffer[9] = (byte) read();
		digitBuffer[10] = (byte) read();
		digitBuffer[11] = (byte) read();
		this.bytesInBuffer = 12;
	}

	private boolean nextStartFlag()
	{
		boolean lv_res = false;
		// At least four bytes must remain so that buf[pos + 3] stays inside the data. With fewer
		// than four left, the search ends with false.
		while (this.available() >= 4)
		{
			if ((buf[this.pos] == (byte) 0xa5) && (buf[this.pos + 1] == (byte) 0xa5) && (buf[this.pos + 2] == (byte) 0x5a)
				&& (buf[this.pos + 3] == (byte) 0x5a))
			{
				lv_res = true;
				break;
			}
			// No match here, so the scan moves on by one byte, which finds flags at any offset.
			this.skip(1); // Einzelbytes suchen
		}

		if (lv_res)
		{
			logger.debug(("Start flag gefunden"));
		}
		else
		{
			logger.debug(("Keine weitere Startflags"));
		}

		return lv_res;
	}

	public Dive getDive()
	{
		return currentDive;
	}

	// Die Abgeleiteten KLassen implementieren die folgenden Funktionen

	protected abstract void readHeader();

	protected abstract void readData();

	protected abstract void initDive();

	/**
	 * ivTemplate must be set first. Top-level elements are decoded in document order from the
	 * current pos. DataConversionException is a JDOMException, so it and any IOException from a
	 * nested element stop the whole walk after printing the trace, and the remaining elements are
	 * skipped. Runtime exceptions are not caught.
	 */
	protected void parseByXML()
	{
		SAXBuilder builder = new SAXBuilder();
		try
		{
			Document ivDoc = builder.build(ivTemplate);
			Element ivRoot = ivDoc.getRootElement();
			Iterator<Element> ivElements = ivRoot.getChildren().listIterator();
			logger.debug("Using template " + ivTemplate.getName() + " with " + ivRoot.getContentSize() + " nodes");
			System.out.println("Using template " + ivTemplate.getName() + " with " + ivRoot.getContentSize() + " nodes");
			while (ivElements.hasNext())
			{
				parseElement(ivElements.next());
			}
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void parseElement(Element pvElement) throws DataConversionException, IOException
	{
		// Enum valueOf throws IllegalArgumentException when no constant matches, and that is not
		// caught here. The default branch covers constants that have no handler below.
		XMLElementName lvElementName = XMLElementName.valueOf(pvElement.getName().toUpperCase());
		switch (lvElementName)
		{
			case BYTE:
				parseByte(pvElement);
				break;
			case STRING:
				parseString(pvElement);
				break;
			case U8:
				parseU8(pvElement);
				break;
			case U16:
				parseU16(pvElement);
				break;
			case U32:
				parseU32(pvElement);
				break;
			case ARRAY:
				parseArray(pvElement);
				break;
			case CLASS:
				parseClass(pvElement);
				break;
			case PROFIL:
				parseProfil(pvElement);
				break;
			case CLASSPROPERTIES:
			{
				parseClassProperties(pvElement);
				break;
			}
			case LOGENTRIES:
				parseLogEntries(pvElement);
				break;
			default:
				logger.error("Element " + pvElement.toString() + " at position " + pos + " could not be parsed");
				throw new IOException();
		}
	}

	private void parseClass(Element pvElement) throws DataConversionException, IOException
	{
		int lv_Index = 0;
		ClassName lv_ClassName;
		int lvLogCounter = 0;
		// A tag of FF FF introduces a class definition followed by its properties. Any other tag
		// means the class is not defined at this point, so the two bytes are put back for the next
		// element and the method returns.
		this.read16();
		if ((digitBuffer[0] == (byte) 0xFF) && (digitBuffer[1] == (byte) 0xFF))
		{
			logger.debug("Entering class " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " classIndex "
			+ this.ivClassIndex + " (parseClass)");
			Element lvIn = new Element("classproperties");
			lv_ClassName = parseClassProperties(lvIn);
		}
		else
		{
			logger.debug("Element " + pvElement.getAttributeValue("name") + " at position " + this.pos
			+ " is not the first instance of that class." + " DigitBuffer: " + ByteUtils.ByteToU16(digitBuffer));
			this.pos = this.pos - 2;
			return;
		}
		lv_Index = this.ivClassIndex;
		while (true)
		{
			// For CLogEntry each instance starts a new dive through setDive, so the child fields
			// parsed below land on that dive. Other classes only parse their children into the
			// current last dive.
			switch (lv_ClassName)
			{
				case CLogEntry:
					ivClassIndex++;
					setDive();
					logger.debug("dive set!");
					lvLogCounter++;
					break;
			}
			Element lvIn;
			Iterator lvIterator;
			lvIterator = pvElement.getChildren().listIterator();
			logger.debug("organizing an iterator");
			while (lvIterator.hasNext())
			{
				lvIn = (Element) lvIterator.next();
				parseElement(lvIn);
			}
			// A u16 tag follows each instance, and a value of 32769 (32768 plus 1) repeats the
			// class. For example, three log entries are separated by two such tags and then
			// followed by one that differs. Any other value ends the loop.
			this.read16();
			if ((ByteUtils.ByteToU16(digitBuffer) - 32768) == 1)
			{
				logger.debug("Found new instance of class " + pvElement.getAttributeValue("name") + " classindex "
				+ ivClassIndex + "(" + lv_Index + ")" + " digitBuffer: " + ((ByteUtils.ByteToU16(digitBuffer)) - 32768));
			}
			else
			{
				break;
			}
		}
		logger.debug("No new instance of " + pvElement.getAttributeValue("name") + " found" + " classindex " + this.ivClassIndex + "("
			+ lv_Index + ")" + " digitBuffer: " + ((ByteUtils.ByteToU16(digitBuffer)) - 32768));
		// Rewinds the non-matching tag so the next template element reads it.
		this.pos = this.pos - 2;
		logger.error("Leaving class " + pvElement.getAttributeValue("name") + " classIndex " + ivClassIndex);
	}

	private void parseProfil(Element pvElement)
	{
		// A profile is a u32 length followed by that many raw bytes, and a length of zero stores
		// nothing. A length beyond the remaining data is cut down: 1000 with 600 bytes left reads
		// 600 and logs an error. The bytes go to the last dive, and DiveFactory.parseProfil then
		// decodes them from that dive.
		this.read32();
		long lvProfilSize = ByteUtils.ByteToU32(digitBuffer);
		if (lvProfilSize > 0)
		{
			int lvLength = (int) Math.min(lvProfilSize, (long) this.available());
			if (lvLength < lvProfilSize)
			{
				logger.error("Profil size " + lvProfilSize + " at position " + this.pos + " exceeds the remaining data of " + lvLength + " bytes");
			}
			byte[] lvProfil = new byte[lvLength];
			this.read(lvProfil, 0, lvLength);
			dives.lastElement().getAccessor(pvElement).set(lvProfil);
			logger.debug("Storing profil of size: " + lvLength + " as byte[]");
			logger.debug("Parsing profil");
			de.dalsavik.jtrak.dc.base.DiveFactory.parseProfil(dives.lastElement());
		}
	}

	private ClassName parseClassProperties(Element pvElement)
	{
		StringBuffer lvOut = new StringBuffer();
		// Layout is a u16 version, logged as two bytes joined by a dot, then a u16 name length,
		// then one byte per character.
		this.read16();
		logger.debug("ClassVersion " + digitBuffer[0] + "." + digitBuffer[1]);

		this.read16();

		for (int i = ByteUtils.ByteToU16(digitBuffer); i > 0; i--)
		{
			this.read8();
			logger.debug("digitBuffer: " + (char) digitBuffer[0]);
			logger.debug("digitBuffer: " + ByteUtils.ByteToU16(digitBuffer));
			// Each byte is cast straight to char, so only values below 0x80 give the matching
			// character. The finished name must equal a ClassName constant, or valueOf throws
			// IllegalArgumentException.
			lvOut.append((char) digitBuffer[0]);
		}
		logger.debug("ClassName " + lvOut.toString());
		return ClassName.valueOf(lvOut.toString());
	}

	private void parseArray(Element pvElement) throws DataConversionException, IOException
	{
		Element lvIn;

		// A u16 item count comes first. The item type is the text of the template's of child, and
		// the element must also carry a skip attribute, which is copied to every item.
		this.read16();
		logger.debug("Array " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with " + ByteUtils.ByteToU16(digitBuffer)
		+ " " + pvElement.getChild("of").getValue() + "s");

		// One synthetic element is reused for every item and renamed by index, so name Gas with
		// count 3 gives Gas0, Gas1 and Gas2. It has no children, so a byte item lacks its size
		// child and raises IOException.
		lvIn = new Element(pvElement.getChild("of").getValue());
		int lvlength = ByteUtils.ByteToU16(digitBuffer);
		for (int i = 0; i < lvlength; i++)
		{
			lvIn.setAttribute("name", pvElement.getAttributeValue("name") + i);
			lvIn.setAttribute("skip", pvElement.getAttribute("skip").getValue());
			parseElement(lvIn);
		}
	}

	private void parseU8(Element pvElement) throws DataConversionException
	{
		this.read8();
		logger.debug("U8 " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with the value of "
			+ ByteUtils.ByteToU8(digitBuffer[0]));

		// With skip true the byte is still consumed but nothing is stored. A missing skip
		// attribute fails with NullPointerException, and a non-boolean value fails with
		// DataConversionException; the same holds in the other value parsers.
		if (!pvElement.getAttribute("skip").getBooleanValue())
		{
			dives.lastElement().getAccessor(pvElement).set(ByteUtils.ByteToU8(digitBuffer[0]));
			logger.debug("stored");
		}
	}

	private void parseU16(Element pvElement) throws DataConversionException
	{
		this.read16();
		logger.debug("U16 " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with the value of "
		+ ByteUtils.ByteToU16(digitBuffer));
		// The MarkerEntries count is captured for parseCMarker even when the field itself is
		// skipped.
		if (pvElement.getAttributeValue("name").contentEquals("MarkerEntries"))
		{
			CMarkerEntries = ByteUtils.ByteToU16(digitBuffer);
			logger.debug("CMarkerEntries set to: " + ByteUtils.ByteToU16(digitBuffer));
		}

		if (!pvElement.getAttribute("skip").getBooleanValue())
		{
			dives.lastElement().getAccessor(pvElement).set(ByteUtils.ByteToU16(digitBuffer));
			logger.debug("stored");
		}
	}

	private void parseU32(Element pvElement) throws DataConversionException
	{
		this.read32();
		logger.debug("U32 " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with the value of "
		+ ByteUtils.ByteToU32(digitBuffer));
		if (!pvElement.getAttribute("skip").getBooleanValue())
		{
			dives.lastElement().getAccessor(pvElement).set(ByteUtils.ByteToU32(digitBuffer));
			logger.debug("stored");
		}
	}

	private void parseString(Element pvElement) throws IOException, DataConversionException
	{
		StringBuffer lvOut = new StringBuffer();

		// Strings start with an FF FE marker. A different marker is only logged, and reading goes
		// on as if the marker were present.
		this.read16();

		if (!((digitBuffer[0] == (byte) 0xFF) && (digitBuffer[1] == (byte) 0xFE)))
		{
			logger.error(pvElement.getAttributeValue("name") + " couldn't be read, String not present at position " + pos);
		}
		// After the marker one byte is skipped and a length byte is read, and 0xFF there means a
		// u16 length follows instead. Trace: FF FE, one skipped byte, 03, then three two-byte
		// units give a three-character string.
		this.skip(1);
		this.read8();
		if (digitBuffer[0] != (byte) 0xFF)
		{
			logger.debug("String " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with a length of: " + digitBuffer[0]);
			// Each character is a two-byte unit; only the first byte is kept and cast to char, and
			// the second is skipped.
			for (int i = ByteUtils.ByteToU8(digitBuffer[0]); i > 0; i--)
			{
				this.read8();
				lvOut.append((char) digitBuffer[0]);
				this.skip(1);
			}
		}
		else
		{
			this.read16();
			logger.debug("Long string " + pvElement.getAttributeValue("name") + " found at position  " + this.pos + " with a length of: "
			+ ByteUtils.ByteToU16(digitBuffer));
			for (int i = ByteUtils.ByteToU16(digitBuffer); i > 0; i--)
			{
				this.read8();
				lvOut.append((char) digitBuffer[0]);
				this.skip(1);
			}
		}
		logger.debug("String value at " + this.pos + " is " + lvOut.toString());
		if (!pvElement.getAttribute("skip").getBooleanValue())
		{
			dives.lastElement().getAccessor(pvElement).set(lvOut.toString());
			logger.debug("stored");
		}
	}

	private void parseByte(Element pvElement) throws DataConversionException, IOException
	{
		ByteArrayOutputStream lvOut = new ByteArrayOutputStream();

		// The byte count comes from the size child, and without it the template is treated as
		// corrupt. The size text must parse as an int, or new Integer throws
		// NumberFormatException.
		if (pvElement.getChild("size") == null)
		{
			logger.error("Corrupt template " + ivTemplate.getName());
			throw new IOException();
		}

		for (int i = new Integer(pvElement.getChild("size").getValue()); i > 0; i--)
		{
			this.read8();

			lvOut.write(digitBuffer[0]);
			logger.debug("Element-" + pvElement.getAttributeValue("name") + "digitBuffer[0]" + i + ": " + digitBuffer[0]);
		}
		logger.debug("Byte " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with the length of "
			+ pvElement.getChild("size").getValue());

		if (!pvElement.getAttribute("skip").getBooleanValue())
		{
			dives.lastElement().getAccessor(pvElement).set(lvOut.toByteArray());
			logger.debug("stored");
		}
	}

	/* Liest die Anzahl der Logeinträge (U16) */
	private void parseLogEntries(Element pvElement) throws DataConversionException
	{
		// The count is kept only in ivLogEntries and is never stored on a dive; no skip attribute
		// is consulted.
		this.read16();
		ivLogEntries = ByteUtils.ByteToU16(digitBuffer);
		logger.debug("Logentries(U16) " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " with the value of "
		+ ByteUtils.ByteToU16(digitBuffer));
	}

	private void parseCMarker(Element pvElement) throws DataConversionException, IOException
	{
		ClassName lvClassName;
		// Nothing is read while no MarkerEntries count is pending.
		if (CMarkerEntries == 0)
		{
			return;
		}

		this.read16();
		// There are three cases. FF FF defines a new class whose properties are read and the
		// result dropped; a tag equal to 32768 plus lvCMarkerIndex is a further instance; anything
		// else is rewound and left for the next element.
		if ((digitBuffer[0] == (byte) 0xFF) && (digitBuffer[1] == (byte) 0xFF))
		{
			logger.debug("Entering class " + pvElement.getAttributeValue("name") + " found at position " + this.pos + " classIndex "
			+ this.ivClassIndex + " (parseCMarker)" + " DigitBuffer: " + ByteUtils.ByteToU16(digitBuffer));
			ivClassIndex++;
			Element lvIn = new Element("classproperties");
			parseClassProperties(lvIn);
		}
		else if ((ByteUtils.ByteToU16(digitBuffer) - 32768) == lvCMarkerIndex)
		{
			lvClassName = ClassName.valueOf(pvElement.getAttributeValue("name"));
			logger.debug("lvClassName set to: " + lvClassName);
		}
		else
		{
			logger.debug("Element " + pvElement.getAttributeValue("name") + " at position " + this.pos + " is not the first instance of that class."
			+ " DigitBuffer: " + ByteUtils.ByteToU16(digitBuffer));
			this.pos = this.pos - 2;
			return;
		}

		// The index is fixed only on the first pass, as one more than the class index at that
		// moment; later calls compare their tags against it.
		if (CMarkerSemaphor)
		{
			lvCMarkerIndex = (ivClassIndex + 1);
			logger.debug("CMarkerIndex: " + lvCMarkerIndex);
			CMarkerSemaphor = false;
		}

		while (true)
		{
			// The count drops by one per instance. The loop itself ends only on a tag that does
			// not match lvCMarkerIndex, and that tag is then rewound.
			CMarkerEntries--;
			Iterator lvIterator;
			Element lvIn;

			lvIterator = pvElement.getChildren().listIterator();
			logger.debug("organizing an iterator");

			while (lvIterator.hasNext())
			{
				lvIn = (Element) lvIterator.next();
				parseElement(lvIn);
				logger.debug("parse Element: " + pvElement.getAttributeValue("name"));
			}
			this.read16();
			if (((ByteUtils.ByteToU16(digitBuffer)) - 32768) != lvCMarkerIndex)
			{
				logger.debug("leaving CMarker " + "CMarkerIndex: " + lvCMarkerIndex + " DigitBuffer: " + ((ByteUtils.ByteToU16(digitBuffer)) - 32768));
				this.pos = this.pos - 2;
				return;
			}
			else
			{
				logger.debug("Continue with the next instance of CMarker. (" + "CMarkerIndex: " + lvCMarkerIndex + " DigitBuffer: "
				+ ((ByteUtils.ByteToU16(digitBuffer)) - 32768) + ")");
			}
		}
	}

	private void parseOLEtime(Element pvElement)
	{
		int[] Buffer = new int[12];
		// Consumes twelve bytes and only logs them; nothing is stored on the dive.
		this.read96();
		for (int i = 0; i < digitBuffer.length; i++)
		{
			int j = digitBuffer[i];

			logger.debug("digitBuffer[" + i + "]: " + digitBuffer[i]);
			logger.debug("Buffer[" + i + "]: " + Buffer[i]);
		}

		logger.debug("String is: " + Buffer);
	}

	/**
	 * Copies array from start into tmp at index 0, then builds the bits from tmp[0..7] with tmp[0]
	 * as the lowest byte. array must be at least 8 bytes long, and if fewer than 8 remain after
	 * start the missing high bytes are zero. Example: 00 00 00 00 00 00 F0 3F gives
	 * 0x3FF0000000000000, which is 1.0.
	 */
	public static double arrayToDouble(byte[] array, int start)
	{
		int i = 0;
		int len = array.length;
		int count = 0;
		byte[] tmp = new byte[len];
		for (i = start; i < len; i++)
		{
			tmp[count] = array[i];
			logger.debug(array[i] + " " + i);
			count++;
		}
		long accum = 0;
		i = 0;
		for (int shiftBy = 0; shiftBy < 64; shiftBy += 8)
		{
			accum |= ((long) (tmp[i] & 0xff)) << shiftBy;
			i++;
		}
		return Double.longBitsToDouble(accum);
	}

	/**
	 * Uses the same scheme with four bytes, and the compound |= narrows each long back to int.
	 * Example: 00 00 80 3F gives 0x3F800000, which is 1.0f. array must be at least 4 bytes long.
	 */
	public static float arrayToFloat(byte[] array, int start)
	{
		int i = 0;
		int len = array.length;
		int count = 0;
		byte[] tmp = new byte[len];
		for (i = start; i < len; i++)
		{
			tmp[count] = array[i];
			logger.debug(array[i] + " " + i);
			count++;
		}
		int accum = 0;
		i = 0;
		for (int shiftBy = 0; shiftBy < 32; shiftBy += 8)
		{
			accum |= ((long) (tmp[i] & 0xff)) << shiftBy;
			i++;
		}
		return Float.intBitsToFloat(accum);
	}

	/**
	 * Reads four bytes, picks the dive type from the first byte only and appends the new dive. It
	 * then rewinds all four bytes, so the class's child elements decode those same bytes as
	 * fields.
	 */
	private void setDive()
	{
			this.read32();
			dives.addElement(DiveFactory.getDive(digitBuffer[0]));
			logger.debug("digit Buffer[0]: " + digitBuffer[0] + " [1]: " + digitBuffer[1]);
			this.pos = this.pos - 4;
	}

}
