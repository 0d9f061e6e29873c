package de.dalsavik.jtrak.com.ble.lib;

public interface BLEServiceValueListener {

	/**
	 * Receives the value from server.
	 * 
	 * @param requester
	 *            Reference to the requester.
	 * @param value
	 *            Received value.
	 */
	public void receivedValue(BLEServiceInstance requester, byte[] value);

	/**
	 * Receives the requested interval.
	 * 
	 * @param requester
	 *            Reference to the requester.
	 * @param interval
	 *            Interval in ms.
	 */
	public void receivedInterval(BLEServiceInstance requester, int interval);
}
