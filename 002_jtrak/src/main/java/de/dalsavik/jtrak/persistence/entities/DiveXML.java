/*
 * Adds one byte-array field to Dive, stored and returned by reference without copying.
 */
package de.dalsavik.jtrak.persistence.entities;

public class DiveXML extends Dive {

  private byte[] xmlBinary;

  public byte[] getXmlBinary() {
    return xmlBinary;
  }

  public void setXmlBinary(byte[] abBinary) {
    this.xmlBinary = abBinary;
  }

}
