/*
 * Holds a chart panel and a top panel that subclasses draw against; either one can be swapped at
 * any time.
 */
package de.dalsavik.jtrak.gui2.framework;

import javax.swing.JPanel;

public class Graph extends JPanel
{
	private static final long serialVersionUID = 7382907114726169997L;
	/**
	 * Both fields are protected so subclasses can read their sizes while painting.
	 */
	protected ChartPanel chartPanel;
	protected JPanel topPanel;

	public Graph(ChartPanel chart, JPanel panel)
	{
		super();
		chartPanel = chart;
		topPanel = panel;
	}

	public ChartPanel getChart()
	{
		return chartPanel;
	}

	public void setChart(ChartPanel chart)
	{
		chartPanel = chart;
	}

	public JPanel getPanel()
	{
		return topPanel;
	}

	public void setPanel(JPanel panel)
	{
		topPanel = panel;
	}
}
