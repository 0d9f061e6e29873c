/*
 * Holds five alarm flags as public byte fields that callers read and set directly, each starting
 * at zero.
 */
package de.dalsavik.jtrak.model;

public class Alarms {

	/**
	 * Alarm flags:
	 * CNS75
	 * NoStop2min
	 * EnterDeco
	 * EnterLevel
	 * L0NoStop2min
	 */
	
	public byte CNS75 = 0;
	
	public byte NoStop2min = 0;
	
	public byte EnterDeco = 0;
	
	public byte EnterLevel = 0;
	
	public byte L0NoStop2min = 0;
	
	
	/**
	 * No-argument constructor; every flag keeps its zero initializer.
	 */
	public Alarms() { }
	
	public Alarms(byte length, byte pressure, byte temperature, byte volume, byte weight, byte download, short serialport) {
		
		CNS75 = CNS75;
		NoStop2min = NoStop2min;
		EnterDeco = EnterDeco;
		EnterLevel = EnterLevel;
		L0NoStop2min = L0NoStop2min;
		
	}
	
	
}
