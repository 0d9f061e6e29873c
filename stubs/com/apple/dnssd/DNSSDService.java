/*
 * Stand-in for com.apple.dnssd.DNSSDService of the DNS-SD (Bonjour) Java API, which no package
 * registry serves. Only the members the project calls; see DNSSD.
 */
package com.apple.dnssd;

/**
 * Handle of a running browse or resolve.
 */
public interface DNSSDService {

	/** Ends the operation; no more callbacks arrive for it. */
	public void stop();
}
