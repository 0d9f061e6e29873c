/*
 * Lets the user pick one zone ID from every ID the JVM knows and applies it to a list of dives
 * through the current profile of LogbuchManager. The constructor builds the components, centres
 * the window and shows it. Because the dialog is modal, the call returns only after OK or Cancel
 * disposes it. OK passes the chosen zone and the whole dive list to setTimeZoneToSelection; Cancel
 * disposes without a change.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that sets one time zone on the given dives of the current profile. The constructor
 * blocks until the dialog is disposed.
 */
public class TimeZoneDialog extends JDialog {

   private JPanel buttonsPanel, fieldPanel;

   private JButton btOK;

   private JButton btCancel;

   private JComboBox zoneBox;

   private Vector<Dive> ivDives = null;

   public TimeZoneDialog(Frame owner, Vector<Dive> pvDives) {
      super(owner, true);
      // The dives must be stored before initComponents, which reads the first one; an empty vector
      // makes get(0) throw.
      ivDives = pvDives;
      initComponents();
      // Passing null centres the dialog on the screen rather than over the owner.
      setLocationRelativeTo(null);
      // Layout and position must be set before this line, because on a modal dialog this call does
      // not return until the dialog is disposed.
      setVisible(true);
   }

   /** Initializes the GUI. */
   public void initComponents() {
      this.buttonsPanel = new JPanel();
      this.fieldPanel = new JPanel();
      this.btOK = new JButton(Resources.getString("mf.buttons.ok"));
      this.btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
      // The first dive's zone is preselected.
      this.zoneBox = new JComboBox(TimeZone.getAvailableIDs());
      // Only the first dive's zone is shown. If its ID is not in the list, setSelectedItem leaves
      // the selection as it was.
      this.zoneBox.setSelectedItem(ivDives.get(0).getTimeZone().getID());
      this.setTitle(Resources.getString("mf.menu.extras.timezone"));
      Container lv_c = this.getContentPane();
      lv_c.setLayout(new BorderLayout());

      this.btOK.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            btnOKActionPerformed(evt);
         }
      });

      this.btCancel.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            btnCancelActionPerformed(evt);
         }
      });

      this.buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      this.buttonsPanel.add(this.btOK);
      this.buttonsPanel.add(this.btCancel);

      this.fieldPanel.setLayout(new BorderLayout());
      this.fieldPanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("mf.menu.extras.timezone")));
      this.fieldPanel.add(this.zoneBox, BorderLayout.CENTER);

      lv_c.add(this.fieldPanel, BorderLayout.CENTER);
      lv_c.add(this.buttonsPanel, BorderLayout.SOUTH);

      this.setResizable(false);
      this.setSize(300, 115);
   }

   // Event-Handling
   private void btnOKActionPerformed(ActionEvent evt) {
      // The profile stores each dive and then reports TIMEZONE_CHANGED.
      TimeZone lv_tz = TimeZone.getTimeZone((String) this.zoneBox.getSelectedItem());
      // The one zone goes to every dive in ivDives, not only to the first one whose zone was
      // preselected.
      LogbuchManager.getCurrent().getCurrentProfile().setTimeZoneToSelection(lv_tz, ivDives);
      this.dispose();
   }

   /**
    * Cancel and the window close button leave the dives unchanged.
    */
   private void btnCancelActionPerformed(ActionEvent evt) {
      this.dispose();
   }

}
