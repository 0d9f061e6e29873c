package de.dalsavik.jtrak.com.irda;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * read all dives from the dive computer
 */
public class IrdaDiveReader extends IrdaService {
 
 private Hashtable<Long, Long> iv_lastRecived;
 
 
 static Logger logger = Logger.getLogger(IrdaDiveReader.class);
 
 
 private long timeFirstRequiredDive = 0;
 
 
 private static IrdaDiveReader reader = null;
 
 
 private IrdaDiveReader() {
     
 }
 
 
 /**
  * Lazily creates the one shared reader, so a time set through setTimeFirstRequiredDive stays in
  * effect for later downloads.
  */
 public static IrdaDiveReader getInstance(){
     if(reader == null)
         reader = new IrdaDiveReader();
     return reader;
 }
 
 
 
 
 
 /**
  * Message 100 opens the progress dialogue, and message 101, sent in finally, always closes it.
  * Failures also send 7 with -1. The connection is assigned before connect(), so finally can close
  * it even when connect() fails.
  */
 public Vector<Dive> readDivesFromDC() throws Exception{

     Vector<Dive> dives = null;
     try{

      // progress dialogue
      sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
      // establish connection
      connection = new IrDAConnection();
      connection.connect();

      // Null when the device type is not supported.
      dives = execute();

      // start a new search only at next call
      connection.getSocket().terminate();
  }catch(UserTerminationException e){    
      logger.debug(e);
      // start a new search only at next call
      sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
      connection.getSocket().terminate();
      throw e;
  }catch(Exception ex){
      // internal error
      logger.error(ex);
      sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
      throw ex;
  }
  finally{
     sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
     // close only connection
     connection.close();
  }
  return dives;
 }
 
 
 
 
 
 
 protected Vector<Dive> execute()throws Exception{
  // output
  Vector<Dive> lv_res = null;

  byte lv_device_type = 0;
  long lv_ID = 0;

  long lv_timecounter = 0;
  long lv_timeoffset = 0;
  

  // temporary containers
  byte[] lv_data_array = new byte[4];


  InputStream is = connection.getIs();
  OutputStream os = connection.getOs();

  // ModResume
  os.write(27);

  //receive a response
  lv_data_array[0] = (byte)is.read();
      
  logger.debug("phase I: " + lv_data_array[0]);      

  /* Check / throw user termination */
  if(connection.isTerminated())
   throw new UserTerminationException();

  // DiveIDS
  os.write(TCUtils.getFullCommandU32((byte)28, 32000L));

  //reveive a response
  lv_data_array[1] =  (byte)is.read();
  
  logger.debug("phase II: " + lv_data_array[1]);


  // The download is refused only when neither reply equals 0x01.
  if((lv_data_array[0] != 0x01) && (lv_data_array[1] != 0x01))
   throw new IOException("Download nicht moeglich");

  /* Check / throw user termination */
  if(connection.isTerminated())
   throw new UserTerminationException();

  // GalileoTime
  os.write(26);

  //receive a response
  lv_data_array[0] = (byte)is.read();
  lv_data_array[1] = (byte)is.read();  
  lv_data_array[2] = (byte)is.read();  
  lv_data_array[3] = (byte)is.read();

  lv_timecounter = ByteUtils.ByteToU32(lv_data_array);
  
  // Offset between the host's current time on the TCUtils immersion scale and the device counter,
  // passed to the parser. For example, 5000 on the host and a counter of 3000 give 2000.
  lv_timeoffset = TCUtils.getTimeToImmersion(System.currentTimeMillis()) - lv_timecounter;
  
  /* Check / throw user termination */
  if(connection.terminated)
   throw new UserTerminationException();
     
  // READ_ID, get device id 
  os.write(20);

  //receive a response
  lv_data_array[0] = (byte)is.read();
  lv_data_array[1] = (byte)is.read();  
  lv_data_array[2] = (byte)is.read();  
  lv_data_array[3] = (byte)is.read();

  lv_ID = ByteUtils.ByteToU32(lv_data_array);

  /* Check / throw user termination */
  if(connection.isTerminated())
   throw new UserTerminationException();
      
  //////////////////////////////////////////////////////////////////////////



  // get time of first required dive
  long lv_time = getTimeFirstRequiredDive();

  
  
  //////////////////////////////////////////////////////////////////////////

  // check for supported device type
  os.write(16);
      
  // get receipt
  lv_device_type = (byte)is.read();

  // unsupported device type
  if(lv_device_type != 0x11 &&
     lv_device_type != 0x15 &&
     lv_device_type != 0x13 &&
     lv_device_type != 0x19 &&     
     lv_device_type != 0x17) {
   // Leaves lv_res null, so the caller gets null rather than an empty list.
   sendMessage(Message.createMessage(7, new IrdaStatusMessage(lv_res)));
   
  }else {

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   // initialize load
   // DataSizeU32(ID), returns padded size in bytes
   os.write(TCUtils.getFullCommand((byte)-58, lv_time, 10000));
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();  
   lv_data_array[2] = (byte)is.read();  
   lv_data_array[3] = (byte)is.read();

   // The reply is the size reported by the device, and 4 more bytes are read. For example, 1000
   // reported means 1004 bytes are downloaded.
   long lv_datasize = ByteUtils.ByteToU32(lv_data_array);

   // extra 4 bytes
   lv_datasize += 4;

   logger.debug("data to load: "+lv_datasize);

   // Keeps the int loop counter from overflowing, since a 32-bit size plus 4 can exceed
   // Integer.MAX_VALUE.
   if(lv_datasize > Integer.MAX_VALUE)
    throw new IOException("Download nicht moeglich");

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   ByteArrayOutputStream lv_data = new ByteArrayOutputStream();

   // Must follow the size request so the byte count is known before streaming starts.
   os.write(TCUtils.getFullCommand((byte)-60, lv_time, 10000));

   // reset progress status
   sendMessage(Message.createMessage(4, new IrdaStatusMessage(lv_device_type, lv_ID, new Integer(-1))));

   // download data, byte-wise
   float step = (float)100/lv_datasize;
   float progress = 0;
   for(int i=0; i < lv_datasize; i++) {

    /* Check / throw user termination */
    if(connection.isTerminated())
     throw new UserTerminationException();

    int lv_in = is.read();
    // End of stream aborts the download instead of storing -1 as a data byte.
    if(lv_in < 0)
     throw new IOException("Download nicht moeglich");
    byte lv_byte = (byte)lv_in;
    lv_data.write(lv_byte);
    String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(lv_byte));
    logger.debug("Irda IN-frame["+i+"] : 0x"+lnachricht);

    // update current load status bar
    sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer((int)(progress += step)))));
   }     

   // dive conversion
   DiveParser parser = new DiveParser(lv_data.toByteArray());
   lv_res = parser.parseDives(lv_device_type,lv_ID,lv_timeoffset);
   
   // Guarantees a non-null list for supported devices.
   if(lv_res == null)
       lv_res = new Vector<Dive>();
   
   
   // reset dive loads status
   sendMessage(Message.createMessage(6, new IrdaStatusMessage(lv_res)));
  }//device specific

  return lv_res;
 } 



 
 
 
 
 
