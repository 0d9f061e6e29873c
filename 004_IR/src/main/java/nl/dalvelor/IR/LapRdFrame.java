/*
 * Wraps a frame, or builds a two-byte one with the RDr control code and the given address, with
 * the command/response bit left clear.
 */
package nl.dalvelor.IR;

// LapRdFrame class
class LapRdFrame extends LapFrame {
  
  public LapRdFrame(byte iframe[]) {
    super(iframe);
  }

  public LapRdFrame(LapFrame iframe) {
    super(iframe.getFrame());
  }

  public LapRdFrame(byte addr) {
    super(2);
    frame[0]=(byte)((addr<<1)&0xfe);
    frame[1]=(byte)0x43;
  }

}
