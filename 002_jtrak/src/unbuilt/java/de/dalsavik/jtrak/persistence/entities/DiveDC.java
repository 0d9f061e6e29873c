/*
 * Extends Dive with a device code byte, a numeric device ID and a raw byte array, each with a
 * plain getter and setter. The array is stored and returned by reference.
 */
package de.dalsavik.jtrak.persistence.entities;

public class DiveDC extends Dive {
  private byte device;
  private long deviceID;
  private byte[] dcData;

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
    return dcData;
  }

  public void setDcData(byte[] dcData) {
    this.dcData = dcData;
  }

}
