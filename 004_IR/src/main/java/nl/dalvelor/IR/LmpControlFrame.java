package nl.dalvelor.IR;

/**
 * IrLMP control frame: opcode 1 connect, 2 disconnect; the A bit marks the confirm.
 */
class LmpControlFrame extends LmpFrame {

  public LmpControlFrame(byte dLsap, byte sLsap, byte opcode, boolean aBit, byte arg[]) {
    super(3+(arg==null?0:arg.length));
    frame[2]=(byte)(0x80|(dLsap&0x7f));
    frame[3]=(byte)(sLsap&0x7f);
    frame[4]=(byte)((aBit?0x80:0x00)|(opcode&0x7f));
    if (arg!=null)
      System.arraycopy(arg,0,frame,5,arg.length);
  }
}
