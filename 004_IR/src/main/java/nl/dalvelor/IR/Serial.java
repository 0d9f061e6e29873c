package nl.dalvelor.IR;

import de.dalsavik.jtrak.util.Display;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Sends and receives IrDA SIR frames over a serial port. Frames are framed by BOF and EOF,
 * byte-stuffed with CE escapes and checked with a 16-bit FCS.
 */
public class Serial {
    // constants
    protected final byte XBOF = (byte) 0xff;
    protected final byte BOF = (byte) 0xc0;
    protected final byte EOF = (byte) 0xc1;
    protected final byte CE = (byte) 0x7D;
    protected final byte XVAL = (byte) 0x20;

    // Obviously needed for communication with other devices
    protected InputStream serIn = null;
    protected OutputStream serOut = null;
    protected SerialPort serialPort = null;

    // Used to compensate for the fact that our own transmitted frames
    // are received immediately ...
    protected boolean drainPort = false;

    protected Fcs fcs = null;

    // Incoming frame
    protected byte[] lFrame;            // Local variable for incoming frame

    // Multiple frames per transaction ...
    protected Frame dFrame;             // dummy frame
    protected int offset;               // offset in frame

    // Incoming data
    protected int state;			    // state variable
    protected byte[] data;		        // input buffer for receive
    protected byte[] garbage;	        // input buffer for garbage

    protected int pos;			        // current position
    protected int num;			        // num buf read in buffer

    // Remote and local number of BOFs for connection management
    protected int remBofs = 11;
    protected int locBofs = 11;

    // constructor
    public Serial() {
        fcs = new Fcs();
        dFrame = new Frame();
        // lFrame is dFrame's own buffer, and readFrame returns the same dFrame every time, so a
        // caller must use or copy a frame before the next read.
        lFrame = dFrame.data;
        offset = 0;
        state = GARBAGE;
        data = new byte[1000];
        garbage = new byte[12];
    }

    // State machine
    protected final int GARBAGE = 1;    // Any BOF/XBOF is good enough
    protected final int SYNCING = 2;    // A single BOF is found
    protected final int XBOFSYNCING = 3;// First BOF after an XBOF is found
    protected final int READING = 4;	// Frame is being read
    protected final int ESCREADING = 5;	// Previous was CE

    /**
     * state and offset are fields, so a frame cut off when no more data arrives is continued on
     * the next call rather than lost.
     */
    public Frame readFrame() {
        // Read one byte at the time from the buffered input.
        // If reading the frame fails, null is returned and the caller
        // simply tries again.

        boolean endOfFrame = false;
        for (int readloop = 0; !endOfFrame; readloop++) {
            if (pos >= num) {
                pos = 0;
                try {
                    num = serIn.read(data);
                } catch (Exception e) {
                    num = 0;
                    System.out.println("Exception: " + e.toString());
                }
            }

            if (num <= 0) {
                // Needed to avoid a blocking read when no new data is coming in
                return null;
            }

            byte d = data[pos++];

            // Bytes not matched below are dropped in GARBAGE and XBOFSYNCING, and further BOFs are
            // dropped in SYNCING.
            if ((state == GARBAGE) && (d == BOF)) {
                state = SYNCING;
                continue;
            } else if ((state == GARBAGE) && (d == XBOF)) {
                state = XBOFSYNCING;
                continue;
            } else if ((state == XBOFSYNCING) && (d == BOF)) {
                state = READING;
                offset = 0;
                continue;
            } else if ((state == SYNCING) && (d != BOF)) {
                // The first non-BOF byte after SYNCING starts the frame. With no continue, it
                // falls through and is stored as data.
                state = READING;
                offset = 0;
            }

            if (state == READING) {
                if (d == EOF) {
                    endOfFrame = true;
                    continue;
                } else if (d == CE) {
                    state = ESCREADING;
                    continue;
                } else {
                    // The length check runs after this store, so lFrame must hold at least 1025
                    // bytes.
                    lFrame[offset++] = d;
                }
            } else if (state == ESCREADING) {
                // CE followed by CE aborts the frame and waits for a new BOF.
                if (d == CE) {
                    offset = 0;
                    state = GARBAGE;
                    continue;
                } else {
                    state = READING;
                    lFrame[offset++] = (byte) (d ^ XVAL);
                }
            }

            // Drop frames that grow too long and resynchronise
            if (offset > 1024) {
                offset = 0;
                state = GARBAGE;
                return null;
            }
        }

        state = GARBAGE;

        fcs.initFcs();
        // The FCS is computed over the received bytes including the two trailing FCS bytes.
        fcs.calcFcs(lFrame, offset);
        if (!fcs.checkFcs()) {
            return null;
        }

        // The two FCS bytes are excluded: 7 stored bytes give a frame length of 5.
        dFrame.length = offset - 2;
        return dFrame;
    }

