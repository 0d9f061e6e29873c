/*
 * Modal dialog that edits the name of an existing Partner in place. The constructor stores the
 * partner, builds the form pre-filled with its current name, and blocks until OK or Cancel
 * disposes the dialog. OK writes a non-empty name into that same Partner object, so the caller
 * sees the change through its own reference.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.Partner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameBuddyDialog extends JDialog {

   private JPanel buttonsPanel, fieldPanel;

   private JButton btOK;

   private JButton btCancel;

   private JTextField buddyField;

   /** Ursprünglicher Partner */
   private Partner ivPartner = null;

   public RenameBuddyDialog(Frame owner, Partner pvP) {
      super(owner, true);
      // Must be set before initComponents, which reads the current name from it; a null partner
      // fails there.
      ivPartner = pvP;
      initComponents();
      setLocationRelativeTo(null);
      // Modal, so the edit has been applied or skipped by the time this call returns.
      setVisible(true);
   }

   /** Initializes the GUI. */
   public void initComponents() {
      this.buttonsPanel = new JPanel();
      this.fieldPanel = new JPanel();
      this.btOK = new JButton(Resources.getString("mf.buttons.ok"));
      this.btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
      this.buddyField = new JTextField(ivPartner.getName());
      this.setTitle(Resources.getString("bd.title.edit"));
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
            .getString("bd.pn.buddy_name")));
      this.fieldPanel.add(this.buddyField, BorderLayout.CENTER);

      lv_c.add(this.fieldPanel, BorderLayout.CENTER);
      lv_c.add(this.buttonsPanel, BorderLayout.SOUTH);

      this.setResizable(false);
      this.setSize(300, 115);
   }

   // Event-Handling
   private void btnOKActionPerformed(ActionEvent evt) {
      // An empty field leaves the partner unchanged; any other text, including spaces only,
      // replaces the name.
      if (this.buddyField.getText().length() != 0) {
         this.ivPartner.setName(this.buddyField.getText());
         // The stored flag is cleared only when a name is actually written, so cancelling or
         // entering nothing leaves it as it was.
         this.ivPartner.setStored(false);
      }
      this.dispose();
   }

   private void btnCancelActionPerformed(ActionEvent evt) {
      this.dispose();
   }

}
