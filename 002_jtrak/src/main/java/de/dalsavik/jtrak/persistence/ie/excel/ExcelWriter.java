/*
 * Exports dives to an Excel .xls workbook through Apache POI HSSF, one sheet per dive, named by
 * its formatted date and time. Each sheet starts with location and computer-name rows. For logged
 * dives, a header row and one row per sample follow, with columns for time, depth, temperature for
 * SmartPro dives, and tank pressure and RBT for SmartCom dives. writeTime must run before the
 * other column writers, because it creates the sample rows they fetch with getRow. The workbook is
 * built in memory and streamed to the file opened in the constructor only when write runs.
 */
package de.dalsavik.jtrak.persistence.ie.excel;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.util.TypeMap;
import de.dalsavik.jtrak.util.UnitUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

public class ExcelWriter {

  // first sheet row holding sample data; the column headers sit above it
  private static int DATA_POS = 5;

  /**
   * Each element must be a Dive, because write casts every element and any other type throws
   * ClassCastException.
   */
  private Object[] ivDives;
  private FileOutputStream ivOs;
  private PrintStream ivPs;
  private HSSFWorkbook wb = new HSSFWorkbook();
  private JTrakSettings ivSettings;

  /**
   * The target file is opened, and created or truncated, right here, so a bad path fails at
   * construction. The stream stays open until write closes it.
   */
  public ExcelWriter(Object[] pv_dives, File pv_file,
      JTrakSettings pvSettings)
      throws FileNotFoundException {
    ivDives = pv_dives;
    ivOs = new FileOutputStream(pv_file);
    ivPs = new PrintStream(ivOs);
    ivSettings = pvSettings;
  }

  public void write() throws IOException {
    try {
      for (int i = 0; i < ivDives.length; i++) {
        writeDive((Dive) (ivDives[i]));
      }
      // All sheets are complete before the workbook is serialized in one pass.
      wb.write(ivOs);
      ivPs.flush();
    } finally {
      // Closing the PrintStream also closes the wrapped file stream, even when building a sheet
      // throws.
      ivPs.close();
    }
  }

  private void writeDive(Dive pvDive) {

    String lvTime = UnitUtils.formatTimeShort(pvDive.getDate(),
        pvDive.getTimeZone());
    String lvDate = UnitUtils.formatDate(pvDive.getDate(),
        pvDive.getTimeZone());

    // POI rejects a duplicate sheet name, so two dives with the same formatted date and time throw
    // here.
    HSSFSheet lvSheet = wb.createSheet(lvDate + " " + lvTime);

    writeHeadData(pvDive, lvSheet);

    // Dives that are not LoggedDive get only the two head rows.
    if (pvDive instanceof LoggedDive)
      writeData((LoggedDive) pvDive, lvSheet);
  }

  /**
   * Writes rows 0 and 1, each with a localized label in column 0 and the value in column 1.
   */
  private void writeHeadData(Dive pvDive, HSSFSheet pvSheet) {

    String lvString = Resources.getString("mf.table.location") + ":";
    HSSFRow lvRow = pvSheet.createRow(0);
    lvRow.createCell((short) 0).setCellValue(lvString);
    lvString = Resources.keyToUnnamed(pvDive.getLocation());
    lvRow.createCell((short) 1).setCellValue(lvString);

    lvRow = pvSheet.createRow(1);
    lvString = Resources.getString("mf.txt.computer") + ":";
    lvRow.createCell((short) 0).setCellValue(lvString);
    // Looks up the computer name in TypeMap, keyed by the boxed device type, and casts the result
    // to String.
    lvString = (String) TypeMap.getType(new Integer(pvDive.getDeviceType()),
        TypeMap.GETTER_COMPUTERNAME);
    lvRow.createCell((short) 1).setCellValue(lvString);
  }

  private void writeData(LoggedDive pvDive, HSSFSheet pvSheet) {

    // Order matters: writeTime creates the header row and every sample row, and the later writers
    // only fetch them.
    writeTime(pvDive, pvSheet);
    writeDepth(pvDive, pvSheet);
    if (pvDive instanceof SmartProDive)
      writeTemp((SmartProDive) pvDive, pvSheet);
    if (pvDive instanceof SmartComDive) {
      writePressure((SmartComDive) pvDive, pvSheet);
      writeRBT((SmartComDive) pvDive, pvSheet);
    }
  }

  private void writeTime(LoggedDive pvDive, HSSFSheet pvSheet) {

    int lvOffset = DATA_POS;
    // With DATA_POS 5, column headers go in row 3. Row 4 is left for the tank labels that
    // writePressure may add.
    HSSFRow lvRow = pvSheet.createRow(DATA_POS - 2);
    lvRow.createCell((short) 0).setCellValue(
        Resources.getString("mf.table.time"));

    // Sample i gets formatMinutes(i * 4), so sample 3 shows formatMinutes(12).
    for (int i = 0; i < pvDive.getLength(); i++) {
      lvRow = pvSheet.createRow((short) lvOffset);
      lvRow.createCell((short) 0).setCellValue(
          UnitUtils.formatMinutes(i * 4));
      lvOffset++;

    }

  }

