/*
 * Shows a dive computer's settings and device info in a dialog and sends edited alarm,
 * personal-text and clock options back through LogbookManager. setData fills the checkboxes,
 * labels and text areas from a GalileoSettings. It enables each alarm box by one bit of
 * getDive_constSetClr_2 and ticks it by the same bit of getDive_settings_2. When the port is free,
 * performedAction calls updateData, which rebuilds the settings word from the boxes and passes it
 * to setWrittenSettings. A Clock thread started in init keeps a label showing the PC time until
 * the window's closed event interrupts it.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.controllers.SettingsWriteAction;
import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.GuiMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.messages.MessageBody;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class SettingsDialog extends DialogFrame {

	private static final long	serialVersionUID			= 890954333710225740L;

	/**
	 * Each alarm checkbox stands for one bit of the dive_settings_2 word, and the same mask is
	 * used for it in all three places: enabling and ticking in setData, and writing in updateData.
	 */
	private JCheckBox			cbCNS75						= new JCheckBox(Resources.getString("ss.txt.CNS75"));
	private JCheckBox			cbNoStop2min				= new JCheckBox(Resources.getString("ss.txt.NoStop2min"));
	private JCheckBox			cbL0NoStop2min				= new JCheckBox(Resources.getString("ss.txt.L0NoStop2min"));
	private JCheckBox			cbDecoMBStart				= new JCheckBox(Resources.getString("ss.txt.DecoMBStart"));
	private JCheckBox			cbEnterLevel				= new JCheckBox(Resources.getString("ss.txt.EnterLevel"));
	private JCheckBox			cbMBLvlMissed				= new JCheckBox(Resources.getString("ss.txt.MBLvlMissed"));
	private JCheckBox			cbMBLvlReduced				= new JCheckBox(Resources.getString("ss.txt.MBLvlReduced"));
	private JCheckBox			cbDecoStart					= new JCheckBox(Resources.getString("ss.txt.DecoStart"));
	/**
	 * When ticked, updateData sets time_counter to 1, otherwise to 0. It starts unticked, and
	 * setData disables it for device type 34.
	 */
	private JCheckBox			cbPCTime					= new JCheckBox(Resources.getString("ss.txt.PCtime"));

	private JLabel				labelHW						= new JLabel();
	private JLabel				labelID						= new JLabel();
	private JLabel				labelSW						= new JLabel();
	private JLabel				labelDivesCount				= new JLabel();
	private JLabel				labelDivesTime				= new JLabel();
	private JLabel				labelPressure				= new JLabel();

	/**
	 * Holds both text areas, so setData can enable or disable the whole personal tab in one
	 * recursive call.
	 */
	private JPanel				panelText					= new JPanel();
	private JTextArea			textOwner					= new JTextArea();
	private JTextArea			textEmerg					= new JTextArea();

	/**
	 * Shared facade, used for the port-busy check and for handing over the settings to write.
	 */
	private LogbookManager			mFacade						= LogbookManager.getInstance();
	/**
	 * Target of updateData, built here with the no-argument constructor. setData reads its
	 * argument without keeping it, so only the fields updateData sets come from the dialog.
	 */
	private GalileoSettings				settings					= new GalileoSettings();

	public static Logger		logger						= Logger.getLogger(SettingsDialog.class);

	/* Innere Klasse Clock */
	class Clock extends Thread {

		JLabel	labelToUpdate;

		Clock(JLabel label) {
			this.labelToUpdate = label;
		}

		/**
		 * Refreshes the label with the current time once a second, until the thread is
		 * interrupted when the dialog is closed.
		 */
		@Override
		public void run() {
			// Each thread builds its own formatter, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat sdfmt = new SimpleDateFormat();
			sdfmt.applyPattern("HH:mm:ss  dd.MM.yyyy");

			// The loop ends only by interrupt. An interrupt during sleep throws and is caught
			// below. One that arrives between sleeps leaves the interrupt flag set, so the next
			// sleep throws at once.
			while (true) {
				labelToUpdate.setText(sdfmt.format(new java.util.Date()));
				labelToUpdate.repaint();
				try {
					Thread.sleep(1000);
				} catch(Exception e) {
					// Sleep was interrupted: the dialog is closed
					return;
				}
			}
		}
	}

	public SettingsDialog(JFrame owner, String title, GalileoSettings settings, boolean modal) {
		super(owner, title, modal);
		// Disposing on close makes the window fire windowClosed, which the listener in init uses
		// to stop the clock thread.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		init();
		initActions();
		pack();
	}

	private void init() {

		JPanel panelInfo = new JPanel();
		panelInfo.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.txt.info_title")));
		// Zero rows means any number of rows in two columns, so each pair of adds fills one row
		// with a caption and its value.
		panelInfo.setLayout(new GridLayout(0, 2, 1, 1));
		panelInfo.add(new JLabel(Resources.getString("ss.txt.smart_id") + ": "));
		panelInfo.add(labelID);
		panelInfo.add(new JLabel(Resources.getString("ss.txt.hardware") + ": "));
		panelInfo.add(labelHW);
		panelInfo.add(new JLabel(Resources.getString("ss.txt.software") + ": "));
		panelInfo.add(labelSW);
		panelInfo.add(new JLabel(Resources.getString("ss.txt.dives_count") + ": "));
		panelInfo.add(labelDivesCount);
		panelInfo.add(new JLabel(Resources.getString("ss.txt.total_time") + ": "));
		panelInfo.add(labelDivesTime);
		panelInfo.add(new JLabel(Resources.getString("ss.txt.pressure") + ": "));
		panelInfo.add(labelPressure);

		final JLabel labelClock = new JLabel();
		java.lang.Thread t = new Clock(labelClock); // Benoetigt innere Klasse
													// Clock
		t.start(); // Thread starten
		// windowClosed fires after dispose, whether from cancel or from the frame's close button.
		// Without this interrupt the clock would keep updating a label in a disposed window.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				t.interrupt();
			}
		});
		// The PC-time checkbox and the live clock share the last grid row.
		panelInfo.add(cbPCTime);
		panelInfo.add(labelClock);
		cbPCTime.setSelected(false);

		// The panels get an empty titled border only when JTrakConstants.getOS() returns 1.
		// Otherwise the border stays null, which means no border.
		TitledBorder osWinBorder = null;
		if(JTrakConstants.getOS() == 1) {
			osWinBorder = BorderFactory.createTitledBorder("");
		}

		// Alarmsetting-Checkboxes
		final JPanel panelAlarm = new JPanel();
		panelAlarm.setBorder(osWinBorder);
		panelAlarm.setLayout(new BoxLayout(panelAlarm, BoxLayout.Y_AXIS));

		panelAlarm.add(cbCNS75);
		panelAlarm.add(cbNoStop2min);
		panelAlarm.add(cbDecoStart);
		panelAlarm.add(cbEnterLevel);
		panelAlarm.add(cbMBLvlMissed);
		panelAlarm.add(cbMBLvlReduced);
		panelAlarm.add(cbL0NoStop2min);
		panelAlarm.add(cbDecoMBStart);

		// Textarea
		panelText.setLayout(new BorderLayout());
		panelText.setBorder(osWinBorder);

		JLabel labelOwner = new JLabel(Resources.getString("ss.txt.Owner"));
		labelOwner.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane scrollOwner = new JScrollPane();
		scrollOwner = new JScrollPane(textOwner, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textOwner.setSize(new Dimension(155, 80));
		// Line wrap keeps long owner text inside the fixed width, so the horizontal bar appears
		// only for unbreakable lines.
		textOwner.setLineWrap(true);
		textOwner.setText("");

		JPanel pOwner = new JPanel();
		pOwner.setLayout(new BorderLayout());
		pOwner.add(labelOwner, BorderLayout.PAGE_START);
		pOwner.add(scrollOwner, BorderLayout.CENTER);
		final JButton buttonClrOwner = new JButton(Resources.getString("ss.txt.Clear"));
		pOwner.add(buttonClrOwner, BorderLayout.PAGE_END);

		JLabel labelEmerg = new JLabel(Resources.getString("ss.txt.Emergency"));
		labelEmerg.setHorizontalAlignment(SwingConstants.CENTER);
		JScrollPane scrollEmerg = new JScrollPane();
		scrollEmerg = new JScrollPane(textEmerg, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textEmerg.setSize(new Dimension(155, 80));
		textEmerg.setLineWrap(true);

		JPanel pEmerg = new JPanel();
		pEmerg.setLayout(new BorderLayout());
		pEmerg.add(labelEmerg, BorderLayout.PAGE_START);
		pEmerg.add(scrollEmerg, BorderLayout.CENTER);
		final JButton buttonClrEmerg = new JButton(Resources.getString("ss.txt.Clear"));
		pEmerg.add(buttonClrEmerg, BorderLayout.PAGE_END);
		pEmerg.setEnabled(false);
		panelText.add(pOwner, BorderLayout.WEST);
		panelText.add(pEmerg, BorderLayout.EAST);

		JPanel panelSettings = new JPanel(new BorderLayout());
		JTabbedPane tabSettings = new JTabbedPane();
		tabSettings.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		panelSettings.add(tabSettings);

		tabSettings.addTab(Resources.getString("ss.txt.alarms_on"), panelAlarm);
		tabSettings.addTab(Resources.getString("ss.txt.Personal"), panelText);

		EditPanel epanelMain = new EditPanel(2);
		epanelMain.setLabelSize(new Dimension(100, 100));
		// The tabs and the info panel go in as two unlabelled properties, each with its own fixed
		// size.
		epanelMain.addProperty("", tabSettings, new Dimension(370, 240));
		epanelMain.addProperty("", panelInfo, new Dimension(330, 220));

		add(epanelMain);

		buttonClrOwner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textOwner.setText("");
			}
		});
		buttonClrEmerg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textEmerg.setText("");
			}
		});

		setDefaultCloseButton();

	}

	private void initActions() {
		// Adds the write button, labelled from resources and bound to the shared LogbookManager.
		addActionButton(new SettingsWriteAction(Resources.getString("mf.buttons.write"), null, mFacade));
	}

	@Override
	protected void performedCancel(ActionEvent e) {
		// dispose fires windowClosed, which also interrupts the clock thread.
		setVisible(false);
		dispose();
	}

	@Override
	protected void performedOk(ActionEvent e) {
		logger.debug("performedOk");
	}

	@Override
	protected void performedAction(ActionEvent e) {
		logger.debug("performedAction");
		/* Check if Communication is in use */
		if(!mFacade.isComBusy()) {
			logger.debug("Communication NOT busy :-)");
			updateData();
		} else {
			logger.debug("Communication BUSY :-(");
			JOptionPane.showMessageDialog(this, Resources.getString("messages.portinuse") + "\n"
					+ Resources.getString("messages.restartwrite"), Resources.getString("messages.jtrak.info"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	@Override
	public void update(Observable observable, Object message) {
		logger.debug("update");
		// The precondition is that message is a Message; any other object throws
		// ClassCastException here. Message ID 5 is only logged and changes no control.
		int msgType = ((Message) message).getMessageID();
		MessageBody msgBody = ((Message) message).getMessageBody();

		if(msgBody instanceof GuiMessage) {
			switch(msgType) {
			case 5:
				logger.debug("update CURRENT_SETTINGS_CHANGED");
				break;
			default:
			}
		}
	}

	/**
	 * Set Data to Frame
	 * 
	 * @param settings the data to be set to the Dialog.
	 */
	public void setData(GalileoSettings settings) {
		cbPCTime.setEnabled((settings.getDeviceType() != 34) ? true : false);
		// A box is usable only if its bit is set in getDive_constSetClr_2. For example, 0x20200
		// enables cbNoStop2min (0x20000) and cbCNS75 (0x200) and disables the other six.
		cbNoStop2min.setEnabled((settings.getDive_constSetClr_2() & 0x20000L) == 0x20000L);
		cbL0NoStop2min.setEnabled((settings.getDive_constSetClr_2() & 0x800L) == 0x800L);
		cbEnterLevel.setEnabled((settings.getDive_constSetClr_2() & 0x2000L) == 0x2000L);
		cbDecoStart.setEnabled((settings.getDive_constSetClr_2() & 0x8000L) == 0x8000L);
		cbDecoMBStart.setEnabled((settings.getDive_constSetClr_2() & 0x80000L) == 0x80000L);
		cbCNS75.setEnabled((settings.getDive_constSetClr_2() & 0x200L) == 0x200L);
		cbMBLvlMissed.setEnabled((settings.getDive_constSetClr_2() & 0x200000L) == 0x200000L);
		cbMBLvlReduced.setEnabled((settings.getDive_constSetClr_2() & 0x800000L) == 0x800000L);

		// The ticked state comes from getDive_settings_2, independent of the enable state, so a
		// disabled box can still show ticked.
		cbNoStop2min.setSelected((settings.getDive_settings_2() & 0x20000L) == 0x20000L);
		cbL0NoStop2min.setSelected((settings.getDive_settings_2() & 0x800L) == 0x800L);
		cbEnterLevel.setSelected((settings.getDive_settings_2() & 0x2000L) == 0x2000L);
		cbDecoStart.setSelected((settings.getDive_settings_2() & 0x8000L) == 0x8000L);
		cbDecoMBStart.setSelected((settings.getDive_settings_2() & 0x80000L) == 0x80000L);
		cbCNS75.setSelected((settings.getDive_settings_2() & 0x200L) == 0x200L);
		cbMBLvlMissed.setSelected((settings.getDive_settings_2() & 0x200000L) == 0x200000L);
		cbMBLvlReduced.setSelected((settings.getDive_settings_2() & 0x800000L) == 0x800000L);

		// The version fields are formatted by TCUtils. The counters are shown raw with " min" or "
		// mbar" appended.
		labelSW.setText(TCUtils.versionToString(settings.get_software_version()));
		labelHW.setText(TCUtils.versionToString(settings.get_hardware_version()));
		labelID.setText("" + settings.getDeviceID());
		labelDivesCount.setText("" + settings.get_total_number_dives());
		labelDivesTime.setText("" + settings.get_dive_time() + " min");
		labelPressure.setText("" + settings.get_ambient_pressure() + " mbar");

		// owner and emergency info only for these device types
		if(settings.getDeviceType() == 17 || settings.getDeviceType() == 25 || settings.getDeviceType() == 50) {
			enableComponents(panelText, true);
			textOwner.setText(settings.getOwnerInfo());
			textOwner.setCaretPosition(0);
			textEmerg.setText(settings.getEmergInfo());
			textEmerg.setCaretPosition(0);
		} else {
			enableComponents(panelText, false);
		}
	}

	/**
	 * Enables or disables all components in the given container.
	 * 
	 * @param container the container with all components.
	 * @param enable the status to set.
	 */
	public void enableComponents(Container container, boolean enable) {
		// Every Swing component is a Container, so the recursion walks the whole subtree. For
		// example, panelText leads to pOwner, then the scroll pane, its viewport and textOwner.
		Component[] components = container.getComponents();
		for(Component component : components) {
			component.setEnabled(enable);
			if(component instanceof Container) enableComponents((Container) component, enable);
		}
	}

	@Override
	public Object getData() {
		return null;
	}

	private void updateData() {
		// The start value 192 (0xC0) keeps those two bits always set, and every alarm bit stays
		// clear unless its box is ticked. For example, with only cbCNS75 and cbDecoStart ticked
		// the word is 192 | 0x200 | 0x8000 = 33472.
		long dive_settings_2 = 192L;
		if(cbNoStop2min.isSelected()) dive_settings_2 |= 0x20000L;
		if(cbL0NoStop2min.isSelected()) dive_settings_2 |= 0x800L;
		if(cbEnterLevel.isSelected()) dive_settings_2 |= 0x2000L;
		if(cbDecoStart.isSelected()) dive_settings_2 |= 0x8000L;
		if(cbDecoMBStart.isSelected()) dive_settings_2 |= 0x80000L;
		if(cbCNS75.isSelected()) dive_settings_2 |= 0x200L;
		if(cbMBLvlMissed.isSelected()) dive_settings_2 |= 0x200000L;
		if(cbMBLvlReduced.isSelected()) dive_settings_2 |= 0x800000L;

		settings.setDive_settings_2(dive_settings_2);
		logger.debug("settings.getDive_settings_2() " + settings.getDive_settings_2());
		settings.setOwnerInfo(textOwner.getText());
		logger.debug("settings.getOwnerInfo() " + settings.getOwnerInfo());
		settings.setEmergInfo(textEmerg.getText());
		settings.set_time_counter((cbPCTime.isSelected()) ? 1l : 0l);
		// Hands the assembled settings object to the facade for writing.
		mFacade.setWrittenSettings(settings);
	}

}
