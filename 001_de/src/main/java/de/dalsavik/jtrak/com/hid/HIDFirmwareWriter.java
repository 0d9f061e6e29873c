/*
 * Uploads a firmware file to a dive computer over HID. HIDService.writeToDC(File) finds and opens
 * the device, then calls execute(File), which asks for the device type and, once the device
 * answers, reads the whole file into memory. The file is sent in order: a header-size command, a
 * 40-byte header in two packets, the zero-terminated file name, and then the remaining bytes in
 * 28-byte packets. Progress goes to observers through sendMessage as numbered status messages. One
 * shared instance is used through getInstance.
 */
package de.dalsavik.jtrak.com.hid;

import de.dalsavik.jtrak.base.datatypes.DTU32;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class HIDFirmwareWriter extends HIDService {
	private static Logger logger = Logger.getLogger(HIDFirmwareWriter.class);

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static HIDFirmwareWriter writer = null;

	/**
	 * Return the single instance of this class
	 * 
	 * @return the reader class
	 */
	public static HIDFirmwareWriter getInstance() {
		if (writer == null) {
			writer = new HIDFirmwareWriter();

		}
		return writer;
	}

	/**
	 * Update the firmware on the DC.
	 * 
	 * @param file the firmware for the DC
	 */
	public void writeFileHid(File file) {
		try {
			// Any exception from the device session or the upload is printed here and not passed
			// on to the caller.
			writeToDC(file);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * {@inheritDoc}
	 * @see de.dalsavik.jtrak.com.hid.HIDService#execute(java.io.File)
	 */
	@Override
	protected Object execute(File file) throws IOException {

		final int nbrOfPackets = 1;
		byte lv_device_type = 0;
		long lv_ID = 0;

		Vector<Byte> lv_inData = null;

		float step = 100.f / nbrOfPackets;
		float progress = 0.f;

		// Command 0x10 requests the device type, and the first reply byte is taken as the type. An
		// empty reply skips the whole upload, and null is returned.
		write((byte) 0x10, false); // Get device type
		lv_inData = read();
		if (lv_inData.size() > 0) {
			lv_device_type = lv_inData.firstElement().byteValue();
			logger.debug("device type:\t" + lv_device_type);

			lv_device_type = lv_inData.firstElement().byteValue();

			lv_inData.removeAllElements();

			sendMessage(Message.createMessage(4, new IrdaStatusMessage(lv_device_type, lv_ID, new Integer(-1))));

			String firmwareName = file.getName();

			// A failure while reading or sending the file is logged and rethrown, so the final
			// messages 5 (100) and 2 are not sent.
			try {
				byte[] firmwareFile = read(file);

				writeFirmwareFile(firmwareFile, firmwareName);
			}
			catch (Exception e) {
				logger.debug("Exception occurred trying to read '%s'." + firmwareName);
				e.printStackTrace();
				throw new IOException(e);
			}
			// Message 5 with 100 marks the upload as complete, and message 2 follows it.
			sendMessage(Message.createMessage(5, new IrdaStatusMessage(Integer.valueOf(100))));
			sendMessage(Message.createMessage(2, new IrdaStatusMessage(null)));
		}
		return null;
	}

	/** 
	 * {@inheritDoc}
	 * @see de.dalsavik.jtrak.com.hid.HIDService#execute()
	 */
	@Override
	protected Object execute() throws IOException {
		// This writer has no work without a file, so a call through readFromDC yields null.
		return null;
	}

	/** 
	 * {@inheritDoc}
	 * @see de.dalsavik.jtrak.com.hid.HIDService#execute(de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings)
	 */
	@Override
	protected Object execute(GalileoSettings settings) throws IOException {
		// Settings are not handled here, so writeToDC(GalileoSettings) returns null for this
		// writer.
		return null;
	}

	/**
	 * The header is the first 32 bytes of the file, then four bytes of the whole file length, then
	 * four bytes of the terminated name length, 40 bytes in all. That total is announced first
	 * through writeHeaderSize. The file must be at least 40 bytes long, because the payload list
	 * capacity is length minus 40 and a negative capacity throws.
	 */
	private void writeFirmwareFile(byte[] firmwareFile, String fileName) {
		// *** start of header
		final int headerSize = 40;
		byte[] headerSizeBytes = new byte[4];
		final int HEADER_SIZE = 40;
		DTU32 headerTotalSize = new DTU32(HEADER_SIZE);
		for (int i = 0; i < 4; i++) {
			headerSizeBytes[i] = headerTotalSize.getByte(i);
		}

		// now write to the controller
		writeHeaderSize(headerSizeBytes);
		// *** end of header

		List<Byte> header = new ArrayList<Byte>(headerSize);

		for (int i = 0; i < 32; i++) {
			header.add(firmwareFile[i]);
		}

		// write length of the firmware to header
		DTU32 firmwareSize = new DTU32(firmwareFile.length);
		for (int i = 0; i < 4; i++) {
			header.add(firmwareSize.getByte(i));
		}

		// write length of the filename to the header
		byte[] filename = fileName.getBytes(Charset.forName("UTF-8"));
		// The name gets one trailing zero byte. For example, "fw.bin" is 6 UTF-8 bytes, so 7 bytes
		// are written and 7 is the size placed in the header.
		byte[] filenameTerminated = new byte[filename.length + 1];
		filenameTerminated[filename.length] = 0;
		System.arraycopy(filename, 0, filenameTerminated, 0, filename.length);
		DTU32 filenameSize = new DTU32(filenameTerminated.length);
		for (int i = 0; i < 4; i++) {
			header.add(filenameSize.getByte(i));
			logger.debug("filenameSize " + filenameSize.getByte(i));
		}

		writeHeader(header);

		sendMessage(Message.createMessage(5, new IrdaStatusMessage(Integer.valueOf(25))));

		writeFileName(filenameTerminated);

		sendMessage(Message.createMessage(5, new IrdaStatusMessage(Integer.valueOf(25))));

		int payloadSize = firmwareFile.length - headerSize;
		List<Byte> payload = new ArrayList<Byte>(payloadSize);

		// The payload starts right after the 32 copied header bytes. A 1000-byte file gives 968
		// payload bytes.
		for (int i = 32; i < firmwareFile.length; i++) {
			payload.add(firmwareFile[i]);
		}
		logger.debug("writeFirmware -> " + payload.size());

		writePayload(payload);

		sendMessage(Message.createMessage(5, new IrdaStatusMessage(Integer.valueOf(90))));
	}

	private void writeFileName(byte[] filenameBytes) {
		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0x03, filenameBytes), false);
	}

	private void writeHeaderSize(byte[] headerSizeBytes) {
		write(TCUtils.getFull3BytesCommandHeaderSize(TCUtils.WRITE_FILE, (byte) 0, headerSizeBytes), false);
	}

	/**
	 * Writes the header in two packets to the DC.
	 * 
	 * @param fileHeader
	 */
	private void writeHeader(List<Byte> fileHeader) {
		// first 28 header bytes
		final int sizeOfData = 28;
		// The first packet takes bytes 0 to 27 of the header. The second takes the rest, which is
		// 12 bytes for the 40-byte header built above.
		byte[] header1st = new byte[sizeOfData];
		for (int i = 0; i < sizeOfData; i++) {
			header1st[i] = fileHeader.get(i);
		}
		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0, header1st), false);

		// remaining header bytes
		byte[] header2nd = new byte[fileHeader.size() - sizeOfData];
		for (int i = 28; i < fileHeader.size(); i++) {
			header2nd[i - 28] = fileHeader.get(i);
		}
		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0, header2nd), false);
	}

	/**
	 * Writes the payload in packets of 28 bytes to the DC.
	 * 
	 * @param file
	 */
	private void writePayload(List<Byte> file) {
		final int sizeOfData = 28;
		// Full 28-byte packets are sent with flag 0x01, and the remainder is sent last with flag
		// 0x02. For example, 968 bytes gives 34 full packets (952 bytes) and then a 16-byte final
		// packet. When the size is an exact multiple of 28, the final packet is empty but is still
		// sent.
		final int numberOfPackets = file.size() / sizeOfData;

		byte[] packet = new byte[sizeOfData];
		for (int i = 0; i < numberOfPackets; i++) {
			int bufferIndex = 0;
			for (int j = 0; j < sizeOfData; j++) {
				bufferIndex = j + (i * sizeOfData);
				packet[j] = file.get(bufferIndex);
			}
			write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0x01, packet), false);
			logger.debug("writeFilePaket -> " + packet.length);

			// The same progress value, 75, is sent after every full packet.
			sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(75))));
		}
		// last Packet
		final int remainderPacket = file.size() % sizeOfData;
		packet = new byte[remainderPacket];

		for (int i = 0; i < remainderPacket; i++) {
			packet[i] = file.get(file.size() - remainderPacket + i);
		}

		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0x02, packet), false);
		logger.debug("writeFilePaket -> " + packet.length);
	}

	/**
	 * Collects a 16-byte header in this order: four fixed marker bytes, the first four bytes
	 * ByteUtils.toByteArray gives for the checksum, the name length in characters, and the data
	 * length. The list is only logged.
	 */
	private void writePictureFile(byte[] payloadData, String fileName, long checkSum) {
		logger.debug("data size -> " + payloadData.length);
		List<Byte> headerData = new ArrayList<Byte>(32);
		byte[] headerID = { 0x5A, (byte) 0xA5, (byte) 0xA5, 0x04 };

		DTU32 headerLenFile = new DTU32(payloadData.length);
		DTU32 headerLenFileName = new DTU32(fileName.length());

		for (int i = 0; i < 4; i++) {
			headerData.add(headerID[i]);
		}

		byte[] headerCheckSum = ByteUtils.toByteArray(checkSum);
		for (int i = 0; i < 4; i++) {
			headerData.add(headerCheckSum[i]);
		}

		for (int i = 0; i < 4; i++) {
			headerData.add(headerLenFileName.getByte(i));
		}

		for (int i = 0; i < 4; i++) {
			headerData.add(headerLenFile.getByte(i));
		}

		logger.debug("headerData -> " + headerData.size());

	}

	private long getCheckSum(byte[] file) {
		long checkSum = 0;
		long dummy = 0;
		int j = 0;

		checkSum = (file[j]);
		while (j <= file.length) {
			j++;
			dummy = (file[j] <<= 8);
			checkSum += dummy;
		}
		return checkSum;
	}

	/**
	 * Returns a file in a readable byte array for writing to a divecomputer.
	 * 
	 * @param file the file the read
	 * @return the file as a byte array
	 * @throws IOException when there's a IOproblem reading the file
	 * @throws FileNotFoundException when there's no file to read from
	 */
	public byte[] read(File file) throws IOException, FileNotFoundException {
		// Copies the file into memory in chunks of up to 4096 bytes. If the file cannot be opened,
		// FileNotFoundException is thrown before anything is returned.
		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1)
				ous.write(buffer, 0, read);
		}
		finally {
			// Errors on close are ignored. Closing a ByteArrayOutputStream has no effect, so
			// toByteArray still returns the collected bytes afterwards.
			try {
				if (ous != null)
					ous.close();
			}
			catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			}
			catch (IOException e) {
			}
		}
		return ous.toByteArray();
	}

}
