/*
 * Modal progress window with a status line, a value line, a progress bar and a cancel button,
 * driven from outside through the IrDAProgressListener methods. A caller sets the labels and the
 * bar's model, calls showDialog, and later calls closeDialog. Both of those calls hand the
 * visibility change to a Swing Timer and then poll isVisible until it takes effect. Cancel and the
 * window's close box both go only to the callback as "CALLBACK_CLOSE"; the dialog itself never
 * hides in response to them.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.gui2.IrDAProgressCallback;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class IrDAProgressDialog extends JDialog implements IrDAProgressListener {

   // Instanzvariablen
   private JLabel iv_status_label;
   private JLabel iv_value_label;
   private JProgressBar iv_progress_bar;
   private JButton iv_bt_cancel;
   /**
    * Stays null with the two-argument constructor until setCallback is called.
    */
   private IrDAProgressCallback ivCallback = null;

   // Konstruktoren

   public IrDAProgressDialog(JFrame owner, String title,
         IrDAProgressCallback pvCallback) {
      // true makes the dialog modal, so setVisible(true) blocks the thread that calls it until the
      // dialog is hidden.
      super(owner, true);
      ivCallback = pvCallback;
      setTitle(Resources.getString(title));
      setSize(300, 150);
      initComponents();
   }

   public IrDAProgressDialog(JDialog owner, String title,
         IrDAProgressCallback pvCallback) {
      super(owner, true);
      ivCallback = pvCallback;
      setTitle(Resources.getString(title));
      setSize(300, 150);
      initComponents();
   }

   /**
    * Leaves the callback null, so cancel reaches no one until setCallback supplies one.
    */
   public IrDAProgressDialog(JFrame owner, String title) {
      super(owner, true);
      setTitle(Resources.getString(title));
      setSize(300, 150);
      initComponents();
   }

   // Methoden

   public void initComponents() {
      JPanel lv_panel = new JPanel(new GridLayout(3, 1, 5, 5));
      JPanel lv_panel2 = new JPanel();

      iv_status_label = new JLabel("Status...");
      iv_value_label = new JLabel("Value...");
      iv_progress_bar = new JProgressBar();
      iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));

      Container c = getContentPane();

      lv_panel.add(iv_status_label);
      lv_panel.add(iv_value_label);
      lv_panel.add(iv_progress_bar);

      lv_panel2.add(iv_bt_cancel);

      c.setLayout(new BorderLayout(5, 5));
      c.add(lv_panel, BorderLayout.CENTER);
      c.add(lv_panel2, BorderLayout.SOUTH);
      c.add(new JPanel(), BorderLayout.WEST);
      c.add(new JPanel(), BorderLayout.EAST);
      c.add(new JPanel(), BorderLayout.NORTH);

      // With DO_NOTHING_ON_CLOSE the close box does not hide the dialog; the window listener below
      // routes it to cancelClick instead.
      this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
      this.setResizable(false);

      iv_bt_cancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            cancelClick();
         }
      });

      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancelClick();
         }
      });
   }

   /**
    * Without a callback, neither the cancel button nor the close box has any effect, because the
    * window does nothing on close by itself.
    */
   private void cancelClick() {
      if (ivCallback != null) {
         ivCallback.progressCallback("CALLBACK_CLOSE", null);
      }
   }

   @Override
   public void setIndeterminate(boolean indeterminate) {
      iv_progress_bar.setIndeterminate(indeterminate);
   }

   @Override
   public BoundedRangeModel getModel() {
      // Exposes the bar's own model so callers set minimum, maximum and value directly on it.
      return iv_progress_bar.getModel();
   }

   @Override
   public void setStatusLabel(String stat) {
      iv_status_label.setText(stat);
   }

   @Override
   public void setValueLabel(String val) {
      iv_value_label.setText(val);
   }

   @Override
   public void showDialog() {
      setLocationRelativeTo(null);
      // The Timer fires on the event dispatch thread, and there the modal setVisible(true) blocks
      // until closeDialog hides the dialog; this keeps that block off the caller's thread.
      final Timer timer = new Timer(0, new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            setVisible(true);
         }
      });
      timer.setRepeats(false);
      // The caller's thread then polls every 100 ms, so showDialog returns once the dialog is on
      // screen, not when it closes. The caller must not be the event dispatch thread, because the
      // Timer action needs that thread to make the dialog visible.
      timer.start();
      // wait until the dialog is shown
      while (!isVisible()) {
         try {
            Thread.sleep(100);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void closeDialog() {
      // isVisible is checked again on the event dispatch thread, so a dialog that is already
      // hidden is left alone.
      Timer timer = new Timer(0, new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if (isVisible()) {
               setVisible(false);
            }
         }
      });
      timer.setRepeats(false);
      timer.start();
      // Waits until the Timer has hidden the dialog, which also ends the modal setVisible call
      // started in showDialog.
      while (isVisible()) {
         try {
            Thread.sleep(100);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public void setCallback(IrDAProgressCallback pvCallback) {
      this.ivCallback = pvCallback;
   }

}
