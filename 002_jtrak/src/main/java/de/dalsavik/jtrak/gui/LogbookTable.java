/*
 * Table that displays a Profile, which serves as its table model, and maps the selected rows back
 * to that profile's Dive objects.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.model.Profile;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class LogbookTable extends JTable {

   public void setProfile(Profile profile) {
      super.setModel(profile);
      // Column widths are set after setModel because, with the default auto-created columns,
      // replacing the model rebuilds them; the model needs at least four columns.
      initColumns();
   }

   /**
   * Returns vector which contains all selected dives.
   */
   public Vector<Dive> getSelectedDives() {
      // Reads the dive list through the current model, so setProfile must have been called first.
      Vector<Dive> lv_dives = ((Profile) getModel()).getTauchgangList();
      Vector<Dive> lv_vector = new Vector<Dive>();
      int[] lv_sel = getSelectedRows();

      for (int i = 0; i < lv_sel.length; i++) {
         // Skips indices past the end of the dive list; for example, selected rows {0, 5} with
         // three dives return only dive 0.
         if (lv_sel[i] < lv_dives.size()) {
            lv_vector.add(lv_dives.get(lv_sel[i]));
         }
      }
      return lv_vector;
   }

   private void initColumns() {
      final TableColumn tc1 = columnModel.getColumn(0);
      tc1.setPreferredWidth(30);
      tc1.setMinWidth(20);
      tc1.setMaxWidth(60);
      final TableColumn tc2 = columnModel.getColumn(1);
      tc2.setPreferredWidth(90);
      tc2.setMinWidth(60);
      tc2.setMaxWidth(300);
      final TableColumn tc3 = columnModel.getColumn(2);
      tc3.setPreferredWidth(80);
      tc3.setMinWidth(60);
      tc3.setMaxWidth(120);
      final TableColumn tc4 = columnModel.getColumn(3);
      tc4.setPreferredWidth(60);
      tc4.setMaxWidth(75);

   }

}
