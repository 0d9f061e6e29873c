/*
 * Builds and reads IrLAP XID discovery frames over LapFrame's byte array. The constructors either
 * wrap received bytes or lay out a new command or response. The accessors pack addresses
 * big-endian and set flag bits without touching the rest of byte 11.
 */
package nl.dalvelor.IR;

// LapXIDFrame class: discovery command and response
// [0] address, [1] control, [2] format id, [3..6] source, [7..10] destination,
// [11] discovery flags, [12] slot, [13] version, [14..] discovery info
class LapXIDFrame extends LapFrame {

  public LapXIDFrame(byte iframe[]) {
    super(iframe);
  }

  public LapXIDFrame(boolean response, int infoLen) {
    super(14+infoLen);
    frame[0]=(byte)(response?0xfe:0xff); // address field: 7f, plus A/C bit
    frame[1]=(response?XIDr:XIDc);
    frame[2]=0x01;
    frame[13]=0x00;
  }

  /**
   * Reads bytes 3..6 big-endian. Each byte is masked after its shift so a negative byte cannot
   * sign-extend: 0x80 in byte 6 adds 0x80, not 0xffffff80.
   */
  public int getOrigAddressInt() {
    return ((frame[3]<<24)& 0xff000000)|((frame[4]<<16)& 0x00ff0000)|
           ((frame[5]<<8)& 0x0000ff00)|((frame[6])& 0x000000ff);
  }

  public int getDestAddressInt() {
    return ((frame[7]<<24)& 0xff000000)|((frame[8]<<16)& 0x00ff0000)|
           ((frame[9]<<8)& 0x0000ff00)|((frame[10])& 0x000000ff);
  }

  public void setOrigAddress(int addr) {
    frame[3]=(byte)((addr >> 24)&0xff);
    frame[4]=(byte)((addr >> 16)&0xff);
    frame[5]=(byte)((addr >>  8)&0xff);
    frame[6]=(byte)((addr      )&0xff);
  }

  public void setDestAddress(int addr) {
    frame[7]=(byte)((addr >> 24)&0xff);
    frame[8]=(byte)((addr >> 16)&0xff);
    frame[9]=(byte)((addr >>  8)&0xff);
    frame[10]=(byte)((addr      )&0xff);
  }

  public void setDestAddress(byte addr[]) {
    System.arraycopy(addr,0,frame,7,4);
  }

  // inverse of getMaxSlot: 1, 6, 8, 16 slots
  public void setMaxSlot(int slots) {
    // Rounds up to the next supported count: 5 gives code 1 (6 slots) and 10 gives code 3 (16
    // slots). Counts of zero or below give code 0. The mask on byte 11 keeps its upper six bits.
    int code;
    if (slots<=1)
      code=0;
    else if (slots<=6)
      code=1;
    else if (slots<=8)
      code=2;
    else
      code=3;
    frame[11]=(byte)((frame[11]&~3)|code);
  }

  public void setAddressConflict(boolean conflict) {
    if (conflict)
      frame[11]|=0x04;
    else
      frame[11]&=~0x04;
  }

  public void setSlot(int slot) {
    frame[12]=(byte)slot;
  }

  public void setInfo(byte info[]) {
    System.arraycopy(info,0,frame,14,info.length);
  }

  public byte[] getInfo() {
    // A frame shorter than its 14-byte header yields an empty array instead of a negative length.
    int len=Math.max(0,frame.length-14);
    byte r[]=new byte[len];
    System.arraycopy(frame,14,r,0,len);
    return r;
  }
}
