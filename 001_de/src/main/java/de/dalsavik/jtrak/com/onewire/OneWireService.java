package de.dalsavik.jtrak.com.onewire;

import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;

import java.io.IOException;
import java.util.Observable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base for the 1Wire readers and writers. It frames commands, sends them over the connection, and
 * parses and checksums the replies. Progress and status go to observers as Message objects.
 */
public abstract class OneWireService extends Observable{

	private static Logger logger = Logger.getLogger(OneWireService.class);
	
	protected OneWireConnection connectionCradle = null;
	private byte[] readBuffer5 = new byte[5];
	Vector<Byte> inData = null;
	private int frameLength = 0;
	
	private int counter = 0;
	private final static int MAX_NACK = 4;	
	byte lv_byte = 0;
	byte lv_device_type = 0;
	byte[] lv_data_array = new byte[4];
	private long dataSize;
	/**
	 * Terminates the current connection, if there is one.
	 */
	public void cancelConnection() {

		if (connectionCradle != null) {
			logger.debug("connection.terminate()");
			connectionCradle.terminate();
		}
		
		
	}
	/**
	 * Notifies all observers with the given message.
	 * 
	 * @param pMessage
	 *            the message to pass to the observers
	 */
	protected void sendMessage(Message pMessage) {

		// Observable only notifies observers after setChanged(), so without this call the message
		// is silently dropped.
		setChanged();
		notifyObservers(pMessage);
		clearChanged();
	}

	private void readNext5BytesFromInput() throws IOException {

		readBuffer5[0] = (byte) connectionCradle.getIs().read();
		readBuffer5[1] = (byte) connectionCradle.getIs().read();
		readBuffer5[2] = (byte) connectionCradle.getIs().read();
		readBuffer5[3] = (byte) connectionCradle.getIs().read();
		readBuffer5[4] = (byte) connectionCradle.getIs().read();
		logger.debug("-read the next 5 bytes from inputstream");
	}
	/**
	 * Reads bytes[1..4] as an unsigned little-endian 32-bit value and ignores bytes[0], which is
	 * the reply header. Example: {0x11, 0x02, 0x01, 0x00, 0x00} gives 0x0102 = 258.
	 */
	public static long Byte1_4ToU32(byte[] bytes) {
	
	  // Masking with 0xFF undoes sign extension, so a byte of 0x80 or above does not turn the
	  // result negative.
	  long z1 = bytes[4]; z1 &= 0x00000000000000FFL;
	  long z2 = bytes[3]; z2 &= 0x00000000000000FFL;
	  long z3 = bytes[2]; z3 &= 0x00000000000000FFL; 
	  long z4 = bytes[1]; z4 &= 0x00000000000000FFL;
	
	  long res=z1;
	  res<<=8;
	  res|=z2; 
	  res<<=8;
	  res|=z3; 
	  res<<=8;
	  res|=z4;
	
	  return res;
	}
	private void filterEcho() throws IOException {
		// the echo on the serial line starts at position 6 (index=5) and has exactly the following length:
		connectionCradle.getIs().skip(frameLength-5);
		logger.debug("-filter echo!");
	}
	// the last element is the received checksum, which is compared to the XOR of all other elements
	private boolean checkCRC(Vector<Byte> data){
		byte[] res = new byte[data.size()];
		byte[] arr = new byte[data.size()];
		byte crc = data.get(data.size()-1);
		data.remove(data.size()-1);
		
		for(int i=0; i< data.size(); i++){
			arr[i] = data.get(i);
		}
		
		
		res[0]=(byte) (arr[0] ^ 0);
		
		for (int i = 1; i < data.size(); i++) {
			res[i]=(byte) (arr[i] ^ res[i-1]);
		}
		logger.debug("res: "+ByteUtils.byteToString(res[data.size()-1]));
		logger.debug("crc: "+ByteUtils.byteToString(crc));
		
		if (res[data.size()-1] == crc){
			logger.debug("true");
			return true;
		}
		logger.debug("false");
		return false;
	}
	/**
	 * Sends a byte sequence (frame) to the 1Wire bridge
	 * 
	 * @param msg
	 *            the byte sequence to send
	 */
	public void send(byte[] msg) {
		try {
			frameLength=msg.length;
			logger.debug("frameLength: "+frameLength);
			this.connectionCradle.os.write(msg);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("failed!", e);
		}

	}

	/**
	 * Frame size is 12 + command length. Only the low length byte is filled, so commands must be
	 * shorter than 256 bytes. Example: {0x10} gives a 13-byte frame with frame[7]=0x01 and CRC
	 * 0x01^0x10 = 0x11.
	 */
	public byte[] generateFrame(byte[] command) {
		/*
		 * Frame layout:
		 * Begin Session (7 bytes)
		 * Length (4 bytes) - Offset 7
		 * body
		 * CRC
		 */
		byte frame[] = new byte[12 + command.length];

		frame[0] = (byte) 0xFF; // Begin Session
		frame[1] = (byte) 0xFF; // Begin Session
		frame[2] = (byte) 0xFF; // Begin Session
		frame[3] = (byte) 0xA6; // Begin Session
		frame[4] = 0x59; // Begin Session
		frame[5] = (byte) 0xBD; // Begin Session
		frame[6] = (byte) 0xc2; // Begin Session
		
		frame[7] = (byte) (command.length + 0 & 0xFF); // LenghtByte1 = Length of command
		frame[8] = (byte) (0 & 0xFF); // LenghtByte2
		frame[9] = (byte) (0 & 0xFF); // LenghtByte3
		frame[10] = (byte) (0 & 0xFF); // LenghtByte4

		for (int i = 0; i < command.length; i++) {
			frame[11 + i] = command[i];
		}
		byte crc = makeCRC(frame, command.length);
		frame[(command.length) + 11] = crc;

		for (int i = 0; i < frame.length; i++) {
			logger.debug("OUT-frame["+i+"] :"+Integer.toHexString(ByteUtils.ByteToU8(frame[i])));
		}

		return frame;
	}

