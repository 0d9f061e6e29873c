/*
 * Maps a one-byte device type code to a dive object and then, by the same code, picks the parser
 * for that dive's profile. A caller first gets an empty dive from getDive and later passes it to
 * parseProfil, which switches on the dive's getDeviceType() value. Both switches list the same
 * twelve codes, and several of them share GalileoDive. Any other code gets a LoggedDive and is
 * never parsed.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.dc.curie.CurieParser;
import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinDive13;
import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinDiveParser_13;
import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinDive20;
import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinDiveParser_20;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoDive;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoParser;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZDive;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZDiveParser;

import org.apache.log4j.Logger;

public class DiveFactory
{
   private static Logger cvLog = Logger.getLogger(DiveFactory.class);

   private static final DiveFactory cvDongleFactory = new DiveFactory();

   /**
    * Passes import option 0, so getDive(t) gives the same result as getDive(t, (byte)0).
    */
   public static Dive getDive (byte pvType)
   {
      return DiveFactory.getDive(pvType, (byte)0);
   }
   
   /**
    * The chosen dive's constructor gets the import option unchanged. All listed codes are below
    * 0x80, so the signed byte matches them directly.
    */
   public static Dive getDive (byte pvType, byte pvImportOption)
   {
      switch (pvType)
      {
         case 0x10: return new SmartProDive(pvImportOption);
         case 0x11: return new GalileoDive(pvImportOption);
         case 0x12: return new AladinDive13(pvImportOption);
         case 0x13: return new AladinDive20(pvImportOption);
         case 0x14: return new SmartComDive(pvImportOption);
         case 0x15: return new GalileoDive(pvImportOption);
         case 0x18: return new SmartTecDive(pvImportOption);
         case 0x19: return new GalileoDive(pvImportOption);
         case 0x1C: return new SmartZDive(pvImportOption);
         case 0x20: return new GalileoDive(pvImportOption);
         case 0x22: return new GalileoDive(pvImportOption);
         case 0x24: return new GalileoDive(pvImportOption);
         // Unknown codes drop the import option, so type 0x17 with option 1 still returns a plain
         // LoggedDive.
         default:   return new LoggedDive();        
      }
   }

   /**
    * Picks the parser from the code the dive reports, not from its class. A dive whose code is not
    * listed returns with no parsing, exception or log entry.
    */
   public static void parseProfil (Dive pvDive)
   {
      switch (pvDive.getDeviceType())
      {
         case 0x10:  SmartProDiveParser.parseProfil(pvDive);      break;
         case 0x11:  GalileoParser.parseProfil(pvDive);           break;
         case 0x12:  AladinDiveParser_13.parseProfil(pvDive);     break;
         case 0x13:  AladinDiveParser_20.parseProfil(pvDive);     break;
         case 0x14:  SmartComDiveParser.parseProfil(pvDive);      break;
         case 0x15:  GalileoParser.parseProfil(pvDive);           break;
         case 0x18:  SmartTecDiveParser.parseProfil(pvDive);      break;
         // Code 0x19 is created as a GalileoDive but parsed by CurieParser rather than
         // GalileoParser.
         case 0x19:  CurieParser.parseProfil(pvDive);             break;
         case 0x1C:  SmartZDiveParser.parseProfil(pvDive);        break;
         case 0x20:  GalileoParser.parseProfil(pvDive);           break;
         case 0x22:  GalileoParser.parseProfil(pvDive);           break;
         case 0x24:  GalileoParser.parseProfil(pvDive);           break;
         default:                                                 break;
      }
   }
}
