/*
 * Builds and reads a set-normal-mode frame with address byte 0xff. Bytes 2 to 5 and 6 to 9 hold
 * two 32-bit addresses in big-endian order, byte 10 holds a connect address, and the bytes from 11
 * onward hold an option block. A 10-byte frame has neither of the last two, which resetFrame
 * reports. The option block is written either as fixed bytes or from an Options object, and
 * getOption passes it back to Options.
 */
package nl.dalvelor.IR;

// LapSNRMFrame class
class LapSnrmFrame extends LapFrame {
  
  public LapSnrmFrame(byte iframe[]) {
    super(iframe);
  }

  public LapSnrmFrame(LapFrame iframe) {
    super(iframe.getFrame());
  }

  public LapSnrmFrame(boolean setup) {
    // Length is 10 bytes of header and addresses, plus 22 when setup adds byte 10 and the 21-byte
    // option block at 11 to 31; byte 10 stays 0 until setConnectAddress.
    super(10 + (setup?22:0));
    frame[0]=(byte)0xff; // address field: 7f, plus A/C bit
    frame[1]=(byte)0x83;
    if (setup) {
      frame[11]=1;
      frame[12]=1;
      frame[13]=2;
      frame[14]=(byte)0x82;
      frame[15]=1;
      frame[16]=1;
      frame[17]=(byte)0x83;
      frame[18]=1;
      frame[19]=1;
      frame[20]=(byte)0x84;
      frame[21]=1;
      frame[22]=1;
      frame[23]=(byte)0x85;
      frame[24]=1;
      frame[25]=(byte)0x80;
      frame[26]=(byte)0x86;
      frame[27]=1;
      frame[28]=1;
      frame[29]=8;
      frame[30]=1;
      frame[31]=(byte)0x80;
    }
  }
  public LapSnrmFrame(Options opt) {
    // Same layout as the boolean constructor but with the option values taken from opt; a null opt
    // gives the bare 10-byte frame.
    super(10 + (opt!=null?22:0));
    frame[0]=(byte)0xff; // address field: 7f, plus A/C bit
    frame[1]=(byte)0x83;
    if (opt!=null) {
      frame[11]=1;
      frame[12]=1;
      frame[13]=opt.getBaud();
      frame[14]=(byte)0x82;
      frame[15]=1;
      frame[16]=opt.getMaxTurn();
      frame[17]=(byte)0x83;
      frame[18]=1;
      frame[19]=opt.getDataSize();
      frame[20]=(byte)0x84;
      frame[21]=1;
      frame[22]=1;
      frame[23]=(byte)0x85;
      frame[24]=1;
      frame[25]=opt.getBofs();
      frame[26]=(byte)0x86;
      frame[27]=1;
      frame[28]=opt.getMinTurn();
      frame[29]=8;
      frame[30]=1;
      frame[31]=opt.getLinkDis();
    }
  }
  public byte[] getOrigAddressByte() {
    byte r[]= new byte[4];

    System.arraycopy(frame,2,r,0,4);

    return r;
  }

  /**
   * Each byte is shifted into place and masked so its sign extension cannot set higher bits; for
   * example bytes 0x0a 0xff 0x00 0x01 give 0x0aff0001.
   */
  public int getOrigAddressInt() {
    return ((frame[2]<<24)& 0xff000000)|((frame[3]<<16)& 0x00ff0000)|
           ((frame[4]<<8)& 0x0000ff00)|((frame[5])& 0x000000ff);
  }

  public byte[] getDestAddressByte() {
    byte r[]= new byte[4];

    System.arraycopy(frame,6,r,0,4);

    return r;
  }

  public int getDestAddressInt() {
    return ((frame[6]<<24)& 0xff000000)|((frame[7]<<16)& 0x00ff0000)|
           ((frame[8]<<8)& 0x0000ff00)|((frame[9])& 0x000000ff);
  }

  /**
   * Writes the int high byte first, the reverse of getOrigAddressInt; the byte[] overloads copy
   * exactly four bytes, and arraycopy throws on a shorter array.
   */
  public void setOrigAddress (int addr) {
    frame[2]=(byte)((addr >> 24)&0xff);
    frame[3]=(byte)((addr >> 16)&0xff);
    frame[4]=(byte)((addr >>  8)&0xff);
    frame[5]=(byte)((addr      )&0xff);
  }

  public void setOrigAddress (byte addr[]) {
    System.arraycopy(addr,0,frame,2,4);
  }

  public void setDestAddress (byte addr[]) {
    System.arraycopy(addr,0,frame,6,4);
  }

  public void setDestAddress (int addr) {
    frame[6]=(byte)((addr >> 24) & 0xff);
    frame[7]=(byte)((addr >> 16) & 0xff);
    frame[8]=(byte)((addr >> 8)  & 0xff);
    frame[9]=(byte)( addr        & 0xff);
  }

  public boolean resetFrame() {
    return frame.length<=10;
  }

  public byte getConnectAddress() {
    return (byte)((frame[10]>>>1)&0x7f);
  }

  /**
   * Stores the address shifted left one bit with the low bit clear, the same packing that
   * getConnectAddress undoes.
   */
  public void setConnectAddress(byte ca) {
    frame[10]=(byte)((ca<<1)&0x00fe);
  }

  /**
   * Returns a copy of every byte from offset 11 to the end, so changing the result does not touch
   * the frame.
   */
  public byte[] getOptions() {
    // options follow the connect address at offset 10
    int len = Math.max(0, frame.length-11);
    byte r[] = new byte[len];
    System.arraycopy(frame,11,r,0,len);
    return r;
  }
  
  /**
   * Passes the live array, offset 11 and the frame length to Options, which reads the option block
   * itself.
   */
  public void getOption(Options opt){
      opt.saveOptions(frame, 11, frame.length );
  }
  	  
}
