/*
 * Holds a dive record, its raw bytes and a profile reader, and picks a concrete reader class from
 * the dive's device code. createDiveReader maps each code to a subclass and calls setMyDiveDC,
 * which builds the profile reader from the same dive, so the dive must carry its device code and
 * data before that call. The get accessors read fixed-width values from binary, which
 * createDiveReader does not fill; setBinary has to come first.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.dc.divereaders.aladin13.Aladin13Reader;
import de.dalsavik.jtrak.dc.divereaders.aladin20.Aladin20Reader;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoReader;
import de.dalsavik.jtrak.dc.divereaders.galileotmx.GalileoTmxReader;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComReader;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProReader;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecReader;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZReader;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.util.ByteUtils;

public abstract class DiveDCReader {

	protected DiveDC myDiveDC;
	/**
	 * Rebuilt from the dive on each setMyDiveDC call; it is null when the device code has no
	 * profile reader.
	 */
	protected DiveProfileReader profileReader;
	/**
	 * Raw bytes read by the get accessors; until setBinary is called it is null and every accessor
	 * throws NullPointerException.
	 */
	protected byte[] binary;

	
	public DiveProfileReader getProfileReader() {
		return profileReader;
	}


	public DiveDC getMyDiveDC() {
		return myDiveDC;
	}


	/**
	 * The dive is stored before the profile reader is built, so if createProfileReader throws,
	 * myDiveDC already holds the new dive while profileReader keeps the previous one.
	 */
	public void setMyDiveDC(DiveDC myDiveDC) throws ProfileReaderException {
		this.myDiveDC = myDiveDC;
		profileReader = DiveProfileReader.createProfileReader(myDiveDC);
	}
	
	
	/**
	 * Tests the device code in a chain where the first match wins, so code 34 yields a
	 * GalileoReader and code 66 a GalileoTmxReader. Codes 17, 21, 32, 34, 36 and 38 share
	 * GalileoReader, and 23, 25, 50, 65, 66 and 67 share GalileoTmxReader. An unlisted code
	 * returns null without building a profile reader.
	 */
	public static DiveDCReader createDiveReader(DiveDC dive) throws ProfileReaderException {
		if(dive.getDevice() == 18) {
			DiveDCReader dcreader = new Aladin13Reader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 19) {
			DiveDCReader dcreader = new Aladin20Reader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 21) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 16) {
			DiveDCReader dcreader = new SmartProReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 20) {
			DiveDCReader dcreader = new SmartComReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 24) {
			DiveDCReader dcreader = new SmartTecReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 28) {
			DiveDCReader dcreader = new SmartZReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 17) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 32) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 38) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 36) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 34) {
			DiveDCReader dcreader = new GalileoReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 23) {
			DiveDCReader dcreader = new GalileoTmxReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		if(dive.getDevice() == 25) {
			DiveDCReader dcreader = new GalileoTmxReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}

		if(dive.getDevice() == 50) {
			DiveDCReader dcreader = new GalileoTmxReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		
		if(dive.getDevice() == 65 ||
			dive.getDevice() == 67 ||
			dive.getDevice() == 66) {
			DiveDCReader dcreader = new GalileoTmxReader();
			dcreader.setMyDiveDC(dive);
			return dcreader;
		}
		return null;
	}


	public byte[] getBinary() {
		return binary;
	}

	public void setBinary(byte[] binary) {
		this.binary = binary;
	}
	
	/**
	 * Reads one signed byte. Because position is a short, offsets above 32767 cannot be reached,
	 * and a position past the end makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public byte getS8(short position) {
		byte[] value = new byte[1];
		System.arraycopy(binary, position, value, 0, 1);
		return value[0];
	}

	
	/**
	 * The same single-byte read, passed through ByteUtils.ByteToU8 and widened to a short so an
	 * unsigned byte value fits.
	 */
	public short getU8(short position) {
		byte[] value = new byte[1];
		System.arraycopy(binary, position, value, 0, 1);
		return ByteUtils.ByteToU8(value[0]);
	}
	
	
	/**
	 * Copies two bytes starting at position and leaves the byte order to ByteUtils; position + 1
	 * must lie inside binary.
	 */
	public int getU16(short position) {
		byte[] value = new byte[2];
		System.arraycopy(binary, position, value, 0, 2);
		return ByteUtils.ByteToU16(value);
	}

	
	public short getS16(short position) {
		byte[] value = new byte[2];
		System.arraycopy(binary, position, value, 0, 2);
		return ByteUtils.ByteToS16(value);
	}


	/**
	 * Four-byte read returned as a long, which leaves room for values above Integer.MAX_VALUE;
	 * position + 3 must lie inside binary.
	 */
	public long getU32(short position) {
		byte[] value = new byte[4];
		System.arraycopy(binary, position, value, 0, 4);
		return ByteUtils.ByteToU32(value);
	}
	
}
