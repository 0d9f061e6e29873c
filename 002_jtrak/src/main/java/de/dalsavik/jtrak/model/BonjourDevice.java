package de.dalsavik.jtrak.model;

import com.apple.dnssd.DNSSDService;

/**
 * A device offering the synchronization service: found by a browse (service, name, full name) or
 * resolved (full name, host, port).
 */
public class BonjourDevice {

	private DNSSDService service;

	private String name;

	private String fqdn;

	private String host;

	private int port;

	public BonjourDevice(DNSSDService pvService, String pvName, String pvFQDN) {
		service = pvService;
		name = pvName;
		fqdn = pvFQDN;
	}

	public DNSSDService getService() {
		return service;
	}

	public String getName() {
		return name;
	}

	public String getFQDN() {
		return fqdn;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String pvHost) {
		host = pvHost;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int pvPort) {
		port = pvPort;
	}
}
