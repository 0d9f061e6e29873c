/*
 * A TablePanel that shows a BottleTableModel's bottles and keeps the current bottle and its index.
 * A click inside the row range updates both and notifies the LogbookManager singleton before and
 * after the switch. setSelectedRow sets them from code without notifying. setBottleList loads a
 * new list plus optional tank numbers.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.TablePanel;
import de.dalsavik.jtrak.gui2.tablemodels.BottleTableModel;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Bottle;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Klasse zum Anzeigen der Bottle
 * 
 */
public class BottleTable extends TablePanel {

   private static final long serialVersionUID = -6517863545342584980L;
   /**
    * Set in init from LogbookManager.getInstance; both constructors call init.
    */
   private LogbookManager mFacade;
   private Bottle currentBottle = null;
   /**
    * Starts at 0 and clear does not reset it.
    */
   private int currentBottleIdx = 0;

   public BottleTable(AbstractTableModel tableModel) {
      super(tableModel);
      init();
   }

   public BottleTable(AbstractTableModel tableModel, String title) {
      super(tableModel, title);
      init();
   }

   private void init() {
      mFacade = LogbookManager.getInstance();
   }

   protected void onClick(int col, int row) {
      BottleTableModel model = (BottleTableModel) contentTable.getModel();
      // Negative rows or rows past the end are ignored.
      if ((row >= 0) && (row < model.getRowCount())) {
         // currentBottleChanged runs while the old bottle is still current;
         // currentBottleViewChanged runs after the switch.
         mFacade.currentBottleChanged();
         currentBottleIdx = row;
         currentBottle = model.getBottles().get(row);
         mFacade.currentBottleViewChanged();
      }
   }

   protected void onDoubleClick(int col, int row) {
      logger.info("onDoubleClick");
   }

   public void setBottleList(List<Bottle> bottles, boolean is16Tiss, boolean isGauge) {
      BottleTableModel model = (BottleTableModel) contentTable.getModel();
      model.setBottles(bottles);
      // One slot per bottle; only active bottles, or every bottle when isGauge, get their tank
      // number. Example: active tank 1 and inactive tank 2 without gauge give {"1", null}.
      if (is16Tiss) {
         // setze die Ziffern
         String[] cvTankTmx = new String[bottles.size()];
         for (int i = 0; i < bottles.size(); i++) {
            Bottle bottle = bottles.get(i);
            if (bottle.isBottleActive() || isGauge) {
               cvTankTmx[i] = bottle.getTankNo() + "";
            }
         }
         model.setTankNumbers(cvTankTmx);
      } else {
         model.setTankNumbers(null);
      }
      // Fired once, after both bottles and tank numbers are set.
      model.fireTableDataChanged();
   }

   public void addBottle(Bottle bottle) {
      BottleTableModel model = (BottleTableModel) contentTable.getModel();
      // Appends to the model's list; this method fires no table event.
      model.getBottles().add(bottle);
   }

   public Bottle getCurrentBottle() {
      return currentBottle;
   }

   public int getCurrentBottleIdx() {
      return currentBottleIdx;
   }

   public void storeCurrentBottle(Bottle bottle) {
      logger.info("storeCurrentBottle");
   }

   /**
    * Empties the model's list and drops the current bottle; the index stays and no table event is
    * fired.
    */
   public void clear() {
      BottleTableModel model = (BottleTableModel) contentTable.getModel();
      model.getBottles().clear();
      currentBottle = null;
   }

   public void setSelectedRow(int row) {
      BottleTableModel model = (BottleTableModel) contentTable.getModel();
      // With a non-empty list the row is not range-checked, and List.get throws for an invalid
      // row. The view selection is changed only while the table is visible.
      if (model.getBottles().size() > 0) {
         currentBottleIdx = row;
         currentBottle = model.getBottles().get(row);
         if (contentTable.isVisible()) {
            contentTable.getSelectionModel().setSelectionInterval(row, row);
         }
      } else {
         currentBottle = null;
      }
   }

   @Override
   protected void doActionPerformed(ActionEvent e) {
      logger.info("doActionPerformed");
   }
}
