/*
 * Information frame view that packs the receive and send sequence numbers into the control byte
 * and treats every byte after the two-byte header as payload.
 */
package nl.dalvelor.IR;

// LapIFrame class
class LapIFrame extends LapFrame {
  
  public LapIFrame(byte iframe[]) {
    super(iframe);
  }

  public LapIFrame(LapFrame iframe) {
    super(iframe.getFrame());
  }

  /**
   * Byte 1 holds N(R) in bits 5 to 7, the P/F bit 0x10 always set, and N(S) in bits 1 to 3 with
   * bit 0 clear; for example nr=2 and ns=5 give 0x40|0x10|0x0a = 0x5a, and values above 7 are cut
   * to three bits.
   */
  public LapIFrame(byte addr, int nr, int ns, int size) {
    super(2+size);
    frame[0]=(byte)((addr<<1)&0xfe);
    frame[1]=(byte)((nr<<5)&0xe0|0x10|(ns<<1)&0x0e);
  }

  public void setAddr(byte addr) {
    frame[0]=(byte)((addr<<1)&0xfe);
  }

  /**
   * Rewrites the whole control byte exactly as the constructor does, so it also sets P/F.
   */
  public void setNrNs(int nr, int ns) {
    frame[1]=(byte)((nr<<5)&0xe0|0x10|(ns<<1)&0x0e);
  }

  public byte getNr() {
    return (byte)((frame[1]>>5)&7);
  }

  public byte getNs() {
    return (byte)((frame[1]>>1)&7);
  }

  public byte[] getData() {
    int len=Math.max(0,frame.length-2);
    byte r[]=new byte[len];
    System.arraycopy(frame,2,r,0,len);
    return r;
  }

  /**
   * Data longer than the payload area is ignored without notice, and shorter data leaves the
   * remaining payload bytes unchanged.
   */
  public void setData(byte data[]) {
    if (data.length>frame.length-2)
      return;
    System.arraycopy(data,0,frame,2,data.length);
  }

  /**
   * Takes a whole frame, header included, and copies only its bytes from offset 2; arrays shorter
   * than 2 or longer than this frame are ignored.
   */
  public void copyData(byte data[]) {
    if (data.length > frame.length || data.length < 2)
      return;
    System.arraycopy(data,2,frame,2,data.length-2);
  }
}
