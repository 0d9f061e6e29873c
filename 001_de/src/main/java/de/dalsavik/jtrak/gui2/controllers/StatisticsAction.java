package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.StatisticDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Action for showing/updating the statistics dialog
 * 
 */
public class StatisticsAction extends CommonController {

	private static final long	serialVersionUID	= -8709535020831149895L;
	/**
	 * Key under which callers may store the statistics object.
	 */
	public static final String	STATISTICS_OBJ		= "STATISTICS";

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param icon
	 *            small icon
	 * @param facade
	 *            reference to business layer
	 */
	public StatisticsAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame mainframe;
		Object obj = getValue("SENDER");
		// The null check is already covered by instanceof. Any non-JFrame sender does nothing.
		if (obj != null && obj instanceof JFrame) {
			mainframe = (JFrame) obj;
			StatisticDialog statistic = new StatisticDialog(mainframe, Resources.getString("sta.title"), true);
			statistic.setLocationRelativeTo(mainframe);
			// Content is filled before the dialog becomes visible.
			statistic.setContent();
			statistic.setVisible(true);
		}
	}
}
