/*
 * Wraps a raw LAP frame byte array and reads or sets its header bits in place: byte 0 holds the
 * address shifted left one bit, with the low bit as the command/response flag, and byte 1 holds
 * the control field. newFrame looks at the low bits of the control byte and picks a subclass:
 * unnumbered frames by their code with the P/F bit (0x10) masked out, then supervisory, then
 * information, falling back to a plain LapFrame. Every accessor works on the one shared array, so
 * callers holding it through getFrame see each change.
 */
package nl.dalvelor.IR;

// Lapframe Class
class LapFrame {
  byte[] frame;

  public static final byte 
    SNRMc=(byte)0x83,
    DISCc=0x43,
    XIDc=0x2f,
    UIDc=0x03;

  public static final byte
    RNRMr=(byte)0x83,
    UAr=0x63,
    FRMRr=(byte)0x87,
    DMr=0x0f,
    RDr=0x43,
    UIr=0x03,
    XIDr=(byte)0xaf,
    TEST=(byte)0xe3;
    
  public static final byte
    RR=0x00,
    RNR=0x01,
    REJ=0x02,
    SREJ=0x03;
    

  public LapFrame(byte iframe[]) {
    frame=iframe;
  }

  public LapFrame(int size) {
    frame = new byte[size];
  }
  
  public static LapFrame newFrame(byte iframe[]) {
    // Low two bits 11 mark an unnumbered frame, and masking with 0xef drops the P/F bit so polled
    // and unpolled forms both match; for example 0x93 & 0xef = 0x83 gives a LapSnrmFrame. An
    // unnumbered code not listed here fails both tests below and ends as a plain LapFrame.
    if ((iframe[1] & 0x03)==0x03) {
      if ((iframe[1] & 0xef)==(SNRMc & 0xef))
	return new LapSnrmFrame(iframe);
      if ((iframe[1] & 0xef)==(XIDr & 0xef))
	return new LapXIDFrame(iframe);
      if ((iframe[1] & 0xef)==(XIDc & 0xef))
	return new LapXIDFrame(iframe);
      if ((iframe[1] & 0xef)==(UAr & 0xef))
	return new LapUaFrame(iframe);
    }
    // Low bits 01 mean supervisory, and any even control byte is information; reading byte 1 needs
    // an array of at least two bytes.
    if ((iframe[1] & 0x03)==0x01)
      return new LapSFrame(iframe);
    if ((iframe[1] & 0x01)==0x00)
      return new LapIFrame(iframe);

    return new LapFrame(iframe);
  }

  public static LapFrame newFrame(Frame iframe) {
    // Copies only the first length bytes of the Frame's buffer, so the new LapFrame has its own
    // array and later reuse of that buffer does not change it.
    int len=iframe.length;
    byte tmp[]= new byte[len];

    System.arraycopy(iframe.data,0,tmp,0,len);
    return newFrame(tmp);
  }


  public boolean isUnnumbered() {
    return ((frame[1]&0x03)==0x03);
  }

  public boolean isSupervisory() {
    return ((frame[1]&0x03)==0x01);
  }

  public boolean isInformation() {
    return ((frame[1]&0x01)==0x00);
  }

  /**
   * The low bit of byte 0 is set for a command and clear for a response; setControl and
   * setResponse change only that bit and keep the address bits.
   */
  public boolean isControl() {
    return ((frame[0]&0x01)==0x01);
  }

  public boolean isResponse() {
    return ((frame[0]&0x01)==0x00);
  }

  public void setControl() {
    frame[0]|=1;
  }

  public void setResponse() {
    frame[0]&=~(byte)1;
  }

  /**
   * Poll and Final both test and set bit 0x10 of the control byte, so each pair reads and writes
   * the same bit.
   */
  public boolean isPoll() {
    return((frame[1]&0x10)==0x10);
  }

  public void setPoll() {
    frame[1]|=0x10;
  }

  public boolean isFinal() {
    return((frame[1]&0x10)==0x10);
  }

  public void setFinal() {
    frame[1]|=0x10;
  }

  public byte unnumberedControl() {
    return (byte)(frame[1]&0xef); // no P/F bit.
  }

  public byte unnumberedResponse() {
    return (byte)(frame[1]&0xef); // again no P/F bit.
  }

  /**
   * The byte is sign-extended, so 0xff reads as -1; isEndDiscovery checks that same byte for 0xff.
   */
  public int getSlot() {
    return (int)frame[12];
  }

  /**
   * The low two bits of byte 11 select the slot count: 0 gives 1, 1 gives 6, 2 gives 8 and 3 gives
   * 16.
   */
  public int getMaxSlot() {
    int slots=(int)(frame[11]&3);
    switch (slots) {
      case 0: return 1;
      case 1: return 6;
      case 2: return 8;
      default: return 16;
    }
  }

  public boolean isAddressConflict() {
    return((frame[11]&0x04)==0x04);
  }

  public boolean isEndDiscovery() {
    return frame[12]==(byte)0xff;
  }

  /**
   * Bits 2 and 3 of the control byte, shifted down, give a value 0 to 3 that matches RR, RNR, REJ
   * and SREJ; for example control 0x19 gives (0x19 & 0x0c) >>> 2 = 2, which is REJ.
   */
  public byte supervisoryControl() { // correct for P/F !
    return (byte)((frame[1]&0x0c)>>>2);
  }

  public byte supervisoryResponse() {
    return (byte)((frame[1]&0x0c)>>>2);
  }

  /**
   * The byte is promoted to int before >>>, so a negative byte shifts in ones; the 0x7f mask
   * removes them, and 0xff gives 0x7f.
   */
  public byte getAddress() {
    return (byte)((frame[0]>>>1) & 0x7f);
  }

  public byte[] getFrame() {
    return frame;
  }
}
