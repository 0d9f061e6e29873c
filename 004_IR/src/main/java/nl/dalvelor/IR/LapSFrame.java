/*
 * Supervisory frame view: the built form is a two-byte header with low bits 01, the P/F bit set
 * and N(R) in bits 5 to 7; for example nr=3 gives 0x10|0x60|1 = 0x71. setType clears bits 2 and 3
 * and writes the type there, leaving the other bits intact.
 */
package nl.dalvelor.IR;

// LapSFrame class
class LapSFrame extends LapFrame {
  
  public LapSFrame(byte iframe[]) {
    super(iframe);
  }

  public LapSFrame(LapFrame iframe) {
    super(iframe.getFrame());
  }

  public LapSFrame(byte addr, int nr) {
    super(2);
    frame[0]=(byte)((addr<<1)&0xfe);
    frame[1]=(byte)(0x10|(nr<<5)&0xe0|1);
  }

  public byte getNr() {
    return (byte)((frame[1]>>5)&7);
  }

  public void setType(byte type) {
    byte temp;
    temp = frame[1];
    temp = (byte)((byte)(temp & (byte)0xf3)|(byte)((type<<2) & (byte)0xd));
    frame[1] = temp;
  }
}
