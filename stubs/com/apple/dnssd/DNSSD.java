/*
 * Stand-in for com.apple.dnssd.DNSSD of the DNS-SD (Bonjour) Java API, which no package registry
 * serves. Only the members the project calls (browse, resolve, constructFullName); the work is
 * handed on to the multicast DNS package javax.jmdns (org.jmdns:jmdns).
 */
package com.apple.dnssd;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Browses for and resolves services such as "_name._tcp" in the "local." domain.
 */
public abstract class DNSSD {

	private static final String LOCAL_DOMAIN = "local.";

	private static JmDNS jmdns = null;

	/**
	 * Starts looking for services of the given type; the listener hears of each one found or lost
	 * until the returned handle is stopped.
	 */
	public static DNSSDService browse(final String regType, final BrowseListener listener) throws DNSSDException {
		final String type = jmdnsType(regType, LOCAL_DOMAIN);
		final Handle handle = new Handle(type);
		handle.listener = new ServiceListener() {
			public void serviceAdded(ServiceEvent event) {
				listener.serviceFound(handle, 0, 0, event.getName(), regType, LOCAL_DOMAIN);
			}

			public void serviceRemoved(ServiceEvent event) {
				listener.serviceLost(handle, 0, 0, event.getName(), regType, LOCAL_DOMAIN);
			}

			public void serviceResolved(ServiceEvent event) {
			}
		};
		instance().addServiceListener(type, handle.listener);
		return handle;
	}

	/**
	 * Looks up host and port of one service; the listener hears of it when the answer arrives.
	 * The host is handed on as its address, so it can be connected to without a multicast-aware
	 * name lookup.
	 */
	public static DNSSDService resolve(int flags, int ifIndex, final String serviceName, final String regType,
			final String domain, final ResolveListener listener) throws DNSSDException {
		final String type = jmdnsType(regType, domain);
		final String fullName = constructFullName(serviceName, regType, domain);
		final Handle handle = new Handle(type);
		handle.listener = new ServiceListener() {
			public void serviceAdded(ServiceEvent event) {
			}

			public void serviceRemoved(ServiceEvent event) {
			}

			public void serviceResolved(ServiceEvent event) {
				ServiceInfo info = event.getInfo();
				if (!serviceName.equals(event.getName()) || info == null) {
					return;
				}
				String[] addresses = info.getHostAddresses();
				String host = addresses.length > 0 ? addresses[0] : info.getServer();
				listener.serviceResolved(handle, 0, 0, fullName, host, info.getPort(),
						new TXTRecord(info.getTextBytes()));
			}
		};
		JmDNS dns = instance();
		dns.addServiceListener(type, handle.listener);
		dns.requestServiceInfo(type, serviceName);
		return handle;
	}

	/**
	 * Joins name, type and domain to the full name of a service, with dots and backslashes in the
	 * name escaped.
	 */
	public static String constructFullName(String serviceName, String regType, String domain) throws DNSSDException {
		if (serviceName == null || regType == null || domain == null) {
			throw new DNSSDException("service name, type and domain are needed", null);
		}
		StringBuilder sb = new StringBuilder();
		for (char c : serviceName.toCharArray()) {
			if (c == '.' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('.').append(jmdnsType(regType, domain)).toString();
	}

	private static String jmdnsType(String regType, String domain) {
		String type = regType.endsWith(".") ? regType : regType + ".";
		String dom = domain == null || domain.length() == 0 ? LOCAL_DOMAIN : domain;
		return type + (dom.endsWith(".") ? dom : dom + ".");
	}

	private static synchronized JmDNS instance() throws DNSSDException {
		if (jmdns == null) {
			try {
				jmdns = JmDNS.create();
			} catch (IOException e) {
				throw new DNSSDException("multicast DNS could not be started", e);
			}
		}
		return jmdns;
	}

	private static class Handle implements DNSSDService {
		private final String type;

		private ServiceListener listener;

		Handle(String type) {
			this.type = type;
		}

		public void stop() {
			// A handle exists only once browse or resolve has created the instance.
			jmdns.removeServiceListener(type, listener);
		}
	}
}
