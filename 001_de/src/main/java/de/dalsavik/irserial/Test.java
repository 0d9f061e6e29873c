/*
 * Manual check of the native link: opens an IrSerial, then loops without end, reading into a
 * buffer, writing a counter byte and printing progress.
 */
package de.dalsavik.irserial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Test {
	static final byte XBOF = (byte) 0xFF, BOF = (byte) 0xC0, EOF = (byte) 0xC1,
			CE = (byte) 0x7D, XVAL = (byte) 0x20;
	static char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };
	static String tmessage = "Test message ";

	static String tmessage2 = "01234567890123145678901234567890123456789012345678901234567890123456789012345678901234567890123456789 ";

	public static void main(String[] args) {
		try {
			testRead();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("deprecation")
	public static void testRead() throws IOException {
		
		IrSerial lvSer = new IrSerial();
		lvSer.open();
		InputStream is = lvSer.getInputStream();
		OutputStream os = lvSer.getOutputStream();
		int i = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] test = new byte[64];
		while (true) {
			i++;
			 // Prints the count returned by read, cast to a single byte and decoded as a
			 // character, rather than the bytes read.
			 System.out.println(new String(new byte[] {(byte) is.read(test)}));
			// write(int) sends only the low eight bits, so the counter wraps after 255.
			os.write(i);
			System.out.println("OK");
			System.out.println(new String(bos.toByteArray()));
			System.out.println(i);
		}

	}
	/**
	 * Formats the low len hex digits of num, most significant first: hex(0x1C0, 2) gives "0xc0".
	 */
	static String hex(int num, int len)
	{
		String val = "0x";
		for (int i = len - 1; i >= 0; i--)
		{
			val = val + digit[(int) ((num >> (i * 4)) & 0xf)];
		}
		return (val);
	}
	
}
