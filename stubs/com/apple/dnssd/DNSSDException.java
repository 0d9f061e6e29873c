/*
 * Stand-in for com.apple.dnssd.DNSSDException of the DNS-SD (Bonjour) Java API, which no package
 * registry serves. Only the members the project calls; see DNSSD.
 */
package com.apple.dnssd;

/**
 * Thrown when a DNS-SD operation cannot be started.
 */
public class DNSSDException extends Exception {

	public DNSSDException(String message, Throwable cause) {
		super(message, cause);
	}
}
