/*
 * Sends bytes written to it over the TTP connection, with each write call becoming one
 * dataRequest. The array form copies the requested slice, so the caller's array is not passed on,
 * and close() does nothing.
 */
package de.dalsavik.irsocket.darwin;

import java.io.IOException;
import java.io.OutputStream;

import nl.dalvelor.IR.TTP.TtpConnection;

/**
 * IrSocket<br>
 * IrSocketOutputStream.java
 *
 */
class IrSocketOutputStream extends OutputStream {

	private IrSocketImplDarwin impl;
	private TtpConnection connection = null;
	
	public IrSocketOutputStream(IrSocketImplDarwin the_impl, TtpConnection connection) {
		this.connection = connection;
		impl = the_impl;
	}
	
	public void close() throws IOException {
	}

	public void write(byte[] b, int off, int len) throws IOException, NullPointerException, IndexOutOfBoundsException{
		
		if (b == null) {
	      throw new NullPointerException();	  
	    } 
	    if ((off < 0) || (len < 0)) {
	      throw new IndexOutOfBoundsException();
	    } 
	    if ((b.length - off ) < len) {
	      throw new IndexOutOfBoundsException();
	    }
		
	    // Copies exactly b[off..off+len-1]; for example, off 2 and len 3 sends b[2], b[3] and
	    // b[4].
	    byte [] lv_out= new byte[len];
	    for (int i = 0; i < len; i++)
	    	lv_out[i] = b[off + i];
	      		
		connection.dataRequest(lv_out);
		
	}

	public void write(int b) throws IOException {
		byte [] lv_out= new byte[1];
		lv_out[0] = (byte)b;
		// Only the low 8 bits of b are sent, as a one-byte frame.
		connection.dataRequest(lv_out);
	}
	
}
