/*
 * Stand-in for com.apple.dnssd.TXTRecord of the DNS-SD (Bonjour) Java API, which no package
 * registry serves. Only the members the project calls; see DNSSD.
 */
package com.apple.dnssd;

/**
 * The raw TXT data of a resolved service.
 */
public class TXTRecord {

	private final byte[] data;

	public TXTRecord(byte[] data) {
		this.data = data;
	}
}
