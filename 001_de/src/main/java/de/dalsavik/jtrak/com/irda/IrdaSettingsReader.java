package de.dalsavik.jtrak.com.irda;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Read settings from divecomputer
 */
public class IrdaSettingsReader extends IrdaService {
    
    
    private static Logger logger = Logger.getLogger(IrdaSettingsReader.class);
    
    
    
    
    private IrDAProgressListener ivProgressListener;
    
    

    
    
    
    /**
     * Shared instance. step and progress are fields so that readInfoText can advance the same
     * progress value.
     */
    private static IrdaSettingsReader settingsReader = null;
    
    private float step;
    
    private float progress;
    
    private IrdaSettingsReader() {
        
    }
    
    public static IrdaSettingsReader getInstance(){
        if(settingsReader == null)
            settingsReader = new IrdaSettingsReader();
        return settingsReader;
    }
    
    
    
    /**
     * Uses the same message sequence as the dive reader: 100 first, 101 always last, and 7 with -1
     * on failure. Returns null for unsupported devices; otherwise execute only produces
     * GalileoSettings, so the cast holds.
     */
    public GalileoSettings readSettingsFromDC() throws Exception{
     Object lv_res = null;
     try{
      sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
      connection = new IrDAConnection();
      connection.connect();
      lv_res = execute();
      // start a new search only at next call
      connection.getSocket().terminate();
  }catch(UserTerminationException e){
      // start a new search only at next call
      sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
      connection.getSocket().terminate();
      throw e;
  }catch(Exception ex){
      // internal error
      sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
      throw ex;
  }
  finally{
   sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
   // dispose only connection
   connection.close();
  }
  return (GalileoSettings)lv_res;
 }
 
 

 
 
 
 
 
 
 
 /**
  * Sends the commands in a fixed order and reads each reply's exact byte count before the next
  * command. One progress step is added per command, and the two info texts add 40 line steps.
  * Returns null for unsupported device types.
  */
 protected Object execute()throws Exception{
  
     
  // output
  SmartSettings lv_ss = null;


  // number of commands to be sent to progress bar
  int lv_nbrOfCmds = 52;

  // temporary containers
  
  byte lv_device_type = 0;
  byte lv_byte = 0;
  long lv_ID = 0;
  byte[] lv_data_array = new byte[4];

  // prepare progress bar
  class Update {
   /**
    * Message 5 carries the progress in percent as a Float.
    */
   void progress(float progress) {
    sendMessage(Message.createMessage(5, 
      new IrdaStatusMessage(Float.valueOf(progress))));
   }
  };
  Update updater = new Update();

  
  
  
  InputStream raw = connection.getIs();
  // End of stream throws instead of turning into 0xFF bytes.
  InputStream is = failOnEndOfStream(raw);
  OutputStream os = connection.getOs();
  
  
  // READ_DEVICE_TYPE
  os.write(16);
  // get receipt; end of stream gives 0xFF, which matches no device type
  lv_device_type = (byte)raw.read();

  /* Check / throw user termination */
  if(connection.isTerminated())
   throw new UserTerminationException();

  // those all have same base class
  if(lv_device_type == 0x11 ||
     lv_device_type == 0x15 ||           
     lv_device_type == 0x19 ||
     lv_device_type == 0x17 ||
     lv_device_type == 0x13 ) {

   // All accepted types map to GalileoSettings, so the instanceof branch below always runs when
   // lv_ss is set.
   lv_ss = new GalileoSettings();
   lv_ss.setDeviceType(lv_device_type);
  }

  // calculate progress increment
  step = (float)100/lv_nbrOfCmds;
  // Reset on every call because the singleton keeps these fields. For example, step = 100/52 ≈
  // 1.92.
  progress = 0;

  // lv_ID is still 0 in the reset message below, because the device id is read afterwards.
  if(lv_ss != null) {    

   // reset progress status
   sendMessage(Message.createMessage(4,
    new IrdaStatusMessage(lv_device_type, lv_ID, new Integer(-1))));  

   // READ_ID
   os.write(20);
   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();  
   lv_data_array[2] = (byte)is.read();  
   lv_data_array[3] = (byte)is.read();
   long lv_long = ByteUtils.ByteToU32(lv_data_array);
   lv_ss.setDeviceID(lv_long);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);

   // READ_SOFTWARE_VERSION
   os.write(19);
   // BCD encoded
   lv_byte = (byte)is.read();
   short lv_short = ByteUtils.BCDByteToU8(lv_byte);
   lv_ss.set_software_version(lv_short);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_HARDWARE_VERSION
   os.write(17);
   // BCD encoded
   lv_short = ByteUtils.BCDByteToU8((byte)is.read());

   lv_ss.set_hardware_version(lv_short);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_TOTAL_NUMBER_DIVE(S)
   os.write(25);

   //receive a response
   lv_data_array[0] = (byte)is.read();
   // Two-byte replies overwrite only the first two array entries.
   lv_data_array[1] = (byte)is.read();

   int lv_int = ByteUtils.ByteToU16(lv_data_array);
   lv_ss.set_total_number_dives(lv_int);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_UNIT_NUMBER_DIVE_TIME
   os.write(24);

   // receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();  
   lv_data_array[2] = (byte)is.read();  
   lv_data_array[3] = (byte)is.read();

   lv_long = ByteUtils.ByteToU32(lv_data_array);                
   lv_ss.set_dive_time(lv_long);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_AMBIENT_PRESSURE
   os.write(-15);

   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();

   lv_int = ByteUtils.ByteToU16(lv_data_array);
   lv_ss.set_ambient_pressure(lv_int);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_BATTERY
   os.write(52);
   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();

   lv_int = ByteUtils.ByteToU16(lv_data_array);
   lv_ss.set_battery(lv_int);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_DIVE_SETTINGS
   os.write(49);
   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();

   // Decoded as signed 16-bit, unlike the unsigned reads around it.
   lv_short = ByteUtils.ByteToS16(lv_data_array);
   lv_ss.set_dive_settings(lv_short);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_MAXDEPTHLIMIT
   os.write(55);
   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();

   lv_int = ByteUtils.ByteToU16(lv_data_array);

   lv_ss.set_max_depth_limit(lv_int);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);

