/*
 * Manual exercise routines for IrPort. main only runs discover, which returns quietly when some
 * dongle is found and otherwise prints the "no device found" IOException. The read and write
 * routines and the frame byte constants are not reached from main.
 */
package de.dalsavik.irport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Test {
	static final byte XBOF = (byte)0xFF;    // Extra beginning-of-frame byte
	static final byte BOF  = (byte)0xC0;    // Beginning-of-frame byte
	static final byte EOF  = (byte)0xC1;    // End-of-frame byte
	static final byte CE   = (byte)0x7D;    // Control Escape Byte 0x7D
	static final byte XVAL = (byte)0x20;    // Escape transparency value

	static char[] digit = {'0', '1', '2', '3', '4', '5', '6', '7', 
	     '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	static String tmessage  = "Test message ";
	static String tmessage2 = "01234567890123145678901234567890123456789012345678901234567890123456789012345678901234567890123456789 ";

	public static void main(String[] args){
		try {
			discover();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	static void discover() throws IOException {
		new IrPort();
	}
	/**
	 * Reads one byte at a time forever and prints everything received so far after each byte. A -1
	 * from read is stored as byte 0xFF, since ByteArrayOutputStream keeps only the low 8 bits.
	 */
	static void byteReadTest() throws IOException {
		IrPort port = new IrPort();
		InputStream is = port.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (true) {
			int buff = is.read();
			bos.write(buff);
			System.out.println(new String(bos.toByteArray()));
		}
	}
	/**
	 * Performs 1000 reads of up to 5 bytes each, timing every read and printing the text gathered
	 * so far.
	 */
	static void arrayReadTest() throws IOException {
		IrPort port = new IrPort();
		InputStream is = port.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] array = new byte[5];
		for (int i=0 ; i<1000 ; i++) {
			long time = System.currentTimeMillis();
			int r=is.read(array);
			bos.write(array, 0, r);
			System.out.println(r + " bytes in " + (System.currentTimeMillis() - time) + " ms");
			System.out.println(new String(bos.toByteArray()));
		}
		System.out.println();
		System.out.println(new String(bos.toByteArray()));
	}
	
	/**
	 * Writes a zero byte, then writes the first byte of message 5000 times, each as a single-byte
	 * write.
	 */
	static void arrayWriteTest(String message) throws IOException {
		IrPort port = new IrPort();
		System.out.println("debug_1");
		OutputStream os = port.getOutputStream();
		System.out.println("debug_2");
		os.write(0);
		for (int i=0 ; i<5000 ; i++) {
			System.out.println("write start");
			os.write(message.getBytes()[0]);
			System.out.println("write ok");
		}
	}
	
	/**
	 * Renders the low len hex digits of num in lower case after a 0x prefix. For example,
	 * hex(0x1A, 2) shifts by 4 to get digit 1, then by 0 to get a, giving "0x1a".
	 */
	static String hex(int num, int len) {
		String val = "0x";
		for (int i=len-1 ; i >= 0 ; i--){
			val+=digit[(num >> i*4) &0x0f];
		}
		return val;
	}
}
