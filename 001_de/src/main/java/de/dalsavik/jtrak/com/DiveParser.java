package de.dalsavik.jtrak.com;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Splits the bytes read from a dive computer into dives. Each dive starts with the marker
 * A5 A5 5A 5A, followed by a 4-byte size that counts the whole dive, marker and size included.
 */
public class DiveParser extends ByteArrayInputStream {

	private static Logger logger = Logger.getLogger(DiveParser.class);

	public DiveParser(byte[] buf) {
		super(buf);
	}

	public List<Dive> parseDives(byte device, long deviceId, long timeOffset) {
		return parseDives(device, deviceId, timeOffset, (byte) 0);
	}

	public List<Dive> parseDives(byte device, long deviceId, long timeOffset, byte swVersion) {
		Vector<Dive> diveList = new Vector<Dive>();
		byte[] diveBinary = null;
		byte[] bytes = new byte[4];
		try {
			while ((available()) > 0) {
				if (next()) {
					int start = pos;
					this.skip(4);
					this.read(bytes);
					long size = ByteUtils.ByteToU32(bytes);
					// rewind to the frame start so the header is part of the dive binary
					pos = start;
					logger.debug("IN-frame size :" + size);
					if (size < 8 || size > available()) {
						// frame size does not fit the remaining data
						this.skip(1);
						continue;
					}
					diveBinary = new byte[(int) size];

					for (int i = 0; i < (int) size; i++) {
						diveBinary[i] = (byte) this.read();
					}
					Dive rdDive = DiveFactory.createDive(device, deviceId, diveBinary, timeOffset, swVersion);

					if (rdDive != null)
						diveList.add(rdDive);
				} else {
					this.skip(1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return diveList;
	}

	private boolean next() {
		if (available() < 4) {
			return false;
		}
		return ((buf[pos] == (byte) 0xA5) && (buf[pos + 1] == (byte) 0xA5) && (buf[pos + 2] == (byte) 0x5A)
				&& (buf[pos + 3] == (byte) 0x5A));
	}
}
