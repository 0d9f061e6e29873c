package nl.dalvelor.IR;

/**
 * An IrLMP frame inside its IrLAP I-frame, so the array can be handed to Lap as it is:
 * [LAP address][LAP control][C bit | DLSAP][SLSAP][A bit | opcode][parameter][data...] for control
 * frames, [LAP address][LAP control][DLSAP][SLSAP][data...] for data frames.
 */
class LmpFrame {
  protected byte[] frame;

  public LmpFrame(byte iframe[]) {
    frame=iframe;
  }

  /**
   * @param size the IrLMP part: two LSAP bytes plus what follows; two bytes are added for the
   *             IrLAP header.
   */
  public LmpFrame(int size) {
    frame = new byte[size+2];
  }

  public boolean isControl() {
    return ((frame[2]&0x80)==0x80);
  }

  public boolean isABit() {
    return ((frame[4]&0x80)==0x80);
  }

  public byte getOpcode() {
    return (byte)(frame[4]&0x7f);
  }

  public byte getDlsap() {
    return (byte)(frame[2]&0x7f);
  }

  public byte getSlsap() {
    return (byte)(frame[3]&0x7f);
  }

  public void setDlsap(byte lsap) {
    frame[2]=(byte)((frame[2]&0x80)|(lsap&0x7f));
  }

  public void setSlsap(byte lsap) {
    frame[3]=(byte)(lsap&0x7f);
  }

  /**
   * The user data of a control frame, after the opcode and its parameter byte.
   */
  public byte[] getControlData() {
    int len=Math.max(0,frame.length-6);
    byte r[]=new byte[len];
    System.arraycopy(frame,6,r,0,len);
    return r;
  }

  public void putData(byte data[]) {
    System.arraycopy(data,0,frame,4,data.length);
  }

  public byte[] getFrame() {
    return frame;
  }
}
