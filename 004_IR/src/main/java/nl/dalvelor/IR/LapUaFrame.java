/*
 * Builds and reads an unnumbered-acknowledge frame addressed to a connect address, with the same
 * two big-endian 32-bit address fields at bytes 2 to 9 as the SNRM frame. When establish is true
 * the array has 21 more bytes, which only setDefaultParameters or setParameters fill, at bytes 10
 * to 30; otherwise they stay zero. getOption passes that block to both saveOptions and
 * stringOptions.
 */
package nl.dalvelor.IR;

// LapUAFrame class
class LapUaFrame extends LapFrame {
  
  public LapUaFrame(byte iframe[]) {
    super(iframe);
  }

  public LapUaFrame(LapFrame iframe) {
    super(iframe.getFrame());
  }

  public LapUaFrame(byte caddr, boolean establish) {
    // The array is 31 bytes with parameters and 10 without; the constructor writes only the
    // address and control bytes.
    super(10+(establish?21:0));
    frame[0]=(byte)((caddr<<1)&0xfe); // address field: (c)addr<<1 + A/C bit
    frame[1]=(byte)0x63;
  }

  public byte[] getOrigAddressByte() {
    byte r[]= new byte[4];

    System.arraycopy(frame,2,r,0,4);

    return r;
  }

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

  public void setOrigAddress(byte addr[]) {
    System.arraycopy(addr,0,frame,2,4);
  }

  public void setOrigAddress(int addr) {
    frame[2]=(byte)((addr >> 24)&0xff);
    frame[3]=(byte)((addr >> 16)&0xff);
    frame[4]=(byte)((addr >>  8)&0xff);
    frame[5]=(byte)((addr      )&0xff);
  }

  public void setDestAddress(byte addr[]) {
    System.arraycopy(addr,0,frame,6,4);
  }

  public void setDestAddress(int addr) {
    frame[6]=(byte)((addr >> 24)&0xff);
    frame[7]=(byte)((addr >> 16)&0xff);
    frame[8]=(byte)((addr >>  8)&0xff);
    frame[9]=(byte)((addr      )&0xff);
  }

  /**
   * Tests only the array length, returning true for 8 bytes or fewer.
   */
  public boolean responseFrame() {
    return frame.length<=8;
  }

  /**
   * Writes the same fixed bytes that LapSnrmFrame's setup constructor puts at 11 to 31, one
   * position earlier at 10 to 30. It needs the 31-byte form built with establish true, because a
   * 10-byte array throws ArrayIndexOutOfBoundsException.
   */
  public void setDefaultParameters() {
    frame[10]=1;
    frame[11]=1;
    frame[12]=2;
    frame[13]=(byte)0x82;
    frame[14]=1;
    frame[15]=1;
    frame[16]=(byte)0x83;
    frame[17]=1;
    frame[18]=1;
    frame[19]=(byte)0x84;
    frame[20]=1;
    frame[21]=1;
    frame[22]=(byte)0x85;
    frame[23]=1;
    frame[24]=(byte)0x80;    // max bofs
    frame[25]=(byte)0x86;
    frame[26]=1;
    frame[27]=1;
    frame[28]=8;
    frame[29]=1;
    frame[30]=(byte)0x80;
    }
  /**
   * Uses the same layout with the values from opt at 12, 15, 18, 24, 27 and 30, one byte before
   * where LapSnrmFrame(Options) places them.
   */
  public void setParameters(Options opt) {
    frame[10]=1;
    frame[11]=1;
    frame[12]=opt.getBaud();
    frame[13]=(byte)0x82;
    frame[14]=1;
    frame[15]=opt.getMaxTurn();
    frame[16]=(byte)0x83;
    frame[17]=1;
    frame[18]=opt.getDataSize();
    frame[19]=(byte)0x84;
    frame[20]=1;
    frame[21]=1;
    frame[22]=(byte)0x85;
    frame[23]=1;
    frame[24]=opt.getBofs();    // max bofs
    frame[25]=(byte)0x86;
    frame[26]=1;
    frame[27]=opt.getMinTurn();
    frame[28]=8;
    frame[29]=1;
    frame[30]=opt.getLinkDis();

  }
    /**
     * Gives Options the live array from offset 10, the position where setParameters starts
     * writing, and then calls stringOptions on the same range.
     */
    public void getOption(Options opt){
        opt.saveOptions(frame, 10, frame.length );
        opt.stringOptions(frame, 10, frame.length);
  }
  	  
}
