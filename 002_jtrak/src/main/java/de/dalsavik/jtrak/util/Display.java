/*
 * Static helpers that print debug output to standard out: fixed-width hex strings, byte, int and
 * float arrays, and a count shown as hours, minutes and seconds.
 */
package de.dalsavik.jtrak.util;

import java.text.NumberFormat;

public class Display {

	static char digit[] = {'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String hex(byte b) {
		return hex(b,2);
	}

	public static String hex(short s) {
		return hex(s,4);
	}

	public static String hex(int i) {
		return hex(i,8);
	}

	/**
	 * Emits len hex digits, starting with the most significant nibble, so sign bits from a widened
	 * negative byte or short are cut off. For example, hex((byte)-1) gives 0xff and hex(300) gives
	 * 0x0000012c.
	 */
	private static String hex(int num, int len){
		String val="0x";
		for(int i=len-1;i>=0;i--){
			val=val+digit[(num>>i*4)&0xf];
		}
		return val;
	}

	public static void displayHEX(String comment, byte[] data, int len) {
		System.out.println("buffer["+comment+"]: ");

		for(int i=0; i<len; i++)
			System.out.print(Display.hex(data[i])+" ");

		System.out.println("");
	}

	public static void displayImmersionTime(long pv_long){
		// Halves the input before taking it modulo one day of seconds, so the input is read as
		// half-second units. For example, 7322 becomes 3661 seconds and prints as 1:1:1, with no
		// zero padding.
		long lv_time = (pv_long/2l)%86400l;
		long sec = lv_time%60l;
		long min = (lv_time/60l)%60l;
		long std = lv_time/3600l;

		System.out.println(std+":"+min+":"+sec);
	}


	public static void displayIntArray(int[] pv){

		for(int i = 0; i<pv.length; i++){
			System.out.print(pv[i]+" ");
		}

		System.out.println();
	}

	/**
	 * Prints a float array.
	 * With this method all digits are displayed at the speicfied Decimal
	 * plase (FractionDigits) of the standard format
	 */

	public static void displayFloatArray(float data[]){
		NumberFormat format = NumberFormat.getInstance();

		for(int i=0; i<data.length; i++)
			System.out.print(format.format(data[i])+", ");
	}


	public static void displayByteArray(byte[] pv){
		for(int i=0; i<pv.length; i++)
			System.out.print(pv[i]+" ");
		System.out.println();
	}
}
