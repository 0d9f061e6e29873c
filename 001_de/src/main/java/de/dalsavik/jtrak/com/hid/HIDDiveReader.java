package de.dalsavik.jtrak.com.hid;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

final public class HIDDiveReader extends HIDService {

	private static Logger logger = Logger.getLogger(HIDDiveReader.class);

	private static final long BEEP_DELAY_MS = 600;

	private Vector<Byte> readData = new Vector<Byte>();
	boolean CRChecked = false;

	private long sumPayLoad = 0; // Anzahl geladener Bytes

	public long getSumPayLoad() {
		return sumPayLoad;
	}

	private static HIDDiveReader reader = null;

	private HIDDiveReader() {

	}

	public static synchronized HIDDiveReader getInstance() {
		if (reader == null)
			reader = new HIDDiveReader();
		return reader;
	}

	/**
	 * Tries to send a message to the hid device to read out all dives from it.
	 * TODO make it thread save. A lock is needed here
	 * 
	 * @return A number of dives or null if an exception occurs.
	 * @throws Exception
	 */
	public Vector<Dive> readDivesFromHIDDC() throws Exception {
		Vector<Dive> dives = null;
		return (Vector<Dive>) readFromDC(dives);
	}

	/**
	 * Reads out the dive memory.
	 * 
	 * @return The bytes read from the device.
	 */
	private Vector<Byte> readDive(long datasize, byte device_type) {

		Vector<Byte> data = new Vector<Byte>();
		byte[] buf = new byte[65];

		try {
			assert dev != null;
			dev.enableBlocking();

			// read RAW data

			int sum = 0;
			this.sumPayLoad = 0;
				long last_runtime_ms = System.currentTimeMillis();

				float step = 100f / (float) datasize;
				float progress = 0;
				sendMessage(Message.createMessage(4, new IrdaStatusMessage(device_type,0L, new Integer(-1))));

				while (sum < datasize) {
					dev.read(buf);
					// first byte of each report holds the payload length
					int lv_size = buf[0];
					sum += lv_size;
					this.sumPayLoad = sum;

					for (int i = 1; i <= lv_size; i++) {
						data.add(buf[i]);
						String hex_string = Integer.toHexString(ByteUtils
								.ByteToU8(buf[i]));
					}

					last_runtime_ms = System.currentTimeMillis();

					progress = (sum * step);
					sendMessage(Message.createMessage(
							5, new IrdaStatusMessage(new Integer((int)progress))));

				 }
			
		} catch (IOException e) {
			sendMessage(Message.createMessage(7,
					new IrdaStatusMessage(this.sumPayLoad)));
		}

		System.gc();
		return data;
	}

