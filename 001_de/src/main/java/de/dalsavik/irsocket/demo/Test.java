/*
 * Demo class with byte encoding helpers. main only calls testSocketCreate.
 */
package de.dalsavik.irsocket.demo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Test {

	public static void main(String[] args) {
		
		testSocketCreate();
		
	}
	
	static void testSocketCreate() {
	}
	
	static void testInputStream() {
	}

	/**
	 * Turns each value's low 32 bits into 4 big-endian bytes by writing through ObjectOutputStream
	 * and reading the bytes back; for example, 258 gives 00 00 01 02. It returns an empty array on
	 * IOException.
	 */
	public static byte[] uint32ToByteArray(long[] uints) {
		
		byte[] res = new byte[uints.length * 4];
		
		try {
			ByteArrayOutputStream ba_os = new ByteArrayOutputStream();
			ObjectOutputStream o_os = new ObjectOutputStream(ba_os);
			for(int i=0;i<uints.length;i++)
				o_os.writeInt((int)uints[i]);
			o_os.flush();
			
			ObjectInputStream o_is = new ObjectInputStream(new ByteArrayInputStream(ba_os.toByteArray()));
			for(int i=0;i<res.length;i++)
				res[i] = o_is.readByte();
			o_is.close();
			o_os.close();
			ba_os.close();
			
		} catch (IOException e) {
			return new byte[0];
		}
		
		return res;
		
	}
	
	/**
	 * Same as the 32-bit helper but with 2 bytes per value; for example, 258 gives 01 02.
	 */
	public static byte[] uint16ToByteArray(int[] uints) {
		
		byte[] res = new byte[uints.length * 2];
		
		try {
			ByteArrayOutputStream ba_os = new ByteArrayOutputStream();
			ObjectOutputStream o_os = new ObjectOutputStream(ba_os);
			for(int i=0;i<uints.length;i++)
				o_os.writeShort((short)uints[i]);
			o_os.flush();
			
			ObjectInputStream o_is = new ObjectInputStream(new ByteArrayInputStream(ba_os.toByteArray()));
			for(int i=0;i<res.length;i++)
				res[i] = o_is.readByte();
			o_is.close();
			o_os.close();
			ba_os.close();
			
		} catch (IOException e) {
			return new byte[0];
		}
		
		return res;
		
	}
	
	/**
	 * Puts the command byte in front of the data; for example, command 5 with data {1,2} gives
	 * {5,1,2}.
	 */
	public static byte[] makeCommand(byte command, byte[] data) {
		byte[] send = new byte[data.length + 1];
		send[0] = command;
		for(int i = 0; i < data.length; i++)
			send[i+1] = data[i];
		return send;
	}
	
	
}
