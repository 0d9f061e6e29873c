/*
 * Shows the dives of an Apnea in a content JTable, with a one-column row-number table as the
 * scroll pane's row header. The row-number model takes its row count from the content model, so
 * both tables always have the same rows. Each table overrides valueChanged to call checkSelection,
 * which copies the selected row from the table that changed to the other one. update rebuilds the
 * content columns from the model's names for the current dives, loads the data and selects the
 * first row. setOptions hands options to the model and runs in the constructor before init.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.tablemodels.ApneaTableModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.GUIUtils;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ApneaTable extends JPanel {

   private static final long serialVersionUID = -6517863545342584980L;

   /**
    * Row-number table; shown as the row header of the content scroll pane.
    */
   public JTable diveNoTable;
   public JTable contentTable = null;

   public ApneaTable(Apnea apnea, Options options) {
      // Anonymous subclass: JTable receives selection events through valueChanged, and the
      // override syncs the row header after the content table has processed its own change.
      contentTable = new JTable(new ApneaTableModel(apnea)) {
         private static final long serialVersionUID = 1L;

         @Override
         public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            checkSelection(false);
         }
      };

      // One column whose row count is read from contentTable's model, so contentTable must be
      // assigned before this model is used. The value is row + 1, so row 0 shows 1.
      AbstractTableModel diveNoModel = new AbstractTableModel() {
         private static final long serialVersionUID = 1L;

         @Override
         public int getColumnCount() {
            return 1;
         }

         @Override
         public int getRowCount() {
            ApneaTableModel model = (ApneaTableModel) contentTable.getModel();
            return model.getRowCount();
         }

         @Override
         public String getColumnName(int col) {
            return Resources.getString("mf.table.nr");
         }

         @Override
         public Object getValueAt(int row, int col) {
            return row + 1;
         }
      };

      diveNoTable = new JTable(diveNoModel) {
         private static final long serialVersionUID = 1L;

         @Override
         public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            checkSelection(true);
         }
      };

      setOptions(options);
      setLayout(new BorderLayout());
      init(apnea);
   }

   private void init(Apnea apnea) {
      // Eigenschaften der einzelnen Objekte

      setLayout(new BorderLayout());
      contentTable.setFillsViewportHeight(true);
      // The model's count of columns used by these dives picks the resize mode; see
      // setTableAutoResize.
      setTableAutoResize(((ApneaTableModel) contentTable.getModel()).getColumnsUsed(apnea.getDives()).getCount());
      contentTable.setShowGrid(false);

      diveNoTable.setFillsViewportHeight(true);
      // Auto-resize off and 30 px in both viewport and column keep the row header at a fixed
      // narrow width.
      diveNoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      diveNoTable.setPreferredScrollableViewportSize(new Dimension(30, 0));
      diveNoTable.getColumnModel().getColumn(0).setPreferredWidth(30);

      diveNoTable.setShowGrid(false);
      // Only when JTrakConstants.getOS() returns 1 does the row header get GUIUtils.columnColor as
      // background.
      if (JTrakConstants.getOS() == 1) {
         diveNoTable.setBackground(GUIUtils.columnColor);
      }

      // Eigenschaften der Spaltenheader
      diveNoTable.getColumnModel().getColumn(0).setResizable(false);

      // Row numbers are drawn with the content table's header renderer so they look like header
      // cells. The cast needs that renderer to return a JLabel.
      diveNoTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {

         @Override
         public Component getTableCellRendererComponent(JTable x, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Selection is read from contentTable, not the row table, so the bold row follows the
            // content selection.
            boolean selected = contentTable.getSelectionModel().isSelectedIndex(row);
            Component component = contentTable.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(contentTable, value, false, false, -1, -2);
            ((JLabel) component).setHorizontalAlignment(JLabel.CENTER);
            if (selected) {
               component.setFont(component.getFont().deriveFont(Font.BOLD));
            } else {
               component.setFont(component.getFont().deriveFont(Font.PLAIN));
            }
            return component;
         }
      });

      JScrollPane scroll = new JScrollPane(contentTable);
      scroll.setRowHeaderView(diveNoTable);
      // The row table's header goes in the upper-left corner, so its "Nr" title sits above the row
      // numbers.
      scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, diveNoTable.getTableHeader());
      this.add(scroll);
   }

   /**
    * Methode zum prüfen der Zeilenauswahl
    */
   private void checkSelection(boolean isFixedTable) {
      int fixedSelectedIndex = diveNoTable.getSelectedRow();
      int selectedIndex = contentTable.getSelectedRow();
      // Acting only when the indices differ ends the feedback loop. Clicking content row 3 sets
      // the row table to 3, its valueChanged calls back here, and both are 3, so nothing more
      // happens.
      if (fixedSelectedIndex != selectedIndex) {
         // Only a non-negative index from the table that fired is copied; a cleared selection (-1)
         // is not passed on.
         if ((isFixedTable ? fixedSelectedIndex : selectedIndex) >= 0) {
         if (isFixedTable) {
            contentTable.setRowSelectionInterval(fixedSelectedIndex, fixedSelectedIndex);
         } else {
            diveNoTable.setRowSelectionInterval(selectedIndex, selectedIndex);            
         }
         }
      }
   }

   public void update(Apnea apnea) {
      ApneaTableModel model = (ApneaTableModel) contentTable.getModel();
      String[] targetColumns = model.getColumnNames(apnea.getDives());

      JTableHeader th = contentTable.getTableHeader();
      TableColumnModel tcm = th.getColumnModel();

      // remove columns
      while (tcm.getColumnCount() > 0) {
         // Removes from the last column down until the column model is empty.
         tcm.removeColumn(tcm.getColumn(tcm.getColumnCount() - 1));
      }

      // add columns
      for (int i = 0; i < targetColumns.length; i++) {
         // TableColumn(i) binds view column i to model column i; the header text comes from the
         // model's names for these dives.
         tcm.addColumn(new TableColumn(i));
         tcm.getColumn(i).setHeaderValue(targetColumns[i]);
      }

      // update the header
      th.repaint();
      this.setTableAutoResize(targetColumns.length);

      // Data is loaded after the columns are rebuilt. The row selection below needs at least one
      // row, because JTable throws IllegalArgumentException for an out-of-range interval.
      model.setTableData(apnea);
      contentTable.setRowSelectionInterval(0, 0);
      diveNoTable.setRowSelectionInterval(0, 0);

   }

   private boolean haveColumnsChanged(String[] targetColumns) {
      boolean result = false;
      if (contentTable.getTableHeader().getColumnModel().getColumnCount() != targetColumns.length) {
         return true;
      }

      ApneaTableModel model = (ApneaTableModel) contentTable.getModel();

      for (int i = 0; i < targetColumns.length; i++) {
         if (model.getColumnName(i) != targetColumns[i]) {
            return true;
         }
      }

      return result;
   }

   private void setTableAutoResize(int count) {
      // Example: 3 columns turns auto-resize off, so columns keep their widths and scroll
      // sideways. With 1 or 2 columns they stretch to fill the width.
      if (count > 2) {
         contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         contentTable.repaint();
      } else {
         contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
         contentTable.repaint();
      }
   }

   /**
    * Removes only the view columns; the model and its rows stay, so the row header keeps showing
    * numbers.
    */
   public void clear() {
      // remove table columns
      JTableHeader th = contentTable.getTableHeader();
      TableColumnModel tcm = th.getColumnModel();

      // remove columns
      while (tcm.getColumnCount() > 0) {
         tcm.removeColumn(tcm.getColumn(tcm.getColumnCount() - 1));
      }

   }

   /**
    * Only forwards the options to the model; this method fires no table event.
    */
   public void setOptions(Options currentOptions) {
      ApneaTableModel model = (ApneaTableModel) contentTable.getModel();
      model.setOptions(currentOptions);
   }
}
