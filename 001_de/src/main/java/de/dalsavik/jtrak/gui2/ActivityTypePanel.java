/*
 * Builds a scrollable page that shows a type table and an activity table inside one titled edit
 * panel. Each table has its own table model and a title from Resources. All layout is done once in
 * init, which the constructor calls; nothing is rebuilt later.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.tablemodels.ActivityTableModel;
import de.dalsavik.jtrak.gui2.tablemodels.TypeTableModel;
import de.dalsavik.jtrak.local.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActivityTypePanel extends JPanel {
   private static final long serialVersionUID = -5658224677941144187L;
   /**
    * Field initializers run before the constructor body, so both tables already exist when init
    * places them.
    */
   private ActivityTable tableActivities = new ActivityTable(new ActivityTableModel(), Resources.getString("mf.txt.activation"));
   private TypeTable tableTypes = new TypeTable(new TypeTableModel(), Resources.getString("mf.txt.type"));

   public ActivityTypePanel() {
      super();
      init();
   }

   private void init() {
      // Headers are hidden; each table carries its title from the constructor instead.
      tableActivities.setHeaderVisible(false);
      tableTypes.setHeaderVisible(false);
      
      setLayout(new BorderLayout());
      JPanel panelPage = new JPanel();
      // The scroll pane wraps panelPage, whose default FlowLayout keeps the titled panel at its
      // preferred size, so the pane can scroll when the window is smaller.
      JScrollPane scrollTypeActs = new JScrollPane(panelPage);

      add(scrollTypeActs);

      TitledEditPanel panelTypeActs = new TitledEditPanel(2, Resources.getString("mf.tabs.type_activations"), false);
      // Both tables get an empty label and the same 200x300 size; the call order puts types before
      // activations.
      panelTypeActs.addProperty("", tableTypes, new Dimension(200, 300));
      panelTypeActs.addProperty("", tableActivities, new Dimension(200, 300));

      panelPage.add(panelTypeActs);
   }
}
