/*
 * Modal dialog that asks for a logbook name, pre-filled with a given value. The constructor shows
 * the dialog and blocks until OK or Cancel hides it, so result and getFieldValue can be read as
 * soon as the constructor returns.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;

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

public class LogbookDialog extends JDialog {

   private JPanel buttonsPanel, fieldPanel;

   private JButton btOK;

   private JButton btCancel;

   private JTextField logbookField;

   /**
    * Starts at -1, which equals RESULT_CANCEL, so closing with the window's close box also reads
    * as cancelled.
    */
   public int result = -1;

   /**
    * Holds the name passed in until OK copies the field text over it; on cancel or close,
    * getFieldValue returns the original name unchanged.
    */
   private String iv_value = "";

   public static final int RESULT_OK = 0;

   public static final int RESULT_CANCEL = -1;

   public LogbookDialog(Frame owner, String pv_name) {
      super(owner, true);

      iv_value = pv_name;
      initComponents();
      setLocationRelativeTo(null);
      // Modal, so this call returns only after a button handler or the close box hides the dialog.
      setVisible(true);
   }

   /** Initializes the GUI. */
   public void initComponents() {
      buttonsPanel = new JPanel();
      fieldPanel = new JPanel();
      btOK = new JButton(Resources.getString("mf.buttons.ok"));
      btCancel = new JButton(Resources.getString("mf.buttons.cancel"));
      logbookField = new JTextField();
      logbookField.setText(iv_value);
      setTitle(Resources.getString("ld.title"));
      Container lv_c = getContentPane();
      lv_c.setLayout(new BorderLayout());

      btOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Only OK copies the edited text into iv_value; an empty field is accepted and gives
            // an empty name.
            iv_value = logbookField.getText();
            result = RESULT_OK;
            setVisible(false);
         }
      });

      btCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            result = RESULT_CANCEL;
            setVisible(false);
         }
      });

      buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      buttonsPanel.add(btOK);
      buttonsPanel.add(btCancel);

      fieldPanel.setLayout(new BorderLayout());
      fieldPanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("ld.panel.logbook")));
      fieldPanel.add(logbookField, BorderLayout.CENTER);

      lv_c.add(fieldPanel, BorderLayout.CENTER);
      lv_c.add(buttonsPanel, BorderLayout.SOUTH);

      setResizable(false);
      setSize(300, 115);
   }

   /** Gibt den Logbuchnamen zurück */
   public String getFieldValue() {
      return iv_value;
   }

}
