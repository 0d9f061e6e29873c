/*
 * A TablePanel subclass that only forwards the table model and optional title to TablePanel. Its
 * action, click, double-click and row-selection hooks have empty bodies, so this class adds no
 * behaviour to them.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.TablePanel;

import java.awt.event.ActionEvent;

import javax.swing.table.AbstractTableModel;

public class ActivityTable extends TablePanel {
   private static final long serialVersionUID = -2515871203728986367L;

   public ActivityTable(AbstractTableModel tableModel) {
      super(tableModel);
   }

   public ActivityTable(AbstractTableModel tableModel, String title) {
      super(tableModel, title);
   }

   protected void doActionPerformed(ActionEvent e) {
   }

   protected void onClick(int col, int row) {
   }

   protected void onDoubleClick(int col, int row) {
   }

   public void setSelectedRow(int row) {
   }
}