//  Getter & Setter
 
 public long getTimeFirstRequiredDive() {
     return timeFirstRequiredDive;
 }
 
 public void setTimeFirstRequiredDive(long timeFirstRequiredDive) {
     this.timeFirstRequiredDive = timeFirstRequiredDive;
 }

 
 



 /**
  * Splits the downloaded bytes into dives. Each dive starts with the marker A5 A5 5A 5A, followed
  * by a 4-byte size that counts from the marker, header included.
  */
 private class DiveParser extends ByteArrayInputStream{
     
  public DiveParser(byte[] buf) {
      super(buf);
   }
  
  public Vector<Dive> parseDives(byte device,long deviceId,long timeOffset){

       Vector<Dive> diveList = new Vector<Dive>();

       byte[] diveBinary = null;
       Dive dive = null;


       // dive size array
       byte[] bytes = new byte[4];

       try {
        // Bytes outside a marker are skipped one at a time, so the scan resynchronises on the next
        // marker.
        while(available()> 0){
          if(next()){
           skip(4);
           read(bytes);
           // After the 8 header bytes, a dive can be at most the remaining bytes plus 8. For
           // example, 112 bytes left allow a size of 120. A larger size ends parsing, and no
           // further dives are read.
           long size = ByteUtils.ByteToU32(bytes);

           // dive must fit into the remaining data
           if(size > (long)available() + 8)
            break;

           // a size smaller than the header holds no dive; the header stays consumed
           if(size < 8)
            continue;

           // rewind header
           pos -= 8; 
           // pos was rewound to the marker, so diveBinary holds the header as well.
           diveBinary = new byte[(int)size];        

           logger.debug("Irda IN-frame size :" + size);

           for(int i=0;i<(int)size;i++)
            diveBinary[i] = (byte)read();
           // Null results are left out of the list.
           dive = DiveFactory.createDive(device,deviceId, diveBinary);
           if(dive != null) {
            diveList.add(dive);    
           }
          }else // try next byte
           skip(1);
        }
 } catch (IOException e) {
        // Only the read of the size bytes declares this. The dives parsed so far are still
        // returned.
        e.printStackTrace();
 }
         
 return diveList;
 }

  /**
   * Looks at the next four bytes without consuming them. Fewer than four remaining bytes never
   * match.
   */
  private boolean next() {
   if(available() < 4)
    return false;
    return   (buf[pos] == (byte)0xA5) &&
    (buf[pos+1] == (byte)0xA5) &&
    (buf[pos+2] == (byte)0x5A) &&
    (buf[pos+3] == (byte)0x5A);
  }
 }

}
