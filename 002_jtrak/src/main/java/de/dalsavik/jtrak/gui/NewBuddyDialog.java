/*
 * Modal dialog that asks for a new buddy name and, when the add button is pressed, appends a
 * Partner with that name to the DynamicListModel passed in. The constructor shows the dialog and
 * blocks until it is disposed or closed. By the time the constructor returns, the model has either
 * received the new partner or been left alone.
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

public class NewBuddyDialog extends JDialog {

   private DynamicListModel iv_model;

   private JPanel buttonsPanel, fieldPanel;

   private JButton btOK;

   private JButton btCancel;

   private JTextField buddyField;

   public NewBuddyDialog(Frame owner, DynamicListModel pv_model) {
      super(owner, true);
      // Stored before initComponents and before the dialog becomes visible, since the add handler
      // writes into it.
      iv_model = pv_model;
      initComponents();
      setLocationRelativeTo(null);
      // Modal, so this call returns only after the dialog is disposed or closed.
      setVisible(true);
   }

   /** Initializes the GUI. */
   public void initComponents() {
      this.buttonsPanel = new JPanel();
      this.fieldPanel = new JPanel();
      this.btOK = new JButton(Resources.getString("mf.buttons.add"));
      this.btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
      this.buddyField = new JTextField();
      this.setTitle(Resources.getString("bd.title.new"));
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

   private void btnOKActionPerformed(ActionEvent evt) {
      // An empty field adds nothing but still closes the dialog; text made only of spaces is not
      // empty and is added as it stands.
      if (this.buddyField.getText().length() != 0) {
         Partner lv_partner = new Partner();
         lv_partner.setName(this.buddyField.getText());
         iv_model.addElement(lv_partner);
      }
      // Both buttons dispose the dialog and no result is kept; the only effect of OK is the
      // addition to the model.
      this.dispose();
   }

   private void btnCancelActionPerformed(ActionEvent evt) {
      this.dispose();
   }

}
