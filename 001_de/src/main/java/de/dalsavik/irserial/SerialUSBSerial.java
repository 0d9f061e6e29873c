/*
 * Adapts the shared IrSerial device to the SerialCloseable frame interface. writeFrame escapes a
 * payload, appends an inverted checksum and markers, and writes it; readFrame undoes this with a
 * state machine over bytes read from the input stream. _readFrame instead relies on a one-shot
 * Swing timer that fills inBuffer on the event thread, with inBufferIsFull handing the buffer
 * between threads. The IrSerial is static and shared by all instances.
 */
package de.dalsavik.irserial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Timer;

import nl.dalvelor.IR.Frame;
import nl.dalvelor.IR.SerialCloseable;

import org.apache.log4j.Logger;

public class SerialUSBSerial extends SerialCloseable {

  public static int READ_TIMEOUT = 100;
  public static int CON_TIMEOUT = 22000;
  public static int TR_TIMEOUT = 8000;
  private Timer readTimer;
  /**
   * Idle limit in milliseconds for _readFrame, replaced by setTRTimeout; once it passes with no
   * filled buffer, the instance marks itself closed.
   */
  private int iv_con_timeout = CON_TIMEOUT;
  private volatile boolean inBufferIsFull = false;
  private byte[] inBuffer = null;
  private int inBufferLen = 0;
  private boolean terminated = false;
  private Object monitor = null;
  private long toTimer = System.currentTimeMillis();
  private boolean closed = false;  

  protected static IrSerial irSerial = null;

  static Logger logger = Logger.getLogger(SerialUSBSerial.class);

