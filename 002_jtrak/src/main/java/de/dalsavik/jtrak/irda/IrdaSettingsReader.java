/*
 * Reads a dive computer's settings over an IrDA link by sending single command bytes and turning
 * the fixed-length replies into a SmartSettings object. readSettingsFromDC opens a connection,
 * stores it in the inherited connection field, calls execute, and closes the connection in a
 * finally block. execute first asks for a device-type byte and picks the SmartSettings subclass
 * from it. It then sends a fixed sequence of common commands, followed by commands specific to
 * that subclass, checking connection.isTerminated after each reply. Replies after the type byte go
 * through failOnEndOfStream, so a closed stream raises EOFException rather than handing back -1.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.dc.aladin_13.AladinSettings_13;
import de.dalsavik.jtrak.dc.aladin_20.AladinSettings_20;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZSettings;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;
import de.dalsavik.jtrak.dc.smartpro.SmartProSettings;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A singleton service: callers obtain it through getInstance and call readSettingsFromDC. Each
 * call opens and closes its own connection.
 */
public class IrdaSettingsReader extends IrdaService
{
   /**
    * Holds the single shared instance. It stays null until getInstance is first called.
    */
   private static IrdaSettingsReader settingsReader = null;

   /**
    * Private so that instances come only from getInstance.
    */
   private IrdaSettingsReader()
   {
   };

   /**
    * Creates the instance lazily on the first call; every later call returns that same object.
    */
   public static IrdaSettingsReader getInstance()
   {
      if (settingsReader == null)
         settingsReader = new IrdaSettingsReader();
      return settingsReader;
   }

   /**
    * Returns null when the device-type byte is not one of the six codes that execute recognises.
    */
   public SmartSettings readSettingsFromDC() throws Exception
   {
      Object result = null;
      try
      {
         // The connection must be stored in the field before execute runs, because execute reaches
         // its streams through this field.
         connection = new IrDAConnection();
         connection.connect();
         result = execute();
         // On success the socket is terminated explicitly before the finally block closes the
         // connection.
         connection.getSocket().terminate();
      }
      catch (final UserTerminationException e)
      {
         // A user cancellation also terminates the socket before the exception is rethrown. Other
         // exceptions skip the terminate step and reach close in the finally block.
         connection.getSocket().terminate();
         throw e;
      }
      catch (final Exception ex)
      {
         throw ex;
      }
      finally
      {
         connection.close();
      }

      // execute declares Object as its return type, so the result is cast back here; a null result
      // stays null.
      return (SmartSettings) result;
   }