  private void writeDepth(LoggedDive pvDive, HSSFSheet pvSheet) {

    int lvOffset = DATA_POS;
    HSSFRow lvRow = pvSheet.getRow(DATA_POS - 2);
    lvRow.createCell((short) 1).setCellValue(
        Resources.getString("chart.depth")
            + " ["
            + UnitUtils.getLengthPrefix(ivSettings
                .getUnitLength())
            + "]");

    // Depth is written relative to the first sample. Raw values 1020 and 1520 pass 500 to
    // formatLength, and the result is rounded to one decimal.
    int[] lvDepth = pvDive.getDepth_1mbar_Range();
    for (int i = 0; i < pvDive.getLength(); i++) {
      lvRow = pvSheet.getRow((short) lvOffset);

      lvRow.createCell((short) 1).setCellValue(
          UnitUtils.roundDouble(UnitUtils.formatLength(ivSettings
              .getUnitLength(), lvDepth[i] - lvDepth[0]), 1));

      lvOffset++;

    }

  }

  private void writeTemp(SmartProDive pvDive, HSSFSheet pvSheet) {

    int lvOffset = DATA_POS;
    HSSFRow lvRow = pvSheet.getRow(DATA_POS - 2);
    lvRow.createCell((short) 2).setCellValue(
        Resources.getString("chart.temp")
            + " ["
            + UnitUtils.getTempPrefix(ivSettings
                .getUnitTemperature())
            + "]");

    // Temperature is written as an absolute value, converted to the chosen unit and rounded to one
    // decimal.
    int[] lvTemp = pvDive.getTempTrend_01C_Range();

    for (int i = 0; i < pvDive.getLength(); i++) {
      lvRow = pvSheet.getRow((short) lvOffset);

      lvRow.createCell((short) 2).setCellValue(
          UnitUtils.roundDouble(UnitUtils.formatTemp(ivSettings
              .getUnitTemperature(), lvTemp[i]), 1));

      lvOffset++;
    }
  }

  private void writeRBT(SmartComDive pvDive, HSSFSheet pvSheet) {

    HSSFCell lvCell = null;
    // One right-aligned style per call is applied only to the "n/a" text cells, so they line up
    // with the numeric cells.
    HSSFCellStyle cs = wb.createCellStyle();
    int lvOffset = DATA_POS;
    int[] lvRBT = pvDive.getRBT_1min_res();
    cs.setAlignment(HorizontalAlignment.RIGHT);

    HSSFRow lvRow = pvSheet.getRow(DATA_POS - 2);
    lvRow.createCell((short) 3).setCellValue("RBT");

    for (int i = 0; i < pvDive.getLength(); i++) {

      // The RBT value appears only where the dive reports it as reliable at this sample; other
      // samples get "n/a".
      if (pvDive.isRBTReliableAtPos(i)) {
        lvRow = pvSheet.getRow((short) lvOffset);
        lvRow.createCell((short) 3).setCellValue(lvRBT[i]);
      } else {
        lvRow = pvSheet.getRow((short) lvOffset);
        lvCell = lvRow.createCell((short) 3);
        lvCell.setCellStyle(cs);
        lvCell.setCellValue("n/a");
      }
      lvOffset++;

    }

  }

