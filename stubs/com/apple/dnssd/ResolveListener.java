/*
 * Stand-in for com.apple.dnssd.ResolveListener of the DNS-SD (Bonjour) Java API, which no package
 * registry serves. Only the members the project calls; see DNSSD.
 */
package com.apple.dnssd;

/**
 * Told the host and port of a resolved service.
 */
public interface ResolveListener {

	public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName,
			int port, TXTRecord txtRecord);
}