    /**
     * Writes remBofs XBOFs, one BOF, the escaped frame, the escaped FCS low byte first, then EOF.
     * data and offset here are locals that shadow the fields readFrame uses, so writing does not
     * disturb a frame being received.
     */
    public void writeFrame(byte[] frame) {
        // Sized for the worst case where every byte is escaped: two per frame byte, four for the
        // FCS, plus BOF and EOF. Example: 10 bytes with remBofs 11 allocates 39.
        byte[] data = new byte[(frame.length * 2) + 8 + remBofs];
        int offset = remBofs + 1;
        for (int i = 0; i < remBofs; i++)
            data[i] = XBOF;
        data[remBofs] = BOF;
        for (int i = 0; i < frame.length; i++) {
            byte ch = frame[i];
            if ((ch == BOF) || (ch == EOF) || (ch == CE)) {
                data[offset++] = CE;
                data[offset++] = (byte) (ch ^ XVAL);
            } else {
                data[offset++] = ch;
            }
        }

        fcs.initFcs();
        fcs.calcFcs(frame, frame.length);
        short crc = fcs.getFcs();
        // The ones' complement of the FCS is what gets sent.
        crc ^= 0xFFFF;
        byte out = (byte) (crc & 0xff);
        if ((out == BOF) || (out == EOF) || (out == CE)) {
            data[offset++] = CE;
            data[offset++] = (byte) (out ^ XVAL);
        } else {
            data[offset++] = out;
        }
        // The mask drops the sign bits that >> copies from the short.
        out = (byte) ((crc >> 8) & 0xff);
        if ((out == BOF) || (out == EOF) || (out == CE)) {
            data[offset++] = CE;
            data[offset++] = (byte) (out ^ XVAL);
        } else {
            data[offset++] = out;
        }
        data[offset++] = EOF;

        try {
            serOut.write(data, 0, offset);
            // Reads our own transmission back so readFrame does not see it. At most garbage.length
            // bytes are taken.
            if (drainPort)
                serIn.read(garbage);
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());
        }
    }

    public boolean setSpeed(int speed) {
        try {
            // Queued bytes are pushed out before the speed changes.
            serOut.flush();
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }

        try {
            serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            System.out.println("Exception: " + e);
            // Only an unsupported speed returns false. A failed flush is only printed, and an
            // interrupted sleep is ignored.
            return false;
        }
	
	// Give the port time to settle at the new speed
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Number of XBOFs written before each outgoing frame.
     */
    public void setRemBofs(int bof) {
        remBofs = bof;
    }

    public void setLocBofs(int bof) {
        locBofs = bof;
        // Sized bof + 2 for the echo read in writeFrame.
        garbage = new byte[bof + 2];
    }

    public static void display(String comment, byte[] data, int len) {
        System.out.println("buffer[" + comment + "]: ");

        for (int i = 0; i < len; i++)
            System.out.print(Display.hex(data[i]) + " ");

        System.out.println("");
    }
}
