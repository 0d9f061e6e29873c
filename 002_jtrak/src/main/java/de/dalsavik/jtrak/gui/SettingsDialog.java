/*
 * Modal settings dialog with two tabs, measuring units and download mode, bound to a JTrakSettings
 * object. The constructor fills the radio buttons from the settings through setView and then
 * blocks while the dialog is shown. There is no OK button: when the window is closed, exitDialog
 * calls setData. setData writes every selection back as 0 or 1 and calls store, so the settings
 * are saved before the constructor returns.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.JTrakSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class SettingsDialog extends JDialog {

   /************************************************************************
   /* members * /***********************************************************************/
   /** Reference to jtrak settings */
   private JTrakSettings iv_jtSettings;

   /************************************************************************
   /* Swing stuff * /***********************************************************************/
   private JTabbedPane jTabbedPane1;

   private JPanel unitPane;

   private JPanel downloadPane;

   private JRadioButton lengthButton1;

   private JRadioButton lengthButton2;

   private JRadioButton pressureButton1;

   private JRadioButton pressureButton2;

   private JRadioButton temperatureButton1;

   private JRadioButton temperatureButton2;

   private JRadioButton volumeButton1;

   private JRadioButton volumeButton2;

   private JRadioButton weightButton1;

   private JRadioButton weightButton2;

   private JRadioButton download1;

   private JRadioButton download2;

   /************************************************************************
   /* construction stuff * /***********************************************************************/
   /** Creates new form SettingsDialog */
   public SettingsDialog(Frame owner, JTrakSettings pv_jtSettings) {
      super(owner, true);
      this.iv_jtSettings = pv_jtSettings;
      initComponents();
      // Must run after initComponents, since it selects buttons that initComponents creates.
      setView();
      setLocationRelativeTo(null);
      // Modal, so this returns only after the window is closed and setData has run.
      setVisible(true);
   }

   /** This method is called from within the constructor to
   * initialize the form.
   */
   private void initComponents() {
      this.jTabbedPane1 = new JTabbedPane();
      this.initUnitsPane();
      this.initDownloadPane();

      // MAIN
      this.setTitle(Resources.getString("set.title"));
      Container cp = this.getContentPane();
      cp.setLayout(new BorderLayout());

      // Add units pane
      this.jTabbedPane1.addTab(Resources.getString("set.tabs.measuring_units"),
            this.unitPane);
      // Add downloadPane
      this.jTabbedPane1.addTab(Resources.getString("set.tabs.download"),
            this.downloadPane);
      // Setup main window
      cp.add(this.jTabbedPane1, BorderLayout.CENTER);

      // Registered once the components exist, because the close handler reads their selection
      // state.
      this.addListeners();
      this.setSize(new Dimension(300, 200));
      this.setResizable(false);
   }

   private void initDownloadPane() {
      this.downloadPane = new JPanel();
      // Two rows, one for each download option.
      JPanel jp = new JPanel(new GridLayout(2, 1));

      // Buttons
      ButtonGroup dwGroup = new ButtonGroup();
      // The group allows at most one selection, and setView always selects one of the two before
      // the dialog is shown.
      this.download1 = new JRadioButton(Resources
            .getString("set.txt.download.all"));
      this.download2 = new JRadioButton(Resources
            .getString("set.txt.download.new"));
      dwGroup.add(this.download1);
      dwGroup.add(this.download2);

      // Panel setup
      jp.add(this.download1);
      jp.add(this.download2);

      // add panel
      this.downloadPane.add(jp);
   }

   private void initUnitsPane() {
      this.unitPane = new JPanel();
      // In each pair the first button stands for the stored code 0 and the second for any other
      // code; setData writes the second back as 1.
      this.lengthButton1 = new JRadioButton("m");
      this.lengthButton2 = new JRadioButton("ft");
      this.pressureButton1 = new JRadioButton("bar");
      this.pressureButton2 = new JRadioButton("psi");
      this.temperatureButton1 = new JRadioButton("\u00B0C");
      this.temperatureButton2 = new JRadioButton("\u00B0F");
      this.volumeButton1 = new JRadioButton("Liter");
      this.volumeButton2 = new JRadioButton("Cft");
      this.weightButton1 = new JRadioButton("Kg");
      this.weightButton2 = new JRadioButton("lbs");

      // One group per quantity, so each pair allows a single choice.
      ButtonGroup lengthGroup = new ButtonGroup();
      ButtonGroup pressureGroup = new ButtonGroup();
      ButtonGroup temperatureGroup = new ButtonGroup();
      ButtonGroup volumeGroup = new ButtonGroup();
      ButtonGroup weightGroup = new ButtonGroup();

      JPanel lengthPanel = new JPanel();
      JPanel pressurePanel = new JPanel();
      JPanel temperaturePanel = new JPanel();
      JPanel volumePanel = new JPanel();
      JPanel weightPanel = new JPanel();

      // Gruppen setup
      lengthGroup.add(this.lengthButton1);
      lengthGroup.add(this.lengthButton2);
      pressureGroup.add(this.pressureButton1);
      pressureGroup.add(this.pressureButton2);
      temperatureGroup.add(this.temperatureButton1);
      temperatureGroup.add(this.temperatureButton2);
      volumeGroup.add(this.volumeButton1);
      volumeGroup.add(this.volumeButton2);
      weightGroup.add(this.weightButton1);
      weightGroup.add(this.weightButton2);

      // Panel setup
      lengthPanel.setLayout(new GridLayout(2, 1));
      lengthPanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("set.txt.length")));
      lengthPanel.add(this.lengthButton1);
      lengthPanel.add(this.lengthButton2);

      pressurePanel.setLayout(new GridLayout(2, 1));
      pressurePanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("set.txt.pressure")));
      pressurePanel.add(this.pressureButton1);
      pressurePanel.add(this.pressureButton2);

      temperaturePanel.setLayout(new GridLayout(2, 1));
      temperaturePanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("set.txt.temperature")));
      temperaturePanel.add(this.temperatureButton1);
      temperaturePanel.add(this.temperatureButton2);

      volumePanel.setLayout(new GridLayout(2, 1));
      volumePanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("set.txt.volume")));
      volumePanel.add(this.volumeButton1);
      volumePanel.add(this.volumeButton2);

      weightPanel.setLayout(new GridLayout(2, 1));
      weightPanel.setBorder(BorderFactory.createTitledBorder(Resources
            .getString("set.txt.weight")));
      weightPanel.add(this.weightButton1);
      weightPanel.add(this.weightButton2);

      // add Panels
      this.unitPane.setLayout(new GridLayout(2, 3));
      // The 2 by 3 grid holds the five unit panels and leaves the last cell of the second row
      // empty.
      this.unitPane.add(lengthPanel);
      this.unitPane.add(pressurePanel);
      this.unitPane.add(temperaturePanel);
      this.unitPane.add(volumePanel);
      this.unitPane.add(weightPanel);
   }

   private void addListeners() {
      // The default close operation still hides the dialog; this handler runs first and saves the
      // selections.
      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent evt) {
            exitDialog(evt);
         }
      });
   }

   private void setView() {
      // Any nonzero code selects the second button; for example, a stored length code of 2 shows
      // "ft" and is written back as 1 on close.
      if (this.iv_jtSettings.getUnitLength() == 0) {
         this.lengthButton1.setSelected(true);
      } else {
         this.lengthButton2.setSelected(true);
      }

      if (this.iv_jtSettings.getUnitPressure() == 0) {
         this.pressureButton1.setSelected(true);
      } else {
         this.pressureButton2.setSelected(true);
      }

      if (this.iv_jtSettings.getUnitTemperature() == 0) {
         this.temperatureButton1.setSelected(true);
      } else {
         this.temperatureButton2.setSelected(true);
      }

      if (this.iv_jtSettings.getUnitVolume() == 0) {
         this.volumeButton1.setSelected(true);
      } else {
         this.volumeButton2.setSelected(true);
      }

      if (this.iv_jtSettings.getUnitWeight() == 0) {
         this.weightButton1.setSelected(true);
      } else {
         this.weightButton2.setSelected(true);
      }

      // update for download
      if (this.iv_jtSettings.getDownloadOption()) {
         // true selects the "all" option and false the "new" option; setData stores true only when
         // "all" is selected.
         this.download1.setSelected(true);
      } else {
         this.download2.setSelected(true);
      }
   }

   private void setData() {
      // Each pair is written as the byte 0 for the first button and 1 for the second, and store
      // then persists the whole object once all fields are set.
      if (this.lengthButton1.isSelected()) {
         this.iv_jtSettings.setUnitLength((byte) 0);
      } else {
         this.iv_jtSettings.setUnitLength((byte) 1);
      }

      if (this.pressureButton1.isSelected()) {
         this.iv_jtSettings.setUnitPressure((byte) 0);
      } else {
         this.iv_jtSettings.setUnitPressure((byte) 1);
      }

      if (this.temperatureButton1.isSelected()) {
         this.iv_jtSettings.setUnitTemperature((byte) 0);
      } else {
         this.iv_jtSettings.setUnitTemperature((byte) 1);
      }

      if (this.volumeButton1.isSelected()) {
         this.iv_jtSettings.setUnitVolume((byte) 0);
      } else {
         this.iv_jtSettings.setUnitVolume((byte) 1);
      }

      if (this.weightButton1.isSelected()) {
         this.iv_jtSettings.setUnitWeight((byte) 0);
      } else {
         this.iv_jtSettings.setUnitWeight((byte) 1);
      }

      // Download
      this.iv_jtSettings.setDownloadOption(this.download1.isSelected());

      // store configuration
      this.iv_jtSettings.store();
   }

   /************************************************************************
   /* events * /***********************************************************************/
   private void exitDialog(WindowEvent evt) {
      // Every close of the window saves the selections, since this dialog offers no separate
      // cancel path.
      this.setData();
   }

}