  /**
   * For SmartTec dives, each active tank gets its own column from column 4 in the order tank 1,
   * tank 2, tank D, labelled in row DATA_POS - 1. Bold cells are samples read from that tank, and
   * other samples repeat the last value. Other SmartCom dives get a single unstyled column 4.
   */
  private void writePressure(SmartComDive pvDive, HSSFSheet pvSheet) {

    HSSFCell lvCell = null;
    HSSFFont font = wb.createFont();
    HSSFCellStyle cs = wb.createCellStyle();
    byte[] lvComm = null;
    int lvOffset = DATA_POS;
    // Advances after each active tank, so SmartTec output spans columns 4 to 6 at most.
    int lvCOffset = 4;
    int buffer = 0;
    int[] lvPressure = pvDive.getTank_250mb_res();

    HSSFRow lvRow = pvSheet.getRow(DATA_POS - 2);
    lvRow.createCell((short) 4).setCellValue(
        Resources.getString("ss.txt.tank_reserve")
            + " ["
            + UnitUtils.getPressurePrefix(ivSettings
                .getUnitPressure()) + "]");

    if (pvDive instanceof SmartTecDive) {
      // The style keeps a reference to this font, so making it bold afterwards still applies.
      cs.setFont(font);
      font.setBold(true);

      if (pvDive.isTankOn()) {

        lvRow = pvSheet.getRow(DATA_POS - 1);
        if (lvRow == null)
          lvRow = pvSheet.createRow(DATA_POS - 1);
        lvRow.createCell((short) lvCOffset).setCellValue("Tank 1");

        for (int i = 0; i < pvDive.getLength(); i++) {

          // Tank numbers compared below are 1, 2 and 3, where 3 is the column labelled Tank D.
          int lvTank = pvDive.getTankAtPosition(i);
          if (lvTank == 1) {
            lvRow = pvSheet.getRow((short) lvOffset);
            lvCell = lvRow.createCell((short) lvCOffset);
            lvCell.setCellStyle(cs);
            // Integer division by 4: a raw 800 becomes 200. The value is kept in buffer for the
            // following samples from other tanks.
            lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), lvPressure[i] / 4));
            buffer = lvPressure[i] / 4;

          } else {

            // On the first sample with no reading from this tank, the start pressure divided by
            // 1000 seeds the column and buffer, so 200000 gives 200.
            if (DATA_POS == lvOffset) {
              lvRow = pvSheet.getRow((short) lvOffset);
              lvRow.createCell((short) lvCOffset).setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(),
                  pvDive.getTankStartPressure() / 1000));
              buffer = pvDive.getTankStartPressure() / 1000;
            } else {

              lvRow = pvSheet.getRow((short) lvOffset);
              // Later samples from other tanks repeat the last known pressure of this tank.
              lvRow.createCell((short) lvCOffset).setCellValue((double) UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), buffer));
            }

          }
          lvOffset++;

        }

        // Moves to the next column and rewinds to the first sample row for the next active tank.
        lvCOffset++;
        lvOffset = DATA_POS;
      }

      if (pvDive.isTank2On()) {

        lvRow = pvSheet.getRow(DATA_POS - 1);
        if (lvRow == null)
          lvRow = pvSheet.createRow(DATA_POS - 1);
        lvRow.createCell((short) lvCOffset).setCellValue("Tank 2");

        for (int i = 0; i < pvDive.getLength(); i++) {
          int lvTank = pvDive.getTankAtPosition(i);
          if (lvTank == 2) {
            lvRow = pvSheet.getRow((short) lvOffset);
            lvCell = lvRow.createCell((short) lvCOffset);
            lvCell.setCellStyle(cs);
            lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), lvPressure[i] / 4));
            buffer = lvPressure[i] / 4;

          } else {

            if (DATA_POS == lvOffset) {
              lvRow = pvSheet.getRow((short) lvOffset);
              lvRow.createCell((short) lvCOffset).setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(),
                  pvDive.getTank2StartPressure() / 1000));
              buffer = pvDive.getTank2StartPressure() / 1000;
            } else {
              lvRow = pvSheet.getRow((short) lvOffset);
              lvRow.createCell((short) lvCOffset).setCellValue((double) UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), buffer));
            }

          }
          lvOffset++;
        }

        lvCOffset++;
        lvOffset = DATA_POS;

      }

      if (pvDive.isTankDOn()) {

        lvRow = pvSheet.getRow(DATA_POS - 1);
        if (lvRow == null)
          lvRow = pvSheet.createRow(DATA_POS - 1);
        lvRow.createCell((short) lvCOffset).setCellValue("Tank D");

        for (int i = 0; i < pvDive.getLength(); i++) {
          int lvTank = pvDive.getTankAtPosition(i);

          // Tank D samples are those where getTankAtPosition returns 3.
          if (lvTank == 3) {
            lvRow = pvSheet.getRow((short) lvOffset);
            lvCell = lvRow.createCell((short) lvCOffset);
            lvCell.setCellStyle(cs);
            lvCell.setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), lvPressure[i] / 4));
            buffer = lvPressure[i] / 4;

          } else {

            if (DATA_POS == lvOffset) {
              lvRow = pvSheet.getRow((short) lvOffset);
              lvRow.createCell((short) lvCOffset).setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(),
                  pvDive.getTankDStartPressure() / 1000));
              buffer = pvDive.getTankDStartPressure() / 1000;
            } else {
              lvRow = pvSheet.getRow((short) lvOffset);
              lvRow.createCell((short) lvCOffset).setCellValue((double) UnitUtils.formatPressureBar(ivSettings.getUnitPressure(), buffer));
            }

          }
          lvOffset++;
        }

        lvCOffset++;
        lvOffset = DATA_POS;

      }

    } else {

      // Non-SmartTec dives write every sample's pressure, divided by 4, into column 4 without a
      // tank label row.
      for (int i = 0; i < pvDive.getLength(); i++) {

        lvRow = pvSheet.getRow((short) lvOffset);
        lvRow.createCell((short) lvCOffset).setCellValue(UnitUtils.formatPressureBar(ivSettings.getUnitPressure(),
            lvPressure[i] / 4));

        lvOffset++;

      }

    }

  }
}
