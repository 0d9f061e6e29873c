/*
 * Extends a dive with the computer it came from: a device code, a device id, a software version
 * and the raw bytes read from it. The byte accessors log the array length, or "null", at debug
 * level.
 */
package de.dalsavik.jtrak.persistence.entities;

import org.apache.log4j.Logger;

public class DiveDC extends Dive
	{

		//device: 0: DataModule 19: Galileo 22: Transition 93: Vision
		private byte device;
		private long deviceID;
		
		/**
		 * Kept by reference without a copy. Subclasses such as GalileoDive parse these bytes
		 * later, so replacing or editing the array changes what they read.
		 */
		private byte dcData[];
		private byte softwareVersion;
		private static Logger logger = Logger.getLogger(DiveDC.class);

		public byte getDevice() {
			return device;
		}

		public void setDevice(byte device) {
			this.device = device;
		}

		public long getDeviceID() {
			return deviceID;
		}

		public void setDeviceID(long deviceID) {
			this.deviceID = deviceID;
		}

		public byte[] getDcData() {
			logger.debug("dcData: " + (dcData == null ? "null" : String.valueOf(dcData.length)));
			return dcData;
		}

		public byte getSoftwareVersion() {
			return softwareVersion;
		}

		public void setSoftwareVersion(byte softwareVersion) {
			this.softwareVersion = softwareVersion;
		}

		public void setDcData(byte[] dcData) {
			logger.debug("dcData: " + (dcData == null ? "null" : String.valueOf(dcData.length)));
			this.dcData = dcData;
		}
}
