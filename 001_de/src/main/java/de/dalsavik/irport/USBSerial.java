/*
 * Presents the IrPort as a frame-based serial link. readFrame starts a one-shot Swing timer whose
 * action blocks in readBuffer filling inBuffer, then clears readPending and notifies monitor.
 * readFrame waits on monitor for up to READ_TIMEOUT ms and, if data arrived, copies it into the
 * inherited frame. The IrPort is static and shared by every instance; any read or write failure
 * nulls it and sets closed, so the next init opens a fresh port.
 */
package de.dalsavik.irport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Timer;

import nl.dalvelor.IR.Frame;
import nl.dalvelor.IR.SerialCloseable;

import org.apache.log4j.Logger;

public class USBSerial extends SerialCloseable  {
   	public static int READ_TIMEOUT = 100;
   	public static int CON_TIMEOUT      = 22000; // Connection timeout in milliseconds
   	public static int TR_TIMEOUT       = 8000;  // Transaction timeout in milliseconds

    private Timer readTimer;
    private int iv_con_timeout = CON_TIMEOUT;   // Connection timeout in milliseconds
    /**
     * readBuffer sets this when bytes arrive, and readFrame clears it once they are copied out.
     * While it is true, readBuffer skips reading, so unread data is not overwritten.
     */
    private volatile boolean inBufferIsFull = false;
    private byte[] inBuffer = null;
    private int inBufferLen = 0;
    private boolean terminated = false;
    private Object monitor = null;
    /**
     * Time the last frame was handed out. readFrame marks the link closed once no frame has
     * arrived for longer than iv_con_timeout.
     */
    private long toTimer = System.currentTimeMillis();
    private boolean closed = false;
    private volatile boolean readPending = false;
    protected static IrPort irPort = null;
    
    static Logger logger = Logger.getLogger(USBSerial.class);

    public USBSerial() throws IOException {
    	init();
	}
	
    private void init() throws IOException {
    	monitor = new Object();
    	inBuffer = new byte[128];
    	if(irPort == null){
    		irPort = new IrPort();
    	}
    	serIn = irPort.getInputStream();
    	serOut = irPort.getOutputStream();
	    
	    // A delay of 0 with no repeat means each start runs readBuffer exactly once on the Swing
	    // event thread.
	    readTimer = new Timer(0, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				readBuffer();
				synchronized (monitor) {
					readPending = false;
					monitor.notify();
				}
			}
		});
	    
	    readTimer.setRepeats(false);
    }
    
    private void reinit(){
    	closed = true;
    	irPort = null;
    	try{
    		init();
    	}
    	catch(Exception e){
    		System.out.print(e);
    	}
    }

    public Frame readFrame(){
    	if(!inBufferIsFull){
    		// The isRunning check keeps a second start from being issued while a read is still
    		// queued.
    		if(!readTimer.isRunning()){
    			readPending = true;
    			readTimer.start();
    		}
    			try {
    				if(!inBufferIsFull){
    					synchronized (monitor) {
        					monitor.wait(READ_TIMEOUT);
						}	
    				}
    			} catch (Exception e) {
    				System.out.println(e);
    			} 
    	}
    	//    All data received or timeout
        if (inBufferIsFull){
        	toTimer = System.currentTimeMillis();
        	// Pads the rest of lFrame with zeros so no bytes from an older, longer frame remain.
        	// For example, 3 bytes in a 10-byte frame leave indices 3 to 9 at zero.
        	for (int i=0; i<lFrame.length; i++){
        		if(i < inBufferLen){
        			lFrame[i] = inBuffer[i];
        		}
        		else{
        			lFrame[i] = 0;
        		}
        	}
        	dFrame.length = inBufferLen;
        	synchronized (getClass()) {
        		inBufferIsFull = false;
			}
        	return dFrame; 
        }
        else if(System.currentTimeMillis() - toTimer > iv_con_timeout)
        {
        	closed = true;
        	//Quit protocol loop if no response for a long time (infinite waiting loop)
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
				// r stays 0 if this read throws, and a -1 result is kept as is. In both cases
				// inBufferIsFull stays false below.
				r = serIn.read(inBuffer);
			}
		} catch (Exception e) {
			closed = true;
			irPort = null;
		}
    	inBufferLen = r;
    	synchronized (getClass()) {
    		if(inBufferLen>0) {
    			inBufferIsFull = true;
    		}	
		}
	}

	public void writeFrame(byte[] frame){
    	try {
			serOut.write(frame);
		} catch (Exception e) {
			closed = true;
			irPort = null;
		}
    }
	
	/**
	 * Speed changes are not supported; always reports success.
	 */
	public boolean setSpeed(int speed){
		return true;
	}
	
	public void close() throws IOException {
		// Spins until the pending timer read finishes, then waits up to 2 s for its notify if not yet sent.
		while(readTimer.isRunning()){
		}
		try {
			synchronized (monitor) {
				if(readPending){
					monitor.wait(2000);
				}
			}	
		} catch (Exception e) {
			throw new IOException("Socket close faild");
		} 
		// Writes one zero byte before marking the port closed.
		serOut.write(0);
		closed = true;
    }
	
	public boolean isClosed(){
		return closed;
	}
	
	/**
	 * Set communication timeout in milliseconds
	 */
	public void setTRTimeout(int pv_i){
    	iv_con_timeout = pv_i;
    } 
}
