/*
 * Loads raw dive dumps from fixed files under stuff/raw_data and passes the bytes to the matching
 * device parser. Each returned dive gets a fixed device ID, and most readers also set a device
 * type code and an import option. Every reader follows the same steps: open the file, read once
 * into a buffer of fixed size, close, parse with both long arguments 0, then loop over the dives.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.dc.aladin_13.AladinDiveParser_13;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDiveParser;
import de.dalsavik.jtrak.dc.smartpro.SmartProDiveParser;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDiveParser;

import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.BoundedRangeModel;

import org.apache.log4j.Logger;

public class ReadDiveFromFileDZ {	

	private static final int DEVICE_COM = 0;
	private static final int DEVICE_PRO = 1;
	private static final int DEVICE_TEC = 2;	
	
	private static final int DEVICE_NR = 2;
	
	/**
	 * Device ID written into every dive these readers return.
	 */
	private static long devid = 10010638;
	
	static Logger
    logger = Logger.getLogger(ReadDiveFromFileDZ.class);

	// Reads the SmartCom raw dump file; the arguments are not used
	public static Vector<Dive> executeReadDives(String filename, int devType, BoundedRangeModel rangeModel) throws Exception {
		Vector<Dive> dives = null;
		
		FileInputStream fis = new FileInputStream("stuff/raw_data/raw_dives_smartcom");
		byte[] bt = new byte[102595];
	    // One read call fills at most the buffer. If it returns fewer bytes, the rest of the array
	    // stays zero, and file bytes past 102595 are never read.
	    fis.read(bt);
		fis.close();
		dives = SmartComDiveParser.executeParse(bt, 0L, 0L);
		for (int i = 0; i < dives.size(); i++) {
			Dive tg = dives.get(i);
			tg.setDeviceID(devid);
			// 20 is the type code IrdaSettingsWriter maps to SmartComSettings.
			tg.setDeviceType((byte) 20);
			tg.setImportOption((byte) 3);
		}				
		
		return dives;		
	}
	
	/**
	 * Delegates to the Aladin dump reader.
	 */
	public static Vector<Dive> executeReadDives() throws Exception {
		return readFromAladinFile();
	}
	
	private static Vector<Dive> readFromSmartComFile() throws Exception {
		Vector<Dive> dives = null;
		FileInputStream fis = new FileInputStream("stuff/raw_data/raw_dives_smartcom");
		byte[] bt = new byte[102595];
	    fis.read(bt);
		fis.close();
		dives = SmartComDiveParser.executeParse(bt, 0L, 0L);
		for (int i = 0; i < dives.size(); i++) {
			Dive tg = dives.get(i);
			tg.setDeviceID(devid);
			tg.setDeviceType((byte) 20);
			tg.setImportOption((byte) 3);
		}				
		return dives;
	}
	
	private static Vector<Dive> readFromSmartProFile() throws Exception {
		Vector<Dive> dives = null;
		FileInputStream fis = new FileInputStream("stuff/raw_data/raw_dives_smartpro");
		byte[] bt = new byte[3380];
	    fis.read(bt);
		fis.close();
		dives = SmartProDiveParser.executeParse(bt, 0L, 0L);
		for (int i = 0; i < dives.size(); i++) {
			Dive tg = dives.get(i);
			tg.setDeviceID(devid);
			// 16 is the code IrdaSettingsWriter maps to SmartProSettings, matching the SmartPro
			// parser used here.
			tg.setDeviceType((byte) 16);
			tg.setImportOption((byte) 3);
		}				
		return dives;
	}
		
	private static Vector<Dive> readFromSmartTecFile() throws Exception {
		Vector<Dive> dives = null;
		FileInputStream fis = new FileInputStream("stuff/raw_data/raw_dives_smarttec");
		byte[] bt = new byte[64595];
	    fis.read(bt);
		fis.close();
		dives = SmartTecDiveParser.executeParse(bt, 0L, 0L);
		for (int i = 0; i < dives.size(); i++) {
			// SmartTec dives get only the device ID; their type and import option stay as the
			// parser returned them.
			Dive tg = dives.get(i);
			tg.setDeviceID(devid);
		}				
		return dives;
	}
	
	private static Vector<Dive> readFromAladinFile() throws Exception {
		Vector<Dive> dives = null;
		FileInputStream fis = new FileInputStream("stuff/raw_data/raw_dives_aladin_tec");
		byte[] bt = new byte[14720];
	    fis.read(bt);
		fis.close();
		dives = AladinDiveParser_13.executeParse(bt, 0L, 0L);
		for (int i = 0; i < dives.size(); i++) {
			Dive tg = dives.get(i);
			tg.setDeviceID(devid);
			// 18 is the code IrdaSettingsWriter maps to AladinSettings_13, matching the Aladin 13
			// parser used here.
			tg.setDeviceType((byte) 18);
			tg.setImportOption((byte) 3);
		}				
		return dives;
	}

}
