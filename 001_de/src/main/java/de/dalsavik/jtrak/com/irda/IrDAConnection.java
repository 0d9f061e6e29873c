/*
 * Opens an IrSocket and caches its input and output streams, which stay null until connect()
 * succeeds. A volatile termination flag, set by terminate(), lets another thread request a stop.
 * An IOException from setup is logged with its stack trace and rethrown. close() only acts when a
 * socket was created.
 */
package de.dalsavik.jtrak.com.irda;

import de.dalsavik.irsocket.IrSocket;
import de.dalsavik.irsocket.exception.UnsupportedOSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Establish a connection to an IrDA device.
 */
public class IrDAConnection{
    
    /**
     * Volatile, so a terminate() call from another thread is seen by code that polls
     * isTerminated() between reads.
     */
    protected volatile boolean terminated = false;
    
    protected IrSocket socket = null;
    
    protected InputStream is = null;
    
    protected OutputStream os = null;


    
    public static final int MAX_RETRY = 1;
    
    public static final int DATA_RECIVE_OK = 0;
    public static final int DATA_RECIVE_ERROR = -1;
    public static final int NO_DATA = 1;
    
    public static final String SMART_CONNECT = "SMART_CONNECT";   
    public static final String SMART_FIND = "SMART_FIND";
    public static final String DATA_SIZE = "DATA_SIZE";
    
    

    private static Logger logger = Logger.getLogger(IrDAConnection.class);

    public void connect() throws Exception{
     try{
      createSocketConnection();
     }catch(UnsupportedOSException e1){
      logger.error(e1);
      throw e1;
   }catch(IOException e2){
       // The stack trace is built into a string only when ERROR logging is enabled for this
       // logger.
       if(Level.ERROR.isGreaterOrEqual(logger.getEffectiveLevel())){
           ByteArrayOutputStream bs = new ByteArrayOutputStream();
           PrintStream ps = new PrintStream(bs);
           ps.println("Error stack trace:");
           e2.printStackTrace(ps);
           logger.error(bs.toString());
       }
       throw e2;
   }
    }

    /**
     * Before connect() there is no socket, so this does nothing.
     */
    public void close() throws IOException{
     if(socket != null)
      socket.close();
    }
    
    
    private void createSocketConnection()throws IOException,UnsupportedOSException{
     socket = new IrSocket(1);
     is = socket.getInputStream();
     os= socket.getOutputStream();
    }
    
    
    
    
    /* Getter & Setter */
    public boolean isTerminated(){
     return terminated;
    }
    public IrSocket getSocket(){
     return socket;
    }
    public InputStream getIs(){
     return is;
    }
    public OutputStream getOs(){
     return os;
    }
    public void terminate() {
        terminated = true;
    }
  
    /**
     * This base version always throws, so a subclass must override it to do any work.
     */
    protected Object execute()throws Exception{
     throw new Exception();
    }
}
