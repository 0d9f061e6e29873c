/*
 * Singleton writer that uploads a file, in practice firmware, to the device over a BLE connection.
 * writeFileBle sets the connection and calls execute. execute asks for the device type and, only
 * for a positive type, reads the whole file and passes it to writeFirmware. writeFirmware sends a
 * 40-byte header, then the UTF-8 file name, then the rest of the file in 104-byte packets, with
 * short pauses between the first two steps. Each step goes through writeFile as a WRITE_FILE
 * command whose flag byte tells the device which part it carries, and status and progress messages
 * are sent through the inherited sendMessage.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.base.datatypes.DTU32;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.FileUtils;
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

import org.apache.log4j.Logger;

public class BleWin8FirmwareWriter extends BleWin8Service {

	private static Logger logger = Logger.getLogger(BleWin8FirmwareWriter.class);

	private static BleWin8FirmwareWriter writer = null;
	/**
	 * Lazily creates the shared writer on the first call; the connection set by writeFileBle stays
	 * on that instance.
	 */
	public static BleWin8FirmwareWriter getInstance() {
		if (writer == null) {
			writer = new BleWin8FirmwareWriter();
		}
		return(writer);
	}

	/**
	 * Does nothing for a null connection; any exception from execute is printed and not rethrown.
	 */
	public void writeFileBle(File file, BleWin8Connection conn) {
		if (conn != null) {
			this.setConn(conn);
			try{
				this.execute(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected Object execute(File file) throws IOException {

		int nbrOfPackets = 1;
		byte lv_device_type = 0x00;
		long lv_ID = 0;
		float step = 100f/nbrOfPackets;
		float progress = 0;

		// request device type
		write((byte) 16);

		lv_device_type = (byte) getValueU8();
		// The type is a signed byte, so zero and raw values of 0x80 and above skip the upload
		// without any message.
		if(lv_device_type > 0)
		{
			logger.debug("device type:\t"+lv_device_type);

			// The ID in this message is always 0, because the device ID is never requested.
			sendMessage(Message.createMessage(4, new IrdaStatusMessage(lv_device_type, lv_ID ,new Integer(-1))));

			String firmwareName = file.getName();
			// A read or write failure is logged and reported as status 7; the 100 percent and
			// completion messages below are then not sent.
			try {
				byte[] firmwareFile = read(file);
				writeFirmware(firmwareFile, firmwareName);
			} catch (Exception e) {
				logger.debug("Exception occurred trying to read '" + firmwareName + "'.");
				e.printStackTrace();
				sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
				return null;
			}

			//Send percentage to GUI
			sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(100))));

			// Sent only after the payload writes return without an exception.
			sendMessage(Message.createMessage(2, new IrdaStatusMessage(null)));
		}
		return null;
	}

	/**
	 * Needs at least 32 bytes, or the header copy fails. Those 32 bytes go into the header as they
	 * are and are left out of the payload.
	 */
	public void writeFirmware(byte[] firmwareBytes, String filename) {
		final short HEADER_SIZE_FIRMWARE = 32;
		final short HEADER_SIZE_FILENAME = 8;
		logger.debug("firmwareBytes "+firmwareBytes.length);

		byte[] headerBytes = new byte[HEADER_SIZE_FIRMWARE + HEADER_SIZE_FILENAME];
		for (int i = 0; i < HEADER_SIZE_FIRMWARE; i++) {
			headerBytes[ i ] = firmwareBytes[ i ];
		}
		// The converted name is used twice, for its length in the header and as the data of the
		// file-name command.
		byte[] filenameUtf8 = FileUtils.filenameSoftwareToUtf8ByteArray(filename);
		byte[] headerBytesFilename = FileUtils.createFileHeader(firmwareBytes, filenameUtf8.length);
		for (int i = 0; i < headerBytesFilename.length; i++) {
			headerBytes[ HEADER_SIZE_FIRMWARE + i ] = headerBytesFilename[ i ];
		}

		// The order is fixed: header (flag 0), then name (flag 3), then payload (flags 1 and 2),
		// with pauses of 400 ms and 250 ms in between. An interrupt during a pause is printed and
		// the upload continues.
		writeFileHeader( headerBytes );
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		writeFileName(filenameUtf8);

		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] payloadBytes = new byte[firmwareBytes.length - HEADER_SIZE_FIRMWARE];
		System.arraycopy(firmwareBytes, HEADER_SIZE_FIRMWARE, payloadBytes, 0, payloadBytes.length);

		logger.debug("writeFirmware -> "+payloadBytes.length);
		writeFilePayload( payloadBytes );
	}

	/**
	 * The size argument passed to write is always 0 here.
	 */
	private void writeFile(byte flag, byte[] data) {
		int size = 0;
		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, flag, data), size);
	}

	// flag 3: file name
	public void writeFileName( byte[] data ) {
		writeFile( (byte) 3, data);
	}

	// flag 0: file header
	public void writeFileHeader( byte[] data ) {
		writeFile( (byte) 0, data);
	}

	// flag 1: payload packet, flag 2: last packet
	public void writeFilePayload( byte[] payloadBytes ) {
		// Sends every full 104-byte chunk with flag 1, then the remainder with flag 2. For 250
		// bytes, that is two packets of 104 and a final one of 42. For 208 bytes, it is two
		// packets and an empty flag-2 packet.
		final int MTU_PAKET_SIZE_SMALL = 0x68;
		int numberOfPackets = payloadBytes.length / MTU_PAKET_SIZE_SMALL;

		byte[] packet = new byte[ MTU_PAKET_SIZE_SMALL ];
		int i;
		for (i = 0; i < numberOfPackets; i++) {
			int bufferIndex = 0;
			for (int j = 0; j < MTU_PAKET_SIZE_SMALL; j++) {
				bufferIndex = j + i * MTU_PAKET_SIZE_SMALL;
				packet[j] = payloadBytes[ bufferIndex ];
			}
			writeFile((byte) 1, packet);
			logger.debug("writeFilePaket -> "+packet.length);
			//Send percentage to GUI
			sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(75))));
		}

		// The last packet always goes out, even when it holds no bytes, so the device still gets a
		// flag-2 packet.
		int mod = payloadBytes.length % MTU_PAKET_SIZE_SMALL;
		packet = new byte[ mod ];
		for (i = 0; i < mod; i++) {
			packet[i] = payloadBytes[payloadBytes.length-mod + i];
		}

		writeFile((byte) 2, packet);
		logger.debug("writeFilePaket -> "+packet.length);
	}

	/**
	 * Builds a 40-entry header list from 32 file bytes, the file length and the length of the
	 * zero-terminated name. It sends a header-size command before that header, then sends the
	 * terminated name and the bytes from offset 32 on.
	 */
	private void writeFirmwareFile(byte[] firmwareFile, String fileName) {
		/*Write FILE HEADER*/
		int headerSize = 40;
		byte[] headerSizeBytes = new byte[4];

		/**
		 * set HEADER_SIZE to 0x28 -> 40 Bytes
		 */
		final int HEADER_SIZE = 0x28;
		DTU32 headerTotalSize = new DTU32(HEADER_SIZE);
		for (int i=0; i<4; i++){
			headerSizeBytes[i] = headerTotalSize.getByte(i);
		}
		writeHeaderSize(headerSizeBytes);

		List<Byte> header = new ArrayList<Byte>(headerSize);
		for (int i=0; i<32; i++){
			header.add(firmwareFile[i]);
		}

		DTU32 firmwareSize = new DTU32(firmwareFile.length);
		for (int i=0; i<4; i++){
			header.add(firmwareSize.getByte(i));
		}

		// The name is sent with a trailing zero byte, and its length field counts that byte.
		byte[] filename = fileName.getBytes(Charset.forName("UTF-8"));
		byte[] filenameTerminated = new byte[filename.length+1];
		// Add zero termination
		filenameTerminated[filename.length] = 0;
		System.arraycopy(filename, 0, filenameTerminated, 0, filename.length);

		DTU32 filenameSize = new DTU32(filenameTerminated.length);

		for (int i=0; i<4; i++){
			header.add(filenameSize.getByte(i));
			logger.debug("filenameSize "+filenameSize.getByte(i));
		}
		/*write the header*/
		writeHeader(header);
		sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(90))));

		/*Write FILENAME*/
		writeFileName( filenameTerminated );

		sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(25))));

		int payloadSize = firmwareFile.length - headerSize;
		List<Byte> payload = new ArrayList<Byte>(payloadSize);
		for (int i=32; i<firmwareFile.length; i++){
			payload.add(firmwareFile[i]);
		}

		logger.debug("writeFirmware -> "+payload.size());
		writePayload( payload );

		sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(25))));
	}

	private void writeFileName_(byte[] filenameBytes) {
		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 3, filenameBytes));
	}

	private void writeHeaderSize(byte[] headerSizeBytes) {
		write(TCUtils.getFull3BytesCommandHeaderSize(TCUtils.WRITE_FILE, (byte) 0, headerSizeBytes));
	}

	/**
	 * Sends the list in two flag-0 writes, the first 104 entries and then the rest.
	 */
	private void writeHeader(List<Byte> fileHeader) {

		byte[] header1st = new byte[104];
		for (int i = 0; i<104;i++){
			header1st[i] = fileHeader.get(i);
		}

		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0, header1st));

		byte[] header2nd = new byte[fileHeader.size()-104];
		for (int i = 104; i<fileHeader.size();i++){
			header2nd[i-104] = fileHeader.get(i);
		}

		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 0, header2nd));
	}

	/**
	 * Same chunking as writeFilePayload, but it reads from a List and builds each command in
	 * place.
	 */
	private void writePayload(List<Byte> file) {
		final int MTU_PAKET_SIZE_SMALL = 0x68;
		int numberOfPackets = file.size() / MTU_PAKET_SIZE_SMALL;

		byte[] packet = new byte[ MTU_PAKET_SIZE_SMALL ];
		int i;
		for (i = 0; i < numberOfPackets; i++) {
			int bufferIndex = 0;
			for (int j = 0; j < MTU_PAKET_SIZE_SMALL; j++) {
				bufferIndex = j + i * MTU_PAKET_SIZE_SMALL;
				packet[j] = file.get( bufferIndex );
			}
			write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 1, packet));
			logger.debug("writeFilePaket -> "+packet.length);
			//Send percentage to GUI
			sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer(75))));
		}

		int mod = file.size() % MTU_PAKET_SIZE_SMALL;
		packet = new byte[ mod ];
		for (i = 0; i < mod; i++) {
			packet[i] = file.get( file.size()-mod + i);
		}

		write(TCUtils.getFull2BytesCommandFlagData(TCUtils.WRITE_FILE, (byte) 2, packet));
		logger.debug("writeFilePaket -> "+packet.length);
	}

	/**
	 * Assembles a 16-entry header list of four 4-byte fields (marker bytes, checksum, name length,
	 * data length) and logs its size.
	 */
	private void writePictureFile(byte[] payloadData,  String fileName, long checkSum){
		logger.debug("data size -> "+payloadData.length);

		List<Byte> headerData = new ArrayList<Byte>(32);
		byte[] headerID = {0x5a, (byte) 0xa5, (byte) 0xa5, 0x04};
		
		DTU32 headerLenFile = new DTU32(payloadData.length);
		DTU32 headerLenFileName = new DTU32(fileName.length());

		for (int i=0; i<4; i++){
			headerData.add(headerID[i]);
		}

		// Only the first four bytes of the converted checksum array are taken.
		byte[] headerCheckSum = ByteUtils.toByteArray(checkSum);
		
		for (int i=0; i<4; i++){
			headerData.add(headerCheckSum[i]);
		}

		for (int i=0; i<4; i++){
			headerData.add(headerLenFileName.getByte(i));
		}

		for (int i=0; i<4; i++){
			headerData.add(headerLenFile.getByte(i));
		}


		logger.debug("headerData -> "+headerData.size());
	}
	
	private long getCheckSum(byte[] file){
		
		int j=0;
		
		long checkSum = file[j];
		while(j <= file.length){
			j++;
			long dummy = file[j] <<= 8;
			checkSum = checkSum + dummy;
		}
		return checkSum;
	}

	/**
	 * Reads the whole file in 4096-byte chunks. Both streams are closed in finally and any close
	 * errors are ignored. The toByteArray call after the close still works, because closing a
	 * ByteArrayOutputStream has no effect.
	 */
	public byte[] read(File file) throws IOException, FileNotFoundException {

		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}

		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}
		return ous.toByteArray();
	}
}
