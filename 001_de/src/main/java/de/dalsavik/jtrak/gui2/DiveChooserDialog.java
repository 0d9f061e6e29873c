/*
 * A dialog that lists dives with a checkbox, a UTC date and a UTC time per row, so the user can
 * pick some of them. The boolean array chosenDives runs parallel to diveList and is changed by
 * editing column 0 or by the select-all checkbox. getData walks both in list order and returns the
 * checked dives. OK sets optionPressed to 0 and disposes; cancel disposes without touching it.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class DiveChooserDialog extends DialogFrame {
   private static final long serialVersionUID = -690088569379217490L;
   private List<Dive> diveList = null;
   private boolean[] chosenDives = null;
   private boolean checkedAll = false;
   /**
    * DataModel reads diveList and chosenDives from the dialog; the constructor sets both before
    * init lays out the table.
    */
   private JTable tableDiveList = new JTable(new DataModel());

   private JCheckBox checkSelectAll = new JCheckBox(Resources.getString("dc.cb"));

   public DiveChooserDialog(JFrame owner, String title, List<Dive> diveList, boolean checked, boolean modal) {
      super(owner, title, modal);
      this.diveList = diveList;
      checkedAll = checked;
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // All flags start false, and the length always matches diveList.
      chosenDives = new boolean[this.diveList.size()];
      init();
      pack();
   }

   private void init() {

      // Größe der Colunbs setzen
      TableColumn c = tableDiveList.getColumnModel().getColumn(0);
      // Min, max and preferred are equal, so each column has a fixed width. 40 + 110 + 100 = 250
      // matches the scroll pane width below.
      c.setMaxWidth(40);
      c.setMinWidth(40);
      c.setPreferredWidth(40);

      c = tableDiveList.getColumnModel().getColumn(1);
      c.setMaxWidth(110);
      c.setMinWidth(110);
      c.setPreferredWidth(110);

      c = tableDiveList.getColumnModel().getColumn(2);
      c.setMaxWidth(100);
      c.setMinWidth(100);
      c.setPreferredWidth(100);

      // Zentriere den Inhalt
      tableDiveList.setDefaultRenderer(String.class, new CenterRenderer());

      JPanel dummy = new JPanel();
      JScrollPane scrollDives = new JScrollPane(tableDiveList);

      TitledEditPanel editPanel = new TitledEditPanel(1, Resources.getString("dc.txt.dives"), false);

      editPanel.addProperty("", scrollDives, new Dimension(250, 300));
      editPanel.addProperty("", checkSelectAll, new Dimension(200, 30));
      // Sets every flag to the checkbox state, then refreshes the table.
      checkSelectAll.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            DataModel model = (DataModel) tableDiveList.getModel();
            model.selectAll(checkSelectAll.isSelected());
         }
      });

      if (checkedAll) {
         // doClick fires the listener added above, so it must come after addActionListener to
         // pre-check all dives.
         checkSelectAll.doClick();
      }

      dummy.add(editPanel);
      this.add(dummy);

      setDefaultOkButton();
      setDefaultCancelButton();
   }

   public List<Dive> getData() {
      List<Dive> dives = new ArrayList<Dive>(0);
      // Walks indices in list order. The first null dive ends the scan, so later dives are never
      // returned.
      for (int i = 0; i < this.chosenDives.length; i++) {
         Dive dive = diveList.get(i);
         if (dive == null) {
            System.out.println("HAHAHA index: " + i);
            break;
         }
         if (this.chosenDives[i]) {
            dives.add(diveList.get(i));
         }
      }
      return dives;
   }

   private class DataModel extends AbstractTableModel {
      public String getColumnName(int column) {
         return "";
      }

      public int getColumnCount() {
         return 3;
      }

      public int getRowCount() {
         return diveList.size();
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         Dive dive = diveList.get(rowIndex);
         boolean state = chosenDives[rowIndex];
         if (columnIndex == 0) {
            // Boolean values make getColumnClass report Boolean for column 0.
            return new Boolean(state);
         } else if (columnIndex == 1) {
            return DiveDictionary.toStringUTCDate(dive);
         } else {
            return DiveDictionary.toStringUTCTime(dive);
         }
      }

      public Class<?> getColumnClass(int columnIndex) {
         // Uses row 0's value, so the model needs at least one dive; on an empty list, get(0)
         // throws.
         return getValueAt(0, columnIndex).getClass();
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
         if (columnIndex == 0) {
            return true;
         } else {
            return false;
         }
      }

      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         if (columnIndex == 0) {
            // Only the checkbox column is editable, so only it is stored.
            chosenDives[rowIndex] = (Boolean) aValue;
         }
      }

      public void selectAll(boolean selection) {
         for (int i = 0; i < chosenDives.length; i++) {
            chosenDives[i] = selection;
         }
         // Fires a full refresh so every checkbox repaints.
         fireTableDataChanged();
      }
   }

   protected void performedAction(ActionEvent e) {
   }

   protected void performedCancel(ActionEvent e) {
      // optionPressed is left unchanged, so a caller can tell OK apart by the value 0.
      setVisible(false);
      dispose();
   }

   protected void performedOk(ActionEvent e) {
      optionPressed = 0;
      setVisible(false);
      dispose();
   }

   public void update(Observable o, Object arg) {
   }

   /**
    * Spezieller Renderer zum Zentrieren des Textes in der Tabelle
    * 
    */
   private class CenterRenderer extends DefaultTableCellRenderer {

      public CenterRenderer() {
         setHorizontalAlignment(SwingConstants.CENTER);
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

         // super sets the text and selection colours; returning this keeps the centre alignment
         // set in the constructor.
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         return this;
      }
   }
}