   /**
    * The order of commands matters. Every command byte is followed by reading exactly as many
    * reply bytes as that command returns, so reading one byte too few or too many would shift
    * every later reply.
    */
   protected Object execute() throws Exception
   {
      SmartSettings settings = null;
      // This buffer is reused for every multi-byte reply. Two-byte reads overwrite only slots 0
      // and 1 and leave older bytes in slots 2 and 3.
      byte[] data = new byte[4];

      final InputStream raw = connection.getIs();
      final InputStream is = failOnEndOfStream(raw);
      final OutputStream os = connection.getOs();

      /* GERAETETYP AUSLESEN */
      os.write(16);
      // The type byte is read from the raw stream, not the EOF-checking wrapper. An end of stream
      // therefore gives -1, which casts to byte -1, matches no type, and leaves settings null.
      byte value1 = (byte) raw.read();
      if (connection.isTerminated())
         throw (new UserTerminationException());

      // Only codes 24, 28, 20, 16, 18 and 19 select a settings class. Any other value skips every
      // remaining command, and execute returns null.
      if (value1 == 24)
         settings = new SmartTecSettings();
      else if (value1 == 28)
         settings = new SmartZSettings();
      else if (value1 == 20)
         settings = new SmartComSettings();
      else if (value1 == 16)
         settings = new SmartProSettings();
      else if (value1 == 18)
         settings = new AladinSettings_13();
      else if (value1 == 19)
         settings = new AladinSettings_20();

      if (settings != null)
      {
         /* DEVICE ID AUSLESEN */
         os.write(20);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();
         data[2] = (byte) is.read();
         data[3] = (byte) is.read();

         // The four reply bytes are combined by ByteUtils.ByteToU32 into a long, which can hold
         // the full unsigned 32-bit range.
         long value5 = ByteUtils.ByteToU32(data);
         settings.setDeviceID(value5);

         // Cancellation is checked after each exchange, so a user abort stops the sequence before
         // the next command byte is sent.
         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* DEVICE SOFTWARE VERSION AUSLESEN */
         os.write(19);
         value1 = (byte) is.read();
         // The software version byte goes through BCDByteToU8, unlike the other single-byte
         // replies, which use ByteToU8.
         short value5OneByte = ByteUtils.BCDByteToU8(value1);
         settings.set_software_version(value5OneByte);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* DEVICE HARDWARE VERSION AUSLESEN */
         os.write(17);
         // The hardware version reply is decoded the same way as the software version, with
         // BCDByteToU8.
         value5OneByte = ByteUtils.BCDByteToU8((byte) is.read());
         settings.set_hardware_version(value5OneByte);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* ANZAHL DER TAUCHGAENGE AUSLESEN */
         os.write(25);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();
         // Only data[0] and data[1] were refreshed for this reply; the stale bytes in slots 2 and
         // 3 are left over from the device ID.
         int value6 = ByteUtils.ByteToU16(data);
         settings.set_total_number_dives(value6);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* BETRIEBSZEIT AUSLESEN */
         os.write(24);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();
         data[2] = (byte) is.read();
         data[3] = (byte) is.read();

         value5 = ByteUtils.ByteToU32(data);
         settings.set_time_counter(value5);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* LUFTDRUCK AUSLESEN */
         os.write(-15);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();
         int value7 = ByteUtils.ByteToU16(data);
         settings.set_ambient_pressure(value7);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* BATTERIESPANNUNG AUSLESEN */
         os.write(52);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();

         value7 = ByteUtils.ByteToU16(data);
         settings.set_battery(value7);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* TAUCH-EINSTELLUNGEN AUSLESEN */
         os.write(49);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();

         // The dive settings reply is the only two-byte value decoded as signed, through
         // ByteToS16; the other two-byte replies use ByteToU16.
         short value8 = ByteUtils.ByteToS16(data);
         settings.set_dive_settings(value8);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* MAX. TAUCHTIEFE AUSLESEN */
         os.write(55);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();

         int value9 = ByteUtils.ByteToU16(data);
         settings.set_max_depth_limit(value9);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* MAX. GEWUENSCHTER PPO2 AUSLESEN */
         os.write(48);
         data[0] = (byte) is.read();
         data[1] = (byte) is.read();

         value7 = ByteUtils.ByteToU16(data);
         settings.setMaxPPO(value7);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* HINTERGRUNDLICHT AUSLESEN */
         os.write(56);
         value1 = (byte) is.read();
         // A byte cast from read() can be negative, for example 200 becomes -56. ByteToU8 widens
         // it to a short so the backlight value keeps its unsigned meaning.
         short value10 = ByteUtils.ByteToU8(value1);

         settings.set_backlight_duration(value10);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         /* AUTOMATISCHER O2-MIX MODUS AUSLESEN */
         os.write(50);
         value1 = (byte) is.read();
         value10 = ByteUtils.ByteToU8(value1);

         settings.set_reset_o2_mix(value10);

         if (connection.isTerminated())
            throw (new UserTerminationException());

         // The blocks below run only for the matching settings classes and add replies that only
         // those device types receive. Each block checks its own class independently.
         if (settings instanceof AladinSettings_13)
         {
            /* AUSGANGS O2-MIX AUSLESEN */
            os.write(70);
            value1 = (byte) is.read();
            value10 = ByteUtils.ByteToU8(value1);

            ((AladinSettings_13) settings).setO2_mixture_1(value10);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* FUNKTIONALE VIELFALT AUSLESEN */
            os.write(TCUtils.GET_FEATURE_SET);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();
            data[2] = (byte) is.read();
            data[3] = (byte) is.read();

            value5 = ByteUtils.ByteToU32(data);
            ((AladinSettings_13) settings).setFeatureSet(value5);

            if (connection.isTerminated())
               throw (new UserTerminationException());
         }

         if (settings instanceof AladinSettings_20)
         {
            /* O2-MIX WAEHREND DES TAUCHENS AUSLESEN */
            os.write(72);
            value1 = (byte) is.read();
            value10 = ByteUtils.ByteToU8(value1);

            ((AladinSettings_20) settings).setO2_mixture_d(value10);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* MAX. GEWUENSCHTER PPO2 WAEHREND DES TAUCHENS AUSLESEN */
            os.write(68);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((AladinSettings_20) settings).setMax_ppo_d(value7);

            if (connection.isTerminated())
               throw (new UserTerminationException());
         }

         if (settings instanceof SmartComSettings)
         {
            /* PERSOENLICHE AKUSTISCHE SIGNALE AUSLESEN */
            os.write(61);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartComSettings) settings).set_buzzer_off(value7);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* TANK-RESERVE-DRUCK AUSLESEN */
            os.write(63);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartComSettings) settings).set_tank_reserve_pressure(value7);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* TANK-WARN-DRUCK AUSLESEN */
            os.write(62);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartComSettings) settings).set_tank_warning_pressure(value7);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* SENSITIVITAT MOTION-DETEKTOR AUSLESEN */
            os.write(60);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartComSettings) settings).set_work_sensitivity(value7);

            if (connection.isTerminated())
               throw (new UserTerminationException());
         }

         if (settings instanceof SmartTecSettings)
         {
            /* MAX. GEWUENSCHTER PPO2 WAEHREND DES *
             * TAUCHENS TANK 2 AUSLESEN                 */
            os.write(67);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartTecSettings) settings).setMax_ppo_2(value7);
            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* MAX. GEWUENSCHTER PPO2 WAEHREND DES TAUCHENS AUSLESEN */
            os.write(68);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();

            value7 = ByteUtils.ByteToU16(data);
            ((SmartTecSettings) settings).setMax_ppo_d(value7);
            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* O2-MIX AM AUSGANG AUSLESEN */
            os.write(70);
            value1 = (byte) is.read();
            value10 = ByteUtils.ByteToU8(value1);
            ((SmartTecSettings) settings).setO2_mixture_1(value10);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* ZWEITEN O2-MIX AM AUSGANG AUSLESEN */
            os.write(71);
            value1 = (byte) is.read();
            value10 = ByteUtils.ByteToU8(value1);
            ((SmartTecSettings) settings).setO2_mixture_2(value10);

            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* O2-MIX WAEHREND DES TAUCHENS AUSLESEN */
            os.write(72);
            value1 = (byte) is.read();
            value10 = ByteUtils.ByteToU8(value1);
            ((SmartTecSettings) settings).setO2_mixture_d(value10);
            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* DRUCKSAENSOR 1 GEPAART AUSLESEN */
            os.write(73);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();
            value7 = ByteUtils.ByteToU16(data);
            ((SmartTecSettings) settings).setTank1paaring((value7 != 0) ? true : false);
            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* DRUCKSAENSOR 2 GEPAART AUSLESEN */
            os.write(74);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();
            value7 = ByteUtils.ByteToU16(data);
            ((SmartTecSettings) settings).setTank2paaring((value7 != 0) ? true : false);
            if (connection.isTerminated())
               throw (new UserTerminationException());

            /* DRUCKSAENSOR D GEPAART AUSLESEN */
            os.write(75);
            data[0] = (byte) is.read();
            data[1] = (byte) is.read();
            value7 = ByteUtils.ByteToU16(data);
            ((SmartTecSettings) settings).setTankDpaaring((value7 != 0) ? true : false);
            if (connection.isTerminated())
               throw (new UserTerminationException());
         }
      }
      // Returns null when the device type was unrecognised; otherwise returns a settings object
      // filled by every command that applied to its class.
      return settings;
   }

   /**
    * Wraps a stream so that the single-byte read used by execute cannot silently return -1.
    */
   private static InputStream failOnEndOfStream(final InputStream in)
   {
      return new FilterInputStream(in)
      {
         @Override
         public int read() throws IOException
         {
            // FilterInputStream.read passes the call on to the wrapped stream, and a negative
            // result means that stream has ended.
            final int b = super.read();
            if (b < 0)
               throw new EOFException();
            return b;
         }
      };
   }
}
