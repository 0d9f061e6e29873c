package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class IrdaDiveReader extends IrdaService {

	// time of the last download per device ID
	private Hashtable<Long, Long> iv_lastRecived = new Hashtable<Long, Long>();

	static Logger logger = Logger.getLogger(ReadDiveIrdaDZ.class);

	private static IrdaDiveReader reader = null;

	private IrdaDiveReader() {
	}

	public static IrdaDiveReader getInstance() {
		if (reader == null) {
			reader = new IrdaDiveReader();
		}
		return reader;
	}

	public Vector<Dive> readDivesFromDC() throws Exception {
		Vector<Dive> dives = null;

		try {
			connection = new IrDAConnection();
			connection.connect();
			dives = execute();
			connection.getSocket().terminate();
			this.sendMessage(Message.createMessage(DOWNLOAD_FINISHED, new IrdaStatusMessage(new Integer(100))));
		} catch (UserTerminationException e) {
			logger.debug(e);
			this.sendMessage(Message.createMessage(DOWNLOAD_CANCELED, new IrdaStatusMessage(new Integer(-1))));
			connection.getSocket().terminate();
			throw e;
		} catch (Exception ex) {
			logger.error(ex);
			this.sendMessage(Message.createMessage(DOWNLOAD_FINISHED, new IrdaStatusMessage(new Integer(100))));
			ex.printStackTrace();
			throw ex;
		} finally {
			connection.close();
		}

		return dives;
	}

	protected Vector<Dive> execute() throws Exception {
		byte lv_device_type = 0x00;

		long lv_ID = 0L;
		long lv_timecounter = 0L;
		long lv_timeoffset = 0L;

		byte[] lv_data_array = new byte[4];

		Vector<Dive> lv_res = null;

		InputStream is = connection.getIs();
		OutputStream os = connection.getOs();

		// phase I
		os.write(27);

		// ACK oder NAK
		lv_data_array[0] = (byte) is.read();
		logger.debug("phase I: " + lv_data_array[0]);

		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.isTerminated()) {
			throw new UserTerminationException();
		}

		// phase II
		os.write(TCUtils.getFullCommandU32((byte) 28, 32000L));

		// ACK oder NAK
		lv_data_array[1] = (byte) is.read();
		logger.debug("phase II: " + lv_data_array[1]);

		// wenn weder von dr noch vom k.o. ein ack gekommen ist, wird die
		// verbindung beendet...
		if (lv_data_array[0] != 1 && lv_data_array[1] != 1) {
			throw new IOException("Download nicht moeglich");
		}// end if

		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.isTerminated()) {
			throw new UserTerminationException();
		}

		// phase III

		os.write(26);
		// Zeitdaten einlesen
		lv_data_array[0] = (byte) is.read();
		lv_data_array[1] = (byte) is.read();
		lv_data_array[2] = (byte) is.read();
		lv_data_array[3] = (byte) is.read();

		// Zeitdaten bearbeiten
		lv_timecounter = ByteUtils.ByteToU32(lv_data_array);
		lv_timeoffset = TCUtils.getTimeToImmersion(System.currentTimeMillis()) - lv_timecounter;

		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.terminated) {
			throw new UserTerminationException();
		}

		// get the ID of the DC
		os.write(20);

		lv_data_array[0] = (byte) is.read();
		lv_data_array[1] = (byte) is.read();
		lv_data_array[2] = (byte) is.read();
		lv_data_array[3] = (byte) is.read();

		lv_ID = ByteUtils.ByteToU32(lv_data_array);
		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.isTerminated()) {
			throw new UserTerminationException();
		}

		// retriving date recived last
		long lv_time;

		if (this.iv_lastRecived.get(new Long(lv_ID)) == null) {
			lv_time = 0L;
		} else {
			lv_time = ((Long) this.iv_lastRecived.get(new Long(lv_ID))).longValue();
		}
		if (lv_time < 0) {
			lv_time = 0L;
		}

		// get the device type
		os.write(16);
		lv_device_type = (byte) is.read();

		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.isTerminated()) {
			throw new UserTerminationException();
		}

		// get the size of the data added since that date
		os.write(TCUtils.getFullCommand((byte) -58, lv_time, 10000L));
		lv_data_array[0] = (byte) is.read();
		lv_data_array[1] = (byte) is.read();
		lv_data_array[2] = (byte) is.read();
		lv_data_array[3] = (byte) is.read();

		long lv_datasize = ByteUtils.ByteToU32(lv_data_array);
		lv_datasize = lv_datasize + 4L;
		logger.debug("data to load: " + lv_datasize);

		if (lv_datasize < 0 || lv_datasize > Integer.MAX_VALUE) {
			throw new IOException("Download nicht moeglich");
		}

		// ist der Anwender mit dem Beenden des Programms einverstanden
		if (this.connection.isTerminated()) {
			throw new UserTerminationException();
		}

		// getting all data since last download
		byte[] lv_data = new byte[(int) lv_datasize];
		os.write(TCUtils.getFullCommand((byte) -60, lv_time, 10000L));

		sendMessage(Message.createMessage(DOWNLOAD_STARTED, new IrdaStatusMessage(new Integer((int) lv_datasize))));

		// I/O loop
		for (int i = 0; i < lv_datasize; i++) {

			// ist der Anwender mit dem Beenden des Programms einverstanden
			if (this.connection.isTerminated()) {
				throw new UserTerminationException();
			}
			// receives dive log data

			int lv_byte = is.read();
			if (lv_byte == -1) {
				throw new IOException("Download nicht moeglich");
			}
			lv_data[i] = (byte) lv_byte;
			if (i % 10 == 0) {
				sendMessage(Message.createMessage(DOWNLOADED_BYTES, new IrdaStatusMessage(new Integer(i))));
			}
		}

		lv_res = this.parseDives(lv_data, lv_device_type, lv_ID, lv_timeoffset);
		this.iv_lastRecived.put(new Long(lv_ID), new Long(lv_timecounter));

		if (lv_res == null) {
			lv_res = new Vector<Dive>();
		}

		return lv_res;
	}

	private Vector<Dive> parseDives(byte[] binary,
			byte device,
			long deviceId,
			long timeOffset) {
		Vector<Dive> diveList = new Vector<Dive>();
		byte[] diveBinary = null;
		byte[] bytes = new byte[4];
		ByteArrayInputStream stream = new ByteArrayInputStream(binary);
		try {
			while (stream.available() >= 4) {
				stream.mark(0);
				stream.read(bytes);
				if (next(bytes)) {
					stream.read(bytes);
					long size = ByteUtils.ByteToU32(bytes);
					if (size < 8 || size > binary.length) {
						continue;
					}
					stream.reset();
					diveBinary = new byte[(int) size];
					stream.read(diveBinary);

					DiveDC dive = new DiveDC();
					dive.setDcData(diveBinary);
					diveList.add(dive);

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return diveList;
	}

	// checks for the dive start marker A5 A5 5A 5A
	private boolean next(byte[] bytes) {
		if (bytes.length < 4) {
			return false;
		}

		return bytes[0] == (byte) 0xA5 && bytes[1] == (byte) 0xA5 && bytes[2] == (byte) 0x5A && bytes[3] == (byte) 0x5A;

	}
}