	/**
	 * Reads all dives from the connected device.
	 */
	@Override
	protected Vector<Dive> execute() {
		boolean lv_host = false;
		byte lv_device_type = 0x00;
		long lv_ID = 0x00;
		long lv_timecounter = 0x00;
		long lv_timeoffset = 0x00;
		byte lv_sw_version = 0x00;
		byte lv_galileo_type = 0x0F;
		byte[] lv_data_array = new byte[4];
		Vector<Byte> lv_inData = null;
		Vector<Dive> lv_res = null;

		try {

			logger.debug("Manufacturer:\t" + dev.getManufacturerString()
					+ "\n");
			logger.debug("Product:\t\t" + dev.getProductString() + "\n");
			logger.debug("Serial Number:\t" + dev.getSerialNumberString()
					+ "\n");

			/*
			 * Get the device type
			 */
			write((byte) 0x10, true);
			// Get the response from the device.
			lv_inData = read();
			lv_device_type = lv_inData.firstElement();
			lv_inData.removeAllElements();

			if (lv_device_type == 0x22) // SQ
				lv_host = (JTrakConstants.getOS() == 3); // Test ob Win oder Mac
			logger.debug("device type:\t" + lv_device_type);
			/*
			 * Check for CKey
			 */
			write((byte) 0x1b, lv_host);
			lv_inData = read();
			lv_data_array[0] = lv_inData.firstElement();
			lv_inData.removeAllElements();
			// Check if CKey is true
			boolean CKeyOk = (lv_data_array[0] == 0x01);
			logger.debug("CKeyOk: " + CKeyOk);

			/*
			 * Check for VKey, Key 1
			 */
			write(TCUtils.getFullCommandU32((byte) 0x1c, 10000L), lv_host);
			lv_inData = read();
			lv_data_array[0] = lv_inData.firstElement();
			lv_inData.removeAllElements();
			// Check if VKey is true
			boolean VKeyOk = (lv_data_array[0] == 0x01);
			logger.debug("VKeyOk: " + VKeyOk);
			/*
			 * if VKey failed, check for SOS Key
			 */
			boolean SosOk = false;
			if (!(CKeyOk & VKeyOk)) {
				write((byte) 0xF4, lv_host);
				lv_inData = read();
				lv_data_array[0] = lv_inData.firstElement();
				lv_inData.removeAllElements();
				// Check if SosKey is true
				SosOk = (lv_data_array[0] == 0x01);
			}
			logger.debug("SosOk: " + SosOk);
			if (CKeyOk & VKeyOk | SosOk) {

				/*
				 * Get the actual time (counter)
				 */
				logger.debug("GET_INTERN_TIME_COUNTER: write");
				write((byte) 0x1a, lv_host);
				logger.debug("GET_INTERN_TIME_COUNTER: read...");
				lv_inData = read();
				logger.debug("GET_INTERN_TIME_COUNTER: read succeed");
				lv_data_array[0] = lv_inData.firstElement();
				lv_data_array[1] = lv_inData.get(1);
				lv_data_array[2] = lv_inData.get(2);
				lv_data_array[3] = lv_inData.get(3);
				lv_inData.removeAllElements();
				lv_timecounter = ByteUtils.ByteToU32(lv_data_array);
				lv_timeoffset = TCUtils
						.getTimeToImmersion(System.currentTimeMillis())
						- lv_timecounter;
				logger.debug("read time counter: " + lv_timecounter);
				/*
				 * Get the number of the Divecomputer
				 */
				write((byte) 0x14, lv_host);
				lv_inData = read();
				lv_data_array[0] = lv_inData.firstElement();
				lv_data_array[1] = lv_inData.get(1);
				lv_data_array[2] = lv_inData.get(2);
				lv_data_array[3] = lv_inData.get(3);
				lv_inData.removeAllElements();
				lv_ID = ByteUtils.ByteToU32(lv_data_array);
				logger.debug("id number:\t" + lv_ID);
				/*
				 * Get the software version (literal)
				 */
				write((byte) 0x13, lv_host);
				lv_inData = read();
				lv_sw_version = lv_inData.firstElement();
				lv_inData.removeAllElements();
				logger.debug("device type:\t" + lv_sw_version);
				if (lv_sw_version >= 0x14) // Galileo Ab V2.00
				{
					/*
					 * Galileo type
					 */
					write(TCUtils.GET_GALILEO_TYPE, lv_host);
					lv_inData = read();
					lv_galileo_type = lv_inData.firstElement();
					lv_inData.removeAllElements();
				}
				/*
				 * Get the fulldatasize of the stored dives
				 * 
				 * The payload of the data is datsize. The full size of the
				 * datastorage is in datasize + 4 bytes. (datasize DWORD)
				 */
				long lv_time = getTimeFirstRequiredDive();
				write(TCUtils.getFullCommand((byte) 0xc6, lv_time, 10000L),
						lv_host);
				lv_inData = read();
				lv_data_array[0] = lv_inData.firstElement();
				lv_data_array[1] = lv_inData.get(1);
				lv_data_array[2] = lv_inData.get(2);
				lv_data_array[3] = lv_inData.get(3);
				lv_inData.removeAllElements();
				long lv_datasize = ByteUtils.ByteToU32(lv_data_array);
				logger.debug("datasize " + lv_datasize);
				lv_datasize += 4;
				logger.debug("data to load: " + lv_datasize);
				/*
				 * Load the whole store data in TDC divemode
				 */
				write(TCUtils.getFullCommand((byte) 0xc4, lv_time, 10000L),
						lv_host);
				lv_inData = readDive(lv_datasize, lv_device_type);

				if (lv_inData.size() >= lv_datasize) {
					logger.debug("All data IN :-)");
					float step = 100f / (float) lv_datasize;
					float progress = 0;
					byte[] lv_data = new byte[(int) lv_datasize];
					for (int i = 0; i < lv_datasize || !lv_inData.iterator().hasNext(); i++) {
						lv_data[i] = lv_inData.get(i);
						String hex_string = Integer.toHexString(ByteUtils
								.ByteToU8(lv_data[i]));
					}

					DiveParser parser = new DiveParser(lv_data);
					lv_res = parser.parseDives(lv_device_type, lv_ID,
							lv_timeoffset);

					if (lv_res == null) {
						lv_res = new Vector<Dive>();
					}

					// check G2 firmware version  
					if(lv_device_type == 50){
						if (isG2Firmware1v0Installed())
							checkAndResolvePossibleFlashIssue1v0();

						// Check, ob Update auf neueste Firmware angezeigt werden muss
						if (!isLatestG2FirmwareInstalled())
							notifyNewG2FirmwareAvailable();
					}
						
					sendMessage(Message.createMessage(
							6, new IrdaStatusMessage(lv_res)));
					return lv_res;
				} else {
					logger.debug("NOT all data :-(");
					sendMessage(Message.createMessage(
							7, new IrdaStatusMessage(this.sumPayLoad)));
					lv_res = null;
				}
			} else {
				sendMessage(Message.createMessage(
						8, new IrdaStatusMessage(new Integer(-1))));
				lv_res = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(Message.createMessage(
					7, new IrdaStatusMessage(this.sumPayLoad)));
		}
		return lv_res;
	}

	private class DiveParser extends ByteArrayInputStream {
		public DiveParser(byte[] buf) {
			super(buf);
		}

		public Vector<Dive> parseDives(byte device, long deviceId,
				long timeOffset) {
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
						logger.debug("HID IN-frame size :" + size);
						if (size < 8 || size > available()) {
							// frame size does not fit the remaining data
							this.skip(1);
							continue;
						}
						diveBinary = new byte[(int) size];

						for (int i = 0; i < (int) size; i++) {
							diveBinary[i] = (byte) this.read();
						}
						Dive rdDive = DiveFactory.createDive(device, deviceId,
								diveBinary);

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
			return ((buf[pos] == (byte) 0xA5) && (buf[pos + 1] == (byte) 0xA5)
					&& (buf[pos + 2] == (byte) 0x5A) && (buf[pos + 3] == (byte) 0x5A));
		}
	}

	/**
	 * @return The timestamp of the last loaded dive from the TC
	 */
	public long getTimeFirstRequiredDive() {
		return timeFirstRequiredDive;
	}

	/**
	 * Method to set the timestamp of the TC which should be the starting
	 * timestamp for getting all the dives from the last loaded dives.
	 * 
	 * @param timeOfLastDive
	 *            , the start timestamp
	 */
	public void setTimeFirstRequiredDive(long timeOfLastDive) {
		this.timeFirstRequiredDive = timeOfLastDive;
	}

	private long timeFirstRequiredDive = 0;

	@Override
	protected Object execute(GalileoSettings inSet) throws IOException {
		return null;
	}

	@Override
	protected Object execute(File inFile) throws IOException {
		return null;
	}

}
