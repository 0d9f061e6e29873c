/*
 * Exports dives to an Excel workbook through Apache POI's HSSF model and streams it to a file that
 * is opened at construction. write() visits each dive, then serializes the shared workbook and
 * closes the stream even when a step fails. The sheet-filling helpers share a fixed layout: rows 0
 * and 1 hold the site and computer labels, row DATA_POS-2 holds the column headers, row DATA_POS-1
 * holds the tank labels, and one row per sample starts at DATA_POS. writeTime must run first,
 * because it creates the sample rows that every later helper fetches with getRow.
 */
package de.dalsavik.jtrak.persistence.ie.excel;

import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.UnitUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelWriter {

	/**
	 * Dives to export, walked in list order by write().
	 */
	private List<Dive> ivDive;
	/**
	 * Destination of the serialized workbook; it is opened in the constructor, so the file is
	 * created or truncated before write() runs.
	 */
	private FileOutputStream ivOs;
	/**
	 * Wrapper over ivOs used only to flush and close; closing it also closes ivOs.
	 */
	private PrintStream ivPs;
	/**
	 * First sample row; the header row sits two rows above it and the tank-label row one row
	 * above.
	 */
	private static int DATA_POS=5;
	/**
	 * One workbook shared by all dives; every cell style and font the helpers create is added to
	 * it.
	 */
	private HSSFWorkbook wb = new HSSFWorkbook();
	/**
	 * Unit choices for length, temperature and pressure, applied to every exported value.
	 */
	private Options ivSettings;

	public ExcelWriter(List<Dive> pv_dive, File pv_file, Options pvSettings) throws FileNotFoundException{
		ivDive=pv_dive;
		ivOs=new FileOutputStream(pv_file);
		ivPs=new PrintStream(ivOs);
		ivSettings=pvSettings;
	}

	/**
	 * Fills the workbook dive by dive, then writes it to the file. The finally block closes the
	 * stream even if writing fails, so each instance can write only once.
	 */
	public void write() throws IOException{
		try {
			for (int i = 0; i < ivDive.size(); i++) {
				writeDive(ivDive.get(i));
			}
			wb.write(ivOs);
			ivPs.flush();
		} finally {
			ivPs.close();
		}

	}
	private void writeDive(Dive pvDive) {

	}
	/**
	 * Puts the site label and value in row 0 and the computer label in row 1. getSite() must not
	 * return null, because toString is called on its result.
	 */
	private void writeHeadData(Dive pvDive, HSSFSheet pvSheet){
		String lvString=Resources.getString("mf.table.location")+":";
		HSSFRow lvRow=pvSheet.createRow((short)0);
		HSSFCell lvCell=lvRow.createCell((short)0);
		lvCell.setCellValue(lvString);
		lvString=pvDive.getSite().toString();
		lvCell=lvRow.createCell((short)1);
		lvCell.setCellValue(lvString);
		lvRow=pvSheet.createRow((short)1);
		lvString=Resources.getString("mf.txt.computer")+":";
		lvCell=lvRow.createCell((short)0);
		lvCell.setCellValue(lvString);
		lvCell=lvRow.createCell((short)1);
		lvCell.setCellValue(lvString);
	}
	/**
	 * Fills one sheet column by column: time in column 0, depth in 1, temperature in 2 for
	 * SmartProDive only, and RBT in 3 plus tank pressures from 4 onward for SmartComDive only.
	 * writeTime must come first, because the other helpers look rows up with getRow, which yields
	 * null for rows never created.
	 */
	private void writeData(LoggedDive pvDive,HSSFSheet pvSheet){
		writeTime(pvDive, pvSheet);
		writeDepth(pvDive, pvSheet);
		if(pvDive instanceof SmartProDive)
			writeTemp((SmartProDive)pvDive, pvSheet);
		if(pvDive instanceof SmartComDive){
			writePressure((SmartComDive)pvDive, pvSheet);
			writeRBT((SmartComDive)pvDive, pvSheet);
		}
	}
	/**
	 * Creates the header row and one row per sample; sample i is labelled formatMinutes(i*4), so
	 * sample 3 is given 12.
	 */
	private void writeTime(LoggedDive pvDive,HSSFSheet pvSheet){
		int lvOffset=DATA_POS;
		HSSFRow lvRow=pvSheet.createRow((short)DATA_POS-2);
		HSSFCell lvCell=lvRow.createCell((short)0);
		lvCell.setCellValue(Resources.getString("mf.table.time"));
		for (int i=0;i<pvDive.getLength();i++){
			lvRow=pvSheet.createRow((short)lvOffset);
			lvCell=lvRow.createCell((short)0);
			lvCell.setCellValue(UnitUtils.formatMinutes(i*4));
			lvOffset++;
		}
	}
	/**
	 * Depth is written relative to the first sample: readings of 1000 and 1500 become 0 and 500
	 * before unit conversion and rounding to one decimal.
	 */
	private void writeDepth(LoggedDive pvDive,HSSFSheet pvSheet){
		int lvOffset=DATA_POS;
		HSSFRow lvRow=pvSheet.getRow((short)DATA_POS-2);
		HSSFCell lvCell=lvRow.createCell((short)1);
		lvCell.setCellValue(Resources.getString("chart.depth")+" ["+UnitUtils.getLengthPrefix(ivSettings.getLength())+"]");
		int[] lvDepth=pvDive.getDepth_1mbar_Range();

		for (int i=0;i<pvDive.getLength();i++){
			lvRow=pvSheet.getRow((short)lvOffset);
			lvCell=lvRow.createCell((short)1);
			lvCell.setCellValue(UnitUtils.roundDouble(UnitUtils.formatLength(ivSettings.getLength(), lvDepth[i]-lvDepth[0]),1));
			lvOffset++;
		}
	}
	/**
	 * Writes the temperature trend converted to the chosen unit and rounded to one decimal; the
	 * array must hold at least getLength() entries.
	 */
	private void writeTemp(SmartProDive pvDive,HSSFSheet pvSheet){
		int lvOffset=DATA_POS;
		HSSFRow lvRow=pvSheet.getRow((short)DATA_POS-2);
		HSSFCell lvCell=lvRow.createCell((short)2);
		lvCell.setCellValue(Resources.getString("chart.temp")+" ["+UnitUtils.getTempPrefix(ivSettings.getTemperature())+"]");
		int[] lvTemp=pvDive.getTempTrend_01C_Range();
		for (int i=0;i<pvDive.getLength();i++){
			lvRow=pvSheet.getRow((short)lvOffset);
			lvCell=lvRow.createCell((short)2);
			lvCell.setCellValue(UnitUtils.roundDouble(UnitUtils.formatTemp(ivSettings.getTemperature(), lvTemp[i]),1));
			lvOffset++;
		}
	}
	/**
	 * Writes the RBT value wherever the dive marks it reliable; otherwise the cell gets the
	 * right-aligned text n/a, so the column mixes numbers and text.
	 */
	private void writeRBT(SmartComDive pvDive,HSSFSheet pvSheet){
		HSSFCell lvCell=null;
		HSSFCellStyle cs=wb.createCellStyle();
		int lvOffset=DATA_POS;
		int[] lvRBT=pvDive.getRBT_1min_res();
		cs.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		HSSFRow lvRow=pvSheet.getRow((short)DATA_POS-2);
		lvCell=lvRow.createCell((short)3);
		lvCell.setCellValue("RBT");
		for (int i=0;i<pvDive.getLength();i++){
			if (pvDive.isRBTReliableAtPos(i)){
				lvRow=pvSheet.getRow((short)lvOffset);
				lvCell=lvRow.createCell((short)3);
				lvCell.setCellValue(lvRBT[i]);
			}else{
				lvRow=pvSheet.getRow((short)lvOffset);
				lvCell=lvRow.createCell((short)3);
				lvCell.setCellStyle(cs);
				lvCell.setCellValue("n/a");
			}
			lvOffset++;
		}
	}
	/**
	 * Writes one pressure column per active tank for SmartTecDive, otherwise a single column 4.
	 * Raw values are integer-divided by 4 before being formatted in the chosen unit, so 803 gives
	 * 200.
	 */
	private void writePressure(SmartComDive pvDive,HSSFSheet pvSheet){
		HSSFCell lvCell=null;
		HSSFFont font=wb.createFont();
		HSSFCellStyle cs=wb.createCellStyle();
		HSSFRow lvRow;
		byte[] lvComm=null;
		int lvOffset=DATA_POS;
		int lvCOffset=4;
		int buffer=0;
		int[] lvPressure=pvDive.getTank_250mb_res();
		lvRow=pvSheet.getRow((short)DATA_POS-2);
		lvCell=lvRow.createCell((short)4);
		lvCell.setCellValue(Resources.getString("ss.txt.tank_reserve")+" ["+UnitUtils.getPressurePrefix(ivSettings.getPressure())+"]");
		// The bold style marks samples taken while that tank was in use; all other samples repeat
		// the last known value held in buffer.
		if (pvDive instanceof SmartTecDive) {
			cs.setFont(font);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				// Tank 1 column. Tank labels go in row DATA_POS-1, which is created by the first
				// active tank if it does not exist yet.
				if(pvDive.isTankOn()){
					lvRow=pvSheet.getRow((short)DATA_POS-1);
					if(lvRow==null) lvRow=pvSheet.createRow((short)DATA_POS-1);
					lvCell=lvRow.createCell((short)lvCOffset);
					lvCell.setCellValue("Tank 1");
					for (int i=0;i<pvDive.getLength();i++){
						int lvTank=pvDive.getTankAtPosition(i);
						if (lvTank==1){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellStyle(cs);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), lvPressure[i]/4));
							buffer=lvPressure[i]/4;
						}else if(DATA_POS==lvOffset){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), pvDive.getTankStartPressure()/1000));
							buffer=pvDive.getTankStartPressure()/1000;
						}else{
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), buffer));
						}
						lvOffset++;
					}
					// The next active tank moves one column right and restarts at the first sample
					// row, so the columns stay packed when a tank is off.
					lvCOffset++;
					lvOffset=DATA_POS;
				}
				if(pvDive.isTank2On()){
					lvRow=pvSheet.getRow((short)DATA_POS-1);
					if(lvRow==null) lvRow=pvSheet.createRow((short)DATA_POS-1);
					lvCell=lvRow.createCell((short)lvCOffset);
					lvCell.setCellValue("Tank 2");
					for (int i=0;i<pvDive.getLength();i++){
						int lvTank=pvDive.getTankAtPosition(i);
						if (lvTank==2){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellStyle(cs);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), lvPressure[i]/4));
							buffer=lvPressure[i]/4;
						}else if(DATA_POS==lvOffset){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), pvDive.getTank2StartPressure()/1000));
							buffer=pvDive.getTank2StartPressure()/1000;
						}else{
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), buffer));
						}
						lvOffset++;
					}
					lvCOffset++;
					lvOffset=DATA_POS;
				}
				// Tank D samples are those for which getTankAtPosition returns 3.
				if(pvDive.isTankDOn()){
					lvRow=pvSheet.getRow((short)DATA_POS-1);
					if(lvRow==null) lvRow=pvSheet.createRow((short)DATA_POS-1);
					lvCell=lvRow.createCell((short)lvCOffset);
					lvCell.setCellValue("Tank D");
					for (int i=0;i<pvDive.getLength();i++){
						int lvTank=pvDive.getTankAtPosition(i);
						if (lvTank==3){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellStyle(cs);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), lvPressure[i]/4));
							buffer=lvPressure[i]/4;
						}else if(DATA_POS==lvOffset){
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), pvDive.getTankDStartPressure()/1000));
							buffer=pvDive.getTankDStartPressure()/1000;
						}else{
							lvRow=pvSheet.getRow((short)lvOffset);
							lvCell=lvRow.createCell((short)lvCOffset);
							lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), buffer));
						}
						lvOffset++;
					}
					lvCOffset++;
					lvOffset=DATA_POS;
				}
		} else {
			// Without tank switching, every sample's pressure goes in column 4 with no style.
			for (int i=0;i<pvDive.getLength();i++){
				lvRow=pvSheet.getRow((short)lvOffset);
				lvCell=lvRow.createCell((short)lvCOffset);
				lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getPressure(), lvPressure[i]/4));
				lvOffset++;
			}
		}
	}
}
