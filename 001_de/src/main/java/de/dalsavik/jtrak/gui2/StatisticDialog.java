/*
 * Displays logbook statistics: dive count, total, longest and average dive time, and total,
 * deepest and average depth. The constructor only lays out captioned ValuePanels in a
 * TitledEditPanel. Values appear when setContent is called: it switches the depth panels to the
 * options' length unit, asks the current log to recompute its statistics, then reads them. The
 * dialog has no editable data and only a close button.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.MeterToFeet;
import de.dalsavik.jtrak.util.Transformator;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class StatisticDialog extends DialogFrame {

	private static final long	serialVersionUID	= 890954333710225740L;

	/**
	 * The count and duration panels have no transformer. The durations carry the hour label, and
	 * the count has an empty unit label.
	 */
	private ValuePanel		valueDiveCount			= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), false, 0);
	private ValuePanel		valueSumDuration		= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.hour") }, new Dimension(100, 22), false, 0);
	private ValuePanel		valueMaxDuration		= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.hour") }, new Dimension(100, 22), false, 0);
	private ValuePanel		valueAvgDuration		= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.hour") }, new Dimension(100, 22), false, 0);

	/**
	 * The depth panels take meters and carry a MeterToFeet transformer with "m" and "ft" labels.
	 */
	private ValuePanel		valueSumDepth			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), false, 0);
	private ValuePanel		valueMaxDepth			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), false, 1);
	private ValuePanel		valueAvgDepth			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), false, 1);

	private LogbookManager	mFacade				= LogbookManager.getInstance();

	/**
	 * Fetched once at construction. setContent reads the length unit from this object on every
	 * call.
	 */
	private Options			currentOptions		= mFacade.getCurrentOptions();



	public static Logger	logger				= Logger.getLogger(StatisticDialog.class);



	public StatisticDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		init();
		pack();
	}

	private void init() {

		TitledEditPanel logbookPanel = new TitledEditPanel(1, Resources.getString("mf.menu.logbook"), new ImageIcon(ImgCollection.STATISTICS));
		logbookPanel.setLabelSize(new Dimension(120, 22));
		logbookPanel.addProperty(Resources.getString("sta.dive_count") + ":", valueDiveCount, new Dimension(135, 22));
		// Caption-only rows act as headings for the indented time and depth groups below them.
		logbookPanel.addProperty(Resources.getString("sta.time") + ":");
		logbookPanel.addProperty("  " + Resources.getString("sta.sum") + ":", valueSumDuration, new Dimension(135, 22));
		logbookPanel.addProperty("  " + Resources.getString("sta.max") + ":", valueMaxDuration, new Dimension(135, 22));
		logbookPanel.addProperty("  " + Resources.getString("sta.avg") + ":", valueAvgDuration, new Dimension(135, 22));
		logbookPanel.addProperty(Resources.getString("sta.depth"));
		logbookPanel.addProperty("  " + Resources.getString("sta.sum") + ":", valueSumDepth, new Dimension(135, 22));
		logbookPanel.addProperty("  " + Resources.getString("sta.max") + ":", valueMaxDepth, new Dimension(135, 22));
		logbookPanel.addProperty("  " + Resources.getString("sta.avg") + ":", valueAvgDepth, new Dimension(135, 22));

		add(logbookPanel);

		setDefaultCloseButton();
	}

	@Override
	protected void performedCancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	@Override
	protected void performedOk(ActionEvent e) {
		logger.debug("performedOk");
	}

	@Override
	protected void performedAction(ActionEvent e) {
	}


	public void setContent() {
		// The depth fields take meters and show them in the unit of the options.
		valueMaxDepth.switchUnit(currentOptions.getLength());
		valueAvgDepth.switchUnit(currentOptions.getLength());
		valueSumDepth.switchUnit(currentOptions.getLength());

		// update Stats
		mFacade.getCurrentLog().updateStatistics();

		// A count above zero guards both averages against division by zero. An empty log sets
		// every panel to 0 instead.
		if(mFacade.getCurrentLog().getNumberOfDives() > 0) {
			valueDiveCount.setValue(mFacade.getCurrentLog().getNumberOfDives());

			// Durations are set as text formatted by UnitUtils.formatMinutes, while the empty
			// branch sets them through setValue(0).
			valueSumDuration.setText(UnitUtils.formatMinutes(mFacade.getCurrentLog().getTotalDiveTm()));
			valueAvgDuration.setText(UnitUtils.formatMinutes((mFacade.getCurrentLog().getTotalDiveTm() / mFacade.getCurrentLog().getNumberOfDives())));
			valueMaxDuration.setText(UnitUtils.formatMinutes((mFacade.getCurrentLog().getLongest())));

			// The log gives depths in hundredths of a meter. For example, a getSumOfDepths of
			// 12345 becomes 123.45 m, and with 3 dives the average is 41.15 m.
			float depthSum = mFacade.getCurrentLog().getSumOfDepths() / 100f;
			float deepest = mFacade.getCurrentLog().getDeepest() / 100f;

			valueSumDepth.setValue(depthSum);
			valueAvgDepth.setValue((depthSum / mFacade.getCurrentLog().getNumberOfDives()));
			valueMaxDepth.setValue(deepest);
		} else {
			valueDiveCount.setValue(0d);

			valueSumDuration.setValue(0d);
			valueAvgDuration.setValue(0d);
			valueSumDepth.setValue(0d);
			valueAvgDepth.setValue(0d);

			valueMaxDepth.setValue(0d);
			valueMaxDuration.setValue(0d);
		}

	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void update(Observable observable, Object arg1) {

	}
}
