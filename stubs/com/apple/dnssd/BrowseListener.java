/*
 * Stand-in for com.apple.dnssd.BrowseListener of the DNS-SD (Bonjour) Java API, which no package
 * registry serves. Only the members the project calls; see DNSSD.
 */
package com.apple.dnssd;

/**
 * Told about services of the browsed type that appear and disappear.
 */
public interface BrowseListener {

	public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType,
			String domain);

	public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType,
			String domain);
}