   // send READ_LIMIT_PPO2
   os.write(48);
   //receive a response
   lv_data_array[0] = (byte)is.read();
   lv_data_array[1] = (byte)is.read();

   lv_int = ByteUtils.ByteToU16(lv_data_array);
   lv_ss.setMaxPPO(lv_int);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_BACKLIGHT_DURATION
   os.write(56);
   //receive a response
   lv_short = ByteUtils.ByteToU8((byte)is.read());                

   lv_ss.set_backlight_duration(lv_short);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   // READ_MOD_SETTINGS
   os.write(50);
   //receive a response
   lv_short = ByteUtils.ByteToU8((byte)is.read());

   lv_ss.set_reset_o2_mix(lv_short);

   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   updater.progress(progress += step);


   
   //////////////////////////////////////////////////////////////////////////

   // per classes type differences
   if(lv_ss instanceof GalileoSettings ) {                


    // get clear bits
    os.write(TCUtils.GET_CONSTCLR_SET2);

    //receive a receipt
    lv_data_array[0] = (byte)is.read();
    lv_data_array[1] = (byte)is.read();
    lv_data_array[2] = (byte)is.read();
    lv_data_array[3] = (byte)is.read();

    long constClr  = ByteUtils.ByteToU32(lv_data_array);

    os.write(TCUtils.GET_CONSTSET_SET2);

    //receive a receipt
    lv_data_array[0] = (byte)is.read();
    lv_data_array[1] = (byte)is.read();
    lv_data_array[2] = (byte)is.read();
    lv_data_array[3] = (byte)is.read();

    long constSet = ByteUtils.ByteToU32(lv_data_array);

    // A bit counts as fixed if the device reports it as constant-set or constant-cleared. ~ works
    // on all 64 bits, so the stored mask also has bits 32 to 63 set. For example, constClr 0x0F
    // and constSet 0xF0 give constBits 0xFF and a mask of 0xFFFFFFFFFFFFFF00.
    long constBits = (constSet | constClr);

    logger.debug("constSet : " + constSet);
    logger.debug("constClr : " + constClr);
    logger.debug("constBits : " + constBits);


    // mark only the changeable bits
    ((GalileoSettings)lv_ss).setDive_constSetClr_2(~ (constBits));  

    // get settings
    os.write(TCUtils.GET_DIVE_SETTINGS2);     

    //receive a receipt
    lv_data_array[0] = (byte)is.read();
    lv_data_array[1] = (byte)is.read();
    lv_data_array[2] = (byte)is.read();
    lv_data_array[3] = (byte)is.read();


    // Fixed bits are zeroed before storing, so only the changeable bits keep their value.
    long settings = ByteUtils.ByteToU32(lv_data_array);

    logger.debug("settings : " + settings);

    // keep only the changeable bits
    ((GalileoSettings)lv_ss).setDive_settings_2(settings & ~constBits);

    /* Check / throw user termination */
    if(connection.isTerminated())
     throw new UserTerminationException();

    updater.progress(progress += step);


    // Owner and emergency texts are read only for type 0x11. Other types receive at once the 40
    // steps those 40 lines would have added.
    if(lv_device_type == 0x11) {

     String txt = readInfoText(TCUtils.GET_OWNERINFO,os,is);             

     ((GalileoSettings)lv_ss).setOwnerInfo( txt );
     logger.debug("txt : " + txt);



     txt = readInfoText(TCUtils.GET_EMERGENCY,os,is);

     ((GalileoSettings)lv_ss).setEmergInfo( txt );
     logger.debug("txt : " + txt);
    }                
    else {
     updater.progress(progress += ((float)40*step));
    }

   } // GalileoSettings
      
