/*
 * Collects a signed time offset from the user with a plus/minus radio pair and day, hour and
 * minute combo boxes, which init lays out in nested EditPanel grids inside a titled panel. The OK
 * and Cancel handlers both hide and dispose the dialog, but only OK sets optionPressed to
 * OK_OPTION, so callers check that value before reading getData. getData turns the current
 * selections into a signed count of half-seconds and returns it boxed as a Long.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.GUIUtils;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class EditImmersionDialog extends DialogFrame {
	private static final long	serialVersionUID	= 7055410508659420838L;

	private JRadioButton		radioPlus, radioMinus;
	private JComboBox			comboDays, comboHours, comboMinutes;

	/**
	 * init builds every component before pack, so pack can size the window from the finished
	 * layout.
	 */
	public EditImmersionDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		init();

		pack();
	}

	private void init() {
		JPanel panelImmerison = new JPanel();
		Border border = BorderFactory.createTitledBorder(Resources.getString("set.txt.edit.localtime"));
		panelImmerison.setBorder(border);

		EditPanel panelRadioButtons = new EditPanel(1);
		radioPlus = new JRadioButton("+");
		radioMinus = new JRadioButton("-");
		radioPlus.setFont(GUIUtils.middleLargeFont);
		radioMinus.setFont(GUIUtils.extraLargeFont);
		panelRadioButtons.addProperty("", radioPlus, new Dimension(50, 25));
		panelRadioButtons.addProperty("", radioMinus, new Dimension(50, 30));
		ButtonGroup groupPlusMinus = new ButtonGroup();
		groupPlusMinus.add(radioPlus);
		groupPlusMinus.add(radioMinus);
		// The button group keeps one sign selected at a time, and plus is the default, so getData
		// treats an untouched dialog as a positive offset.
		radioPlus.setSelected(true);

		comboDays = new JComboBox(getDays());
		comboHours = new JComboBox(getHours());
		comboMinutes = new JComboBox(getMinutes());

		EditPanel panelLocalTime = new EditPanel(4);
		panelLocalTime.addProperty("", panelRadioButtons, new Dimension(50, 60));
		// narrower combo boxes on OS type 1
		int widthComboBox = JTrakConstants.getOS() == 1 ? 50 : 70;
		panelLocalTime.addProperty(Resources.getString("units.days.word"), comboDays, new Dimension(widthComboBox, 25));
		panelLocalTime.addProperty(Resources.getString("units.hours.word"), comboHours, new Dimension(widthComboBox, 25));
		panelLocalTime.addProperty(Resources.getString("units.minutes.word"), comboMinutes,
				new Dimension(widthComboBox, 25));
		panelImmerison.add(panelLocalTime);

		add(panelImmerison);

		// default buttons
		setDefaultOkButton();
		setDefaultCancelButton();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected void performedCancel(ActionEvent event) {
		// Fenster wieder schliessen
		setVisible(false);
		dispose();
	}

	@Override
	protected void performedOk(ActionEvent event) {
		// Fenster wieder schliessen
		optionPressed = JOptionPane.OK_OPTION;
		setVisible(false);
		dispose();
	}

	@Override
	protected void performedAction(ActionEvent event) {
	}

	@Override
	public Object getData() {
		// Each value is parsed from its combo string, and the models hold only decimal digits, so
		// parseInt cannot fail here.
		Boolean isAddition = radioPlus.isSelected();
		String selected = (String) comboMinutes.getSelectedItem();
		int minutes = Integer.parseInt(selected);
		selected = (String) comboHours.getSelectedItem();
		int hours = Integer.parseInt(selected);
		selected = (String) comboDays.getSelectedItem();
		int days = Integer.parseInt(selected);

		// Total minutes times 60 seconds times 2 gives half-seconds. For example, +1 day, 2 hours,
		// 3 minutes gives (3 + 120 + 1440) * 120 = 187560. The largest choice, 99 days, 23 hours,
		// 59 minutes, gives 17279880, so the int arithmetic stays in range before it widens to
		// long.
		final long halfSeconds = (minutes + hours * 60 + days * 24 * 60) * 60 * 2;
		return isAddition ? halfSeconds : -halfSeconds;
	}

	/**
	 * Builds the minute values "0" to "59" as strings, which getData parses back to int. The hour
	 * and day models below follow the same pattern with 0 to 23 and 0 to 99.
	 */
	private ComboBoxModel getMinutes() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(i + "");
		}
		String[] items = new String[list.size()];
		list.toArray(items);
		ComboBoxModel model = new DefaultComboBoxModel(items);
		return model;
	}

	private ComboBoxModel getHours() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(i + "");
		}
		String[] items = new String[list.size()];
		list.toArray(items);
		ComboBoxModel model = new DefaultComboBoxModel(items);
		return model;
	}

	private ComboBoxModel getDays() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			list.add(i + "");
		}
		String[] items = new String[list.size()];
		list.toArray(items);
		ComboBoxModel model = new DefaultComboBoxModel(items);
		return model;
	}
}
