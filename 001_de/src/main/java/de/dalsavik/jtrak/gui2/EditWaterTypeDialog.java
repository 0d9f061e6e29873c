/*
 * Lets the user choose between salt and fresh water with two grouped radio buttons, salt
 * preselected, placed beside a label in a three-column EditPanel inside a titled border. OK
 * records OK_OPTION in optionPressed and then hides and disposes the dialog, while Cancel only
 * hides and disposes it. getData reports the choice as a Boolean, true for salt.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.local.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class EditWaterTypeDialog extends DialogFrame {
	private static final long	serialVersionUID	= -7828145186687192214L;

	private JRadioButton		radioSalt, radioFresh;

	public EditWaterTypeDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		init();

		pack();
	}

	private void init() {
		JPanel panelWater = new JPanel();
		Border border = BorderFactory.createTitledBorder(Resources.getString("set.txt.edit.watertype"));
		panelWater.setBorder(border);

		EditPanel panelRadioButtons = new EditPanel(3);
		radioSalt = new JRadioButton(Resources.getString("default.type.saltwater")); //$NON-NLS-1$
		radioFresh = new JRadioButton(Resources.getString("default.type.sweetwater")); //$NON-NLS-1$
		panelRadioButtons.addProperty("", new JLabel(Resources.getString("mf.txt.water_type") + ":"), new Dimension(50, 40)); //$NON-NLS-1$ //$NON-NLS-2$
		panelRadioButtons.addProperty("", radioSalt, new Dimension(110, 40)); //$NON-NLS-1$
		panelRadioButtons.addProperty("", radioFresh, new Dimension(110, 40)); //$NON-NLS-1$
		ButtonGroup groupWater = new ButtonGroup();
		groupWater.add(radioSalt);
		groupWater.add(radioFresh);
		// Because salt is preselected, getData returns true if the user confirms without touching
		// the buttons.
		radioSalt.setSelected(true);

		EditPanel panelWatertype = new EditPanel(1);
		panelWatertype.addProperty("", panelRadioButtons, new Dimension(300, 40)); //$NON-NLS-1$
		panelWater.add(panelWatertype);

		add(panelWater);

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
		// The two buttons share one group and salt starts selected, so false here means fresh
		// water was chosen.
		return radioSalt.isSelected();
	}
}