   // Message 2 delivers the finished settings.
   sendMessage(Message.createMessage(2, new IrdaStatusMessage(lv_ss)));
  }
  else {
   // unsupported device
   sendMessage(Message.createMessage(7, new IrdaStatusMessage(Integer.valueOf((int)0))));
  }


  return lv_ss;
 }





 /**
  * Reads 20 lines of 32 bytes, one command per line, into a 640-byte buffer (20 × 32). Each line
  * is cut at its first 0 byte, which becomes a newline so the lines can be split again later.
  */
 private String readInfoText(byte[] cmd,OutputStream os,InputStream is) throws Exception{


  byte[] lv_info = new byte[640];
  for (int i=0;i<lv_info.length;i++)
   lv_info[i] = 0;

  int lv_sizePerLine = 32;
  byte[] lv_data = new byte[lv_sizePerLine];

  int lv_Pos = 0;

  for(int iLine=0; iLine < 20; iLine++) {           

   os.write(TCUtils.getFull2BytesCommandU32(cmd,(long)iLine));                

   for(int i=0; i < lv_sizePerLine; i++) {

    /* Check / throw user termination */
    if(connection.isTerminated())
     throw new UserTerminationException();

    lv_data[i] = (byte)is.read();
    String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(lv_data[i]));
    logger.debug("Irda IN-frame["+i+"] : 0x"+lnachricht);

   }
            
   // cut terminating 0 , NL at end needed in database to seperate lines again
   int iEnd = 0; 
   for(; iEnd < lv_data.length - 1; iEnd++)
    if(lv_data[iEnd] == 0)
     break;
   lv_data[iEnd] = 0x0A; // \n

   logger.debug("End of line["+iLine+"]");

   // Count includes the newline. For example, 'A', 'B', 0, ... copies 3 bytes: 'A', 'B', '\n'.
   iEnd++;
   // cut data
   System.arraycopy(lv_data, 0, lv_info, lv_Pos, iEnd);
   lv_Pos += iEnd;


   /* Check / throw user termination */
   if(connection.isTerminated())
    throw new UserTerminationException();

   // One step per line, giving 20 per text.
   sendMessage(Message.createMessage(5, 
    new IrdaStatusMessage(Float.valueOf(progress += step))));
  }
        
  // Only the filled part of the buffer is decoded, so unused zero bytes after the last line are
  // left out of the string.
  return new String(lv_info, 0, lv_Pos, "UTF-8");
 }   
 
 private static InputStream failOnEndOfStream(final InputStream in){
  return new FilterInputStream(in){
   @Override
   public int read() throws IOException{
    final int b = super.read();
    if(b < 0)
     throw new EOFException();
    return b;
   }
  };
 }

}