  public SerialUSBSerial() throws IOException {

    // One byte beyond 1024 so that readFrame can store at index 1024 before its offset > 1024
    // check fails the frame.
    dFrame.data = new byte[1024 + 1];
    lFrame = dFrame.data;

    monitor = new Object();
    inBuffer = new byte[1024];
    

    if (irSerial == null) {
      irSerial = new IrSerial();
    }
    serIn = irSerial.getInputStream();
    serOut = irSerial.getOutputStream();

    // Delay 0 with no repeat: each start() runs one read on the event thread, then wakes any
    // waiter in _readFrame.
    readTimer = new Timer(0, new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        readBuffer();
        synchronized (monitor) {
          monitor.notify();
        }
      }});
    readTimer.setRepeats(false);
  }

  public Frame readFrame() {
    int count = 0;
    boolean frameComplete = false;
    System.out.println("start");
    while (!frameComplete) {
      System.out.println(state);
      // Refills data once every buffered byte is used; a read error sets num to 0, and end of
      // stream gives -1, so either returns null.
      if (pos >= num) {
        pos = 0;
        try {
          num = serIn.read(data);
        } catch (Exception e) {
          System.out.println("Exception: " + e.toString());
          num = 0;
        }
      }
      if (num <= 0) {
        return null;
      }
      byte d = data[pos++];

      if (state == 1) {
        if (d == BOF) { // unstuffing not applicable here
          state = 2;
          continue;
        } else if (d == XBOF) {
          state = 3;
          continue;
        }
      }
      // After XBOF, a BOF starts the payload; after BOF, the first non-BOF byte starts it and
      // falls through to be stored, so repeated BOF bytes are skipped.
      if (state == 3 && d == BOF) {
        state = 4;
        offset = 0;
        continue;
      } else if (state == 2 && d != BOF) {
        state = 4;
        offset = 0;
      }
      // In state 4, EOF ends the frame and CE marks the next byte as escaped; in state 5 that byte
      // is XORed with XVAL, while a second CE restarts at state 1.
      if (state == 4) {
        if (d == EOF) {
          frameComplete = true;
        } else if (d == CE) {
          state = 5;
        } else {
          lFrame[offset++] = d;
        }
      } else if (state == 5) {
        if (d == CE) {
          state = 1;
          offset = 0;
        } else {
          lFrame[offset++] = (byte) (d ^ XVAL);
          state = 4;
        }
      }
      if (offset > 1024) {
        state = 1;
        offset = 0;
        return null;
      }
    }
    // The checksum covers the payload and its two trailing checksum bytes, which the length then
    // drops: 12 stored bytes give length 10.
    state = 1;
    fcs.initFcs();
    fcs.calcFcs(lFrame, offset);
    if (!fcs.checkFcs()) {
      System.out.println("CRC check on input failed!");
      return null;
    }
    dFrame.length = offset - 2;

    display("in", lFrame, dFrame.length);

    return dFrame;
  }

  public Frame _readFrame() {
    // read buffer
    if (!inBufferIsFull) {
      if (!readTimer.isRunning()) {
        readTimer.start();
      }
      if (!inBufferIsFull) {
        try {
          synchronized (monitor) {
            monitor.wait(READ_TIMEOUT);
          }
        } catch (Exception e) {
          System.out.println(e);
        }
      }
    }

    // check for complete frame
    if (inBufferIsFull) {
      toTimer = System.currentTimeMillis();
      synchronized (inBuffer) {
        for (int i = 0; i < lFrame.length; i++) {
          if (i < inBufferLen) {
            lFrame[i] = inBuffer[i];
          } else {
            lFrame[i] = 0;
          }
        }
        dFrame.length = inBufferLen;
      }
      synchronized (getClass()) {
        inBufferIsFull = false;
      }
      return dFrame;
    } else if (System.currentTimeMillis() - toTimer > iv_con_timeout) {
      closed = true;
      return null;
    }
    return null;
  }

  private void readBuffer() {
    int r = 0;

    try {
      synchronized (inBuffer) {
        if (inBufferIsFull) {
          return;
        }
        r = serIn.read(inBuffer);
      }
    } catch (Exception e) {
      // A read error marks this instance closed and clears the shared IrSerial, so the next
      // constructor opens a new one.
      closed = true;
      irSerial = null;
    }
    inBufferLen = r;
    synchronized (getClass()) {
      if (inBufferLen > 0) {
        inBufferIsFull = true;
      }
    }
  }

  public void _writeFrame(byte[] frame) {
    try {
      serOut.write(frame);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  public void writeFrame(byte[] frame) {
    // Sized for the worst case where every payload byte is escaped, plus XBOF padding, BOF, two
    // escaped checksum bytes and EOF: a 3-byte payload with remBofs 2 gives 6 + 8 + 2 = 16.
    byte[] data = new byte[2 * frame.length + 2 * 4 + remBofs];
    int offset = remBofs;

    for (int i = 0; i < remBofs; i++) {
      data[i] = XBOF;
    }

    data[offset++] = BOF;

    for (int i = 0; i < frame.length; i++) {
      byte ch = frame[i];
      if (ch == BOF || ch == EOF || ch == CE) {
        data[offset++] = CE;
        data[offset++] = (byte) (ch ^ XVAL);
      } else {
        data[offset++] = ch;
      }
    }

    fcs.initFcs();
    fcs.calcFcs(frame, frame.length);
    short crc = fcs.getFcs();
    crc = (short) (crc ^ 0xFFFF);

    byte out = (byte) (crc & 0xFF);
    if (out == BOF || out == EOF || out == CE) {
      data[offset++] = CE;
      data[offset++] = (byte) (out ^ XVAL);
    } else {
      data[offset++] = out;
    }
    out = (byte) ((crc >> 8) & 0xFF);
    if (out == BOF || out == EOF || out == CE) {
      data[offset++] = CE;
      data[offset++] = (byte) (out ^ XVAL);
    } else {
      data[offset++] = out;
    }
    data[offset++] = EOF;

    try {
      serOut.write(data, 0, offset);
      // When drainPort is set, a read after the write throws away whatever the port returns into
      // garbage.
      if (drainPort) {
        serIn.read(garbage);
      }
    } catch (Exception e) {
      System.out.println("Exception: " + e.toString());
    }
  }
  
  public boolean setSpeed(int new_speed){
    return true;
  }
  
  public void close() throws IOException{
    closed = true;
  }
  
  public boolean isClosed(){
    return closed;
  }
  
  public void setTRTimeout(int pv_i){
    iv_con_timeout = pv_i;
  }

}