	/**
	 * XOR over the four length bytes and len command bytes; the begin-session bytes are not
	 * included.
	 */
	public byte makeCRC(byte[] frame, int len) {

		byte[] res = new byte[4 + len];

		res[0] = (byte) (frame[7] ^ 0);
		res[1] = (byte) (frame[8] ^ res[0]);
		res[2] = (byte) (frame[9] ^ res[1]);
		res[3] = (byte) (frame[10] ^ res[2]);

		for (int i = 0; i < len; i++) {
			res[4 + i] = (byte) (frame[11 + i] ^ res[3 + i]);
		}

		return res[3 + len];
	}

	/**
	 * Returns null when the header read took over 3 s or the read failed, otherwise the reply
	 * payload without its checksum. A NACK (0x66) or an unknown header yields an empty vector.
	 */
	public Vector<Byte> receive() {
		Vector<Byte> dataStore = new Vector<Byte>();
		Vector<Byte> crcData = new Vector<Byte>();
		try {
			long start = System.currentTimeMillis();
			// packet format description states that there are 4 bytes little endian for 'length of the data field'
            readNext5BytesFromInput();
            long end = System.currentTimeMillis();
            // The check runs after the blocking read has returned, so it cannot cut the read
            // short.
            if ((end-start) > 3000){
            	return null;
            }
            
            // Three 0xFF bytes mean the bridge echoed our own frame; the real reply follows it.
            if (readBuffer5[0] == (byte)0xFF && readBuffer5[1] == (byte)0xFF && readBuffer5[2] == (byte)0xFF){
            	filterEcho();
            	// real response follows now
            	readNext5BytesFromInput();
            	
            	if (readBuffer5[0] == 0x11) {
            		crcData.add(readBuffer5[1]);
            		crcData.add(readBuffer5[2]);
            		crcData.add(readBuffer5[3]);
            		crcData.add(readBuffer5[4]);
            		
            		dataSize = Byte1_4ToU32(readBuffer5);
					// TODO: we don't know yet what that - 1 means.
					
					if (dataSize > 0)
						dataSize -= 1;

					// This byte enters the checksum but is not part of the returned data.
					crcData.add((byte) connectionCradle.getIs().read());
					
					// Reads the rest of the declared body plus the trailing checksum byte, until the
					// read times out (-1).
					int lv_in;
					while (dataStore.size() <= dataSize && (lv_in = connectionCradle.getIs().read()) != -1) {
						dataStore.add((byte) lv_in);
					}
					for (int i = 0; i < dataStore.size(); i++) {
						crcData.add(dataStore.get(i));
					}
					
					// A failed checksum sends NACK 0x66 and receives again. Once counter reaches
					// MAX_NACK, the IOException below ends the read.
					if (!checkCRC(crcData)) {
						if (counter >= MAX_NACK){
							throw new IOException("Downloadfehler!");
						} else
							counter++;
						this.send(new byte[] { 0x66 });
						return this.receive();
					}
					logger.debug("new datastore size " + dataStore.size());
            	}
            	if (readBuffer5[0] == (byte)0x66) {
            		logger.debug("NACK");
            	}
            	
            } else { // header is not 0xFF 0xFF 0xFF
            	if (readBuffer5[0] == 0x11) {
            		crcData.add(readBuffer5[1]);
            		crcData.add(readBuffer5[2]);
            		crcData.add(readBuffer5[3]);
            		crcData.add(readBuffer5[4]);
            		
            		dataSize = Byte1_4ToU32(readBuffer5);
					// TODO: we don't know yet what that - 1 means.
					
					if (dataSize > 0)
						dataSize -= 1;

					crcData.add((byte) connectionCradle.getIs().read());
					
					int lv_in;
					while (dataStore.size() <= dataSize && (lv_in = connectionCradle.getIs().read()) != -1) {
						dataStore.add((byte) lv_in);
					}
					for (int i = 0; i < dataStore.size(); i++) {
						crcData.add(dataStore.get(i));
						
					}
					for (int i = 0; i < crcData.size(); i++) {
						logger.debug(ByteUtils.byteToString(crcData.get(i)));;
					}
					if (!checkCRC(crcData)) {
						if (counter >= 4){
							throw new IOException("Downloadfehler!");
						} else
							counter++;
						this.send(new byte[] { 0x66 });
						return this.receive();
					}
					logger.debug("new datastore size " + dataStore.size());
            	} else if (readBuffer5[0] == (byte)0x66) {
            		logger.debug("NACK");
            	}
            	
            }

			for (int i = 0; i < dataStore.size(); i++) {
				String lnachricht = Integer.toHexString(ByteUtils
						.ByteToU8(dataStore.get(i)));
				logger.debug("IN-frame[" + i + "] :" + lnachricht);
			}
			logger.debug("datastore.size :" + dataStore.size());
			
			// The last collected byte is the reply checksum.
			if (dataStore.size() > 0) {
				dataStore.remove(dataStore.size() - 1);
			}
		}

		catch (IOException e) {
			// Read errors end the read; the caller gets null, as for a timeout.
			logger.debug("Fehler: " + e);
			counter = 0;
			return null;
		}
		// Every return through here resets the retry count, including nested retries.
		counter = 0;
		return dataStore;
	}

	
}
