/*
 * Buffers frames that the station callback pushes through putFrame and hands them out to readers.
 * Both read paths poll with Thread.yield until a frame is queued or close() sets the terminate
 * flag. read() drains frames through tempStream, while read(byte[],int,int) copies from bof.
 * Leftover bytes in bof are served first by read() as well.
 */
package de.dalsavik.irsocket.darwin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

/**
 * IrSocket <br>
 * IrSocketInputStream.java
 * 
 */
class IrSocketInputStream extends InputStream {

	private IrSocketImplDarwin impl;
	/**
	 * If read() gets no byte for more than 6 s, it closes the whole socket.
	 */
	private static long READ_TIMEOUT = 6000;	

	/**
	 * Frame queue; the callback thread appends and the reading thread removes from index 0.
	 */
	private Vector frameBuffer= null;
	private ByteArrayInputStream tempStream= null;
	/**
	 * Frame taken by the bulk read; the next unread byte is at bofSize - bytesInBof.
	 */
	private byte[] bof= null;
	private int bytesInBof;
	private int bofSize= 0;
	private long lastReadTime;
	/**
	 * Volatile so that a close() from the callback thread is seen by a reader polling in another
	 * thread.
	 */
	private volatile boolean terminate= false;	
	
	//constructor
	public IrSocketInputStream(IrSocketImplDarwin the_impl) {
		impl= the_impl;
	    frameBuffer= new Vector(150);
	    tempStream= new ByteArrayInputStream(new byte[0]);
	}

	//Methods extending InputStream
	
	public int read() throws IOException {
	    int res;
	    // Bulk-read leftovers come first; for example, bofSize 10 and bytesInBof 3 return bof[7]
	    // and leave 2.
	    if (bytesInBof > 0) return bof[bofSize - bytesInBof--] & 0xff;
	    this.lastReadTime = System.currentTimeMillis();	    
	    while (true) {
	    	if (terminate) throw new IOException("Stream closed");

	    	Thread.yield();
		    
		    res= tempStream.read();	    	
		    if (res != -1)
		    	return res;
			// Loads the next queued frame if there is one; otherwise tempStream stays exhausted
			// and the loop polls again.
			setNextTempStream();	    	
	        // The timeout tears the socket down, and the loop then exits only with the IOException
	        // once terminate is set.
	        if(System.currentTimeMillis() - this.lastReadTime > READ_TIMEOUT) {
					impl.close();
	        }
	    }
	  }

	public void putFrame(byte[] frame) {
		frameBuffer.addElement(frame);
	}

	private void setNextTempStream() {
	    if (frameBuffer.size() > 0) {
	    	byte [] frame= (byte[])frameBuffer.elementAt(0);
	    	frameBuffer.removeElementAt(0);
	    	try {tempStream.close();} catch(IOException e) {System.out.println(e);}
	    	tempStream= new ByteArrayInputStream(frame);
	    }
	}  
	
	@Override
	public void close() throws IOException {
		// Only sets the flag; queued frames are left as they are.
		terminate = true;
	}

	@Override
	public int available() throws IOException {
	    return impl.available();
	}

	@Override
	public long skip(long count) throws  IOException{
	    {int ret; long idx = 0;
	    // Skips by reading one byte at a time, so it blocks like read() and returns the number of
	    // bytes consumed.
	    try {for (idx = 0; idx < count; ++idx) {
	      ret= read();
	      if (ret < 0)
		break;
	    }
	    } catch (InterruptedIOException e) {}
	    return idx;
	    }
	}
	
	public int read(byte[]b, int off, int len) throws  IOException, NullPointerException, IndexOutOfBoundsException{
		
	    int res= 0;

	    if (b == null) {
	      throw new NullPointerException();
	    } else if((off < 0) || (len < 0)) {
	      throw new IndexOutOfBoundsException();
	    } else if ((b.length - off ) < len) {
	      throw new IndexOutOfBoundsException();
	    }

	    // Bytes left in tempStream are returned first, which can be fewer than len.
	    if (bytesInBof == 0 && tempStream.available() > 0) {
	      return tempStream.read(b, off, len);
	    }
	    if (bytesInBof == 0) {      
	      do {
	    	  if (terminate) throw new IOException("Stream closed");
			  Thread.yield();
		  } while ((!(frameBuffer.size() > 0)));
	      bof = (byte[])frameBuffer.elementAt(0);
	      frameBuffer.removeElementAt(0);
	      bofSize = bof.length;
	      bytesInBof = bof.length;
	    } 

	    if (bytesInBof != 0) {
	      // For example, with bytesInBof 5, len 8 copies 5 and returns 5, while len 3 copies 3 and
	      // leaves 2.
	      if (len >= bytesInBof)  {
		for (int i=0; i<bytesInBof; i++)
		  b[off+i] = bof[bofSize-bytesInBof+i];
		res = bytesInBof;
		bytesInBof = 0;
	      }
	      else {
		for (int i=0;i<len; i++)
		  b[off+i] = bof[bofSize -bytesInBof+i];
		res = len;
		bytesInBof -= len;
	      }
	    }

	    return res;
	}

}
