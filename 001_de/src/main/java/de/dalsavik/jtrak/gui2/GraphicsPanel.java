/*
 * Displays one dive as stacked Swing charts: a depth or altitude curve plus optional water
 * temperature, skin temperature and pulse curves, each with its own value scale, a shared time
 * axis and a checkbox to hide it. fillContent builds the chart models from DiveDictionary trend
 * data through createChartModel, sets scale ranges, adds the charts and checkboxes and lays
 * everything out on a grid; clear resets that state first. Mouse presses, drags and arrow keys
 * store a clicked pixel x and raise the clickedDepth and clickedTime flags. The following repaint
 * of DepthGraph and TimeGraph turns x into minutes with extraktTime and into a depth with
 * showDepth, draws the markers and clears the flags. setOptions must run before fillContent for
 * unit conversions to apply to the curves.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.gui2.framework.ChartPanel;
import de.dalsavik.jtrak.gui2.framework.GraphItem;
import de.dalsavik.jtrak.gui2.framework.GridbagHelper;
import de.dalsavik.jtrak.gui2.framework.chartmodels.ChartModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.GUIUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class GraphicsPanel extends JPanel {
	private static final long	serialVersionUID	= 2460344882742151044L;

	/**
	 * Dive being shown; setSampleRate, the DepthGraph setters and both paint methods read it, so
	 * it is assigned in fillContent before any scale is set.
	 */
	Dive						currentDive			= null;

	// graphic panels
	private ChartPanel			chartPanel			= new ChartPanel();						// panels

	private JPanel				panelGraphics		= new JPanel();			// graphic panel
	private JPanel				panelController		= new JPanel();
	/**
	 * Grid that holds the scales, the chart and the time axis; repainting it repaints all of them
	 * after a click.
	 */
	JPanel						panelCurves			= new JPanel();

	private JPanel				controlButtons		= null;

	private DepthGraph			depthGraph			= new DepthGraph();						// depth
																							// graph

	private TimeGraph			timeGraph			= new TimeGraph();		// time graph

	private GraphItem			tempGraph;															// Water
																									// Temp
																									// Graph
	private GraphItem			pulsGraph;																// Puls
																										// Graph
	private GraphItem			skinGraph;																// Skin
																										// Temp
																										// Graph
	private GraphItem			tankGraph;
	private JPanel				topPanel			= new JPanel();							// top
																							// panel

	JLabel						depthLabel			= new JLabel();
	JLabel						timeLabel			= new JLabel();
	JLabel						tempLabel			= new JLabel();
	JLabel						pulsLabel			= new JLabel();
	JLabel						skinLabel			= new JLabel();
	JLabel						tankLabel			= new JLabel();

	/**
	 * Last clicked pixel column in chartPanel, shared by the mouse handlers and the arrow-key
	 * handler so the keys move on from the last click.
	 */
	private int					x;

	/**
	 * Record whether a pulse or skin curve was built, which decides whether their scale columns
	 * are laid out.
	 */
	boolean						heart				= false;
	boolean						skin				= false;
	boolean						tank				= false;

	/**
	 * Set by mouse and key input and cleared by the matching paint method, so a later repaint
	 * without new input draws no marker.
	 */
	boolean						clickedDepth		= false;
	boolean						clickedTime			= false; // "clicked"
	boolean						clickedTemp			= false; // "clicked"
	boolean						clickedPuls			= false; // "clicked"
	/**
	 * Depth or altitude samples, indexed by showDepth; null when no depth model exists, which also
	 * stops DepthGraph from painting.
	 */
	List<Point3f> depthPoints;

	/**
	 * df gives whole-number depth ticks, smalldf one-decimal ticks for shallow profiles, secform
	 * two-digit seconds in makeTime.
	 */
	DecimalFormat				df					= new DecimalFormat("0");				// Format
																							// value
	DecimalFormat				smalldf				= new DecimalFormat("0.0");				// Format
																							// value
	DecimalFormat				timeform			= new DecimalFormat("#.##");
	DecimalFormat				tempform			= new DecimalFormat("#;-#");			// Format
																							// value
	DecimalFormat				pulsform			= new DecimalFormat("###;###");			// Format
	// value
	DecimalFormat				secform				= new DecimalFormat("00");				// Format

	// Inits
	private byte				depthUnit			= 0;									// depth
																							// unit
	private byte				waterUnit			= 0;									// temp
																							// unit
	private byte				tankUnit			= 0;									// pressure
																							// unit

	public static Logger		logger				= Logger.getLogger(GraphicsPanel.class);

	public GraphicsPanel() {
		init();
	}

	/**
	 * Builds the fixed part of the panel once: scroll pane, checkbox strip at the bottom, input
	 * listeners on the chart and the three optional scales. The curve grid itself is filled in by
	 * fillContent.
	 */
	private void init() {

		setLayout(new BorderLayout());
		JScrollPane scrollGraphic = new JScrollPane(panelGraphics);
		add(scrollGraphic);

		panelGraphics.setLayout(new BorderLayout());
		// ControlButtons
		panelGraphics.add(panelController, BorderLayout.SOUTH);

		// mouse listener for dragging
		MouseMotionListener motionlistener = new MouseMotionListener() {

			// A drag moves the marker the same way a press does, so the readout follows the
			// pointer.
			public void mouseDragged(MouseEvent e) {
				logger.debug("Mouse dragged");
				logger.debug("X: " + e.getX());
				clickedTime = true;
				clickedDepth = true;
				tempGraph.setClicked(true);
				pulsGraph.setClicked(true);
				skinGraph.setClicked(true);
				x = e.getX();
				chartPanel.setClickedX(x);
				extraktTime();
				panelCurves.repaint();
			}

			public void mouseMoved(MouseEvent e) {}

		};

		// mouse listener for clicks
		MouseListener listener = new MouseListener() {

			public void mouseReleased(MouseEvent e) {}

			// Stores the pressed column and marks every scale as clicked; the actual values are
			// computed during the repaint of panelCurves.
			public void mousePressed(MouseEvent e) {

				logger.debug("mousePressed");
				logger.debug("X: " + e.getX());
				clickedTime = true;
				clickedDepth = true;
				tempGraph.setClicked(true);
				pulsGraph.setClicked(true);
				skinGraph.setClicked(true);
				x = e.getX();
				chartPanel.setClickedX(x);
				extraktTime();
				panelCurves.repaint();

			}

			public void mouseExited(MouseEvent e) {}

			public void mouseEntered(MouseEvent e) {}

			public void mouseClicked(MouseEvent e) {}
		};

		// The listeners reference tempGraph, pulsGraph and skinGraph, which are created below;
		// this works because events only arrive after init returns.
		chartPanel.addMouseListener(listener);
		chartPanel.addMouseMotionListener(motionlistener);

		panelCurves.setLayout(new GridBagLayout());

		// inits the temp, puls and skin graph
		tempGraph = new GraphItem(chartPanel, topPanel, GUIUtils.tempColor, 19, true,
				(waterUnit == 0 ? "°C" : "°F"), "0");
		// The unit text is fixed here from waterUnit at construction time, when it is still 0;
		// setOptions later replaces it through setUnit.
		skinGraph = new GraphItem(chartPanel, topPanel, GUIUtils.skinColor, 20, true,
				(waterUnit == 0 ? "°C" : "°F"), "0");
		pulsGraph = new GraphItem(chartPanel, topPanel, GUIUtils.pulsColor, 21, true, "bpm", "###");

	}

	/**
	 * Rebuilds all charts for the given dive. Each section is independent: a DictionaryException
	 * in one leaves that curve out and the rest still run. Water temperature also supplies the
	 * time axis duration, so a dive without it gets no time axis.
	 */
	public void fillContent(Dive dive) {

		// Bottom of the pulse scale; the pulse model's range always ends here.
		final int MIN_PULS = 10;
		float minWaterTemp = 10f;
		float maxSkinTemp = 40;
		ChartModel modelWaterTemp = null;
		// clear removes the previous checkbox strip, so a fresh strip is created right after.
		clear();
		currentDive = dive;
		controlButtons = new JPanel();
		panelController.add(controlButtons);

		// init
		heart = false;
		skin = false;
		tank = false;

		try {

			// water temperature trend
			modelWaterTemp = createChartModel(1001, dive,
					GUIUtils.tempColor);
			// The last temperature point's x is taken as the raw dive duration.
			List<Point3f> tempPoints = null; // converting to point

			if (modelWaterTemp != null) {
				modelWaterTemp.setName(Resources.getString("chart.temp_value"));

				// Rounds outward to a multiple of ten with a 5-degree margin, for example 12.3 to
				// 24.0 gives 0 and 30.
				float min = (float) Math.floor((modelWaterTemp.getMin1() - 5) / 10) * 10; // nice
																		// value
																		// 5,2°C
																		// ->
																		// 0°C
				float max = (float) Math.ceil((modelWaterTemp.getMax1() + 5) / 10) * 10; // 40,8°C
																		// ->
																		// 50°C

				minWaterTemp = min;
				maxSkinTemp = max;
				// The chart model is given its bounds swapped, as the altitude, skin and pulse
				// models are; only the depth model keeps min below max.
				modelWaterTemp.setMin1(max);
				modelWaterTemp.setMax1(min);

				tempPoints = modelWaterTemp.getPoints();
				if (tempPoints != null) {
					// setSampleRate needs currentDive, which is set above, and also sets the
					// duration used by every scale.
					setSampleRate(tempPoints.get(tempPoints.size() - 1).x);
				}
				tempGraph.setMin(min);
				tempGraph.setMax(max);
				tempGraph.setDuration(timeGraph.getDuration());

				createControlButton(modelWaterTemp, true);
			}
			else {
				// With no temperature data the time axis duration is 0, so TimeGraph draws nothing
				// and extraktTime returns 0.
				timeGraph.setDuration(0);
				tempGraph.setPoints(null);
			}
			tempGraph.setPoints(tempPoints);

		}
		catch (DictionaryException e) {}

		Color axisColor = GUIUtils.depthColor;
		try {
			ChartModel model = null;

			// Sport dives show altitude, swim dives show no depth curve at all, and all others
			// show depth.
			if (DiveDictionary.isSportMode(dive)) {
				axisColor = GUIUtils.walkColor;
				// altitude trend
				model = createChartModel(1009, dive,
						axisColor);
			}
			else {
				if (DiveDictionary.isSwimMode(dive)) {
					axisColor = GUIUtils.depthColor;
				}
				else {
					// depth trend
					model = createChartModel(1000, dive,
							axisColor);
				}
			}
			depthGraph.setColor(axisColor);
			chartPanel.setColor(axisColor);

			if (model != null) {

				// Adds 10% of the value on each side, for example 3000 to 3600 gives 2700 to 3960.
				float min = model.getMin1() - (model.getMin1() / 10);
				float max = model.getMax1() + (model.getMax1() / 10);
				logger.debug("model.getMin1() " + model.getMin1());
				logger.debug("model.getMax1() " + model.getMax1());
				logger.debug("min: " + min);
				logger.debug("max: " + max);

				// Only altitude uses the computed minimum; for depth, DepthGraph.setMin ignores
				// its argument and setMax divides by 100, so the depth scale starts at 0.
				if (DiveDictionary.isSportMode(dive)) {

					model.setName(Resources.getString("chart.altitude"));
					model.setMin1(max);
					model.setMax1(min);
					depthGraph.setMin(min);
					depthGraph.setMax(max);
				}
				else {
					model.setName(Resources.getString("chart.depth_value"));
					model.setMin1(min);
					model.setMax1(max);
					depthGraph.setMin(0);
					depthGraph.setMax(model.getMax1());

				}
				// showDepth indexes this list, so it must hold the same samples the chart draws.
				depthPoints = model.getPoints();
				logger.debug("DEPTH: " + model.getPoints());

				createControlButton(model, true);
				chartPanel.addChart(model);

				depthGraph.setScalheight(chartPanel.getHeight());

			}
			else {
				depthPoints = null;
			}
		}
		catch (DictionaryException e) {}

		try {

			// Skin and pulse both depend on the same dive flag, tested with the same constant.
			if (DiveDictionary.isFlagSet(dive, -2147483648L)) {
				// skin temperature trend
				ChartModel model = createChartModel(1008,
						dive, GUIUtils.skinColor);
				List<Point3f> skinPoints = null;
				if (model != null) {

					model.setName(Resources.getString("chart.skin"));
					// The skin curve shares its lower bound with water temperature and adds 5
					// degrees above its own peak.
					maxSkinTemp = model.getMax1() + 5;
					model.setMin1(maxSkinTemp);
					model.setMax1(minWaterTemp);
					skinPoints = model.getPoints();
					skin = true;
					skinGraph.setMin(minWaterTemp);
					skinGraph.setMax(maxSkinTemp);
					// Raises the water temperature chart and scale to the skin maximum so both
					// temperature curves use one range; this has to happen before the water chart
					// is added below.
					if (modelWaterTemp != null)
						modelWaterTemp.setMin1(maxSkinTemp);
					tempGraph.setMax(maxSkinTemp);

					createControlButton(model, skinGraph, true);

					chartPanel.addChart(model);

				}
				skinGraph.setPoints(skinPoints);
			}
		}
		catch (DictionaryException e) {}

		// the temperature chart is added after the skin chart
		if (modelWaterTemp != null) {
			chartPanel.addChart(modelWaterTemp);
		}
		// puls parameter
		try {
			if (DiveDictionary.isFlagSet(dive, -2147483648L)) {
				// heartbeat trend
				ChartModel model = createChartModel(1006, dive, GUIUtils.pulsColor);

				List<Point3f> pulsPoints = null; // converting to point
				if (model != null) {
					model.setName(Resources.getString("chart.heart_value"));

					// For example a peak of 150 bpm gives a range from 10 up to 165.
					float max = model.getMax1() + (model.getMax1() / 10); // 10% headroom
					model.setMin1(max);
					model.setMax1(MIN_PULS);
					pulsPoints = model.getPoints();
					heart = true;
					pulsGraph.setMin(MIN_PULS);
					pulsGraph.setMax(model.getMin1());

					createControlButton(model, pulsGraph, true);

					chartPanel.addChart(model);

				}
				pulsGraph.setPoints(pulsPoints);
			}
		}
		catch (DictionaryException e) {}

		// Columns: 0 depth scale, 1 to 18 chart, 19 water temperature scale; row 9 is the time
		// axis across 21 columns. Skin and pulse scales are added by enableScale only when their
		// curves exist.
		GridbagHelper.addWidget(panelCurves, topPanel, 1, 0, 18, 1, 1, 0, GridBagConstraints.HORIZONTAL);
		GridbagHelper.addWidget(panelCurves, depthGraph, 0, 0, 1, 8, 0.040, 0.9,
				GridBagConstraints.BOTH);
		GridbagHelper.addWidget(panelCurves, chartPanel, 1, 1, 18, 8, 0.9, 0.9, GridBagConstraints.BOTH);
		GridbagHelper.addWidget(panelCurves, timeGraph, 0, 9, 21, 1, 1, 0.05, GridBagConstraints.BOTH);
		GridbagHelper.addWidget(panelCurves, tempGraph, 19, 0, 1, 8, 0.040, 0.9, GridBagConstraints.BOTH);
		// The flags come from the skin and pulse sections above, so this has to follow them.
		enableScale(skin, skinGraph);
		enableScale(heart, pulsGraph);

		// Init the labels
		depthLabel.setLayout(new FlowLayout());
		depthLabel.setFont(getFont().deriveFont(Font.PLAIN, 9));
		depthLabel.setForeground(Color.WHITE);
		depthLabel.setBackground(axisColor);
		depthLabel.setOpaque(true);
		depthLabel.setVisible(false);
		timeLabel.setBackground(Color.BLACK);
		timeLabel.setVisible(false);
		tempLabel.setBackground(Color.BLACK);
		tempLabel.setVisible(false);
		pulsLabel.setBackground(Color.BLACK);
		pulsLabel.setVisible(false);
		skinLabel.setBackground(Color.BLACK);
		skinLabel.setVisible(false);

		// Finally add the labels
		depthGraph.add(depthLabel);
		timeGraph.add(timeLabel);
		tempGraph.add(tempLabel);
		pulsGraph.add(pulsLabel);
		skinGraph.add(skinLabel);

		// Finally add the complete internalPanel
		panelGraphics.add(panelCurves);

		// The root pane is null while the panel is not yet inside a window.
		if (getRootPane() != null)
			getRootPane().repaint();

		chartPanel.repaint();
	}

	/**
	 * Derives samples per interval for the dive and spreads the resulting duration in minutes to
	 * every scale. Swim dives compare floor(raw/60) with dive property 24 and use 4 when equal,
	 * else 0.5; other dives use 4 or 1. The duration is raw/60 scaled by sampleRate/4: raw 2400
	 * gives 40 minutes at rate 4 and 10 minutes at rate 1.
	 */
	private void setSampleRate(double rawDuration) {
		double sampleRate = 1;
		if (DiveDictionary.isSwimMode(currentDive)) {
			int time = DiveDictionary.getPropertyFromDive(24, currentDive).intValue();

			double doubleDuration = rawDuration / 60;
			long duration = (long) doubleDuration;
			if (duration == time) {
				sampleRate = 4;
			}
			else {
				sampleRate = .5;
			}
			logger.info("rawDuration  " + rawDuration);
			logger.info("doubleDuration " + doubleDuration);
			logger.info("duration " + duration);
			logger.info("time " + time);
		}
		else {
			// check for higher than 1sec sample rate
			if (DiveDictionary.has4secSample(currentDive)) {
				sampleRate = 4;
			}
			else {
				sampleRate = 1;
			}
		}
		timeGraph.setDuration((rawDuration / 60) / (4 / sampleRate));
		// showDepth divides by the depth scale's rate to turn minutes into a sample index, so all
		// scales must agree on it.
		depthGraph.setSampleRate(sampleRate);
		tempGraph.setSampleRate(sampleRate);
		skinGraph.setSampleRate(sampleRate);
		pulsGraph.setSampleRate(sampleRate);

		tempGraph.setDuration(timeGraph.getDuration());
		skinGraph.setDuration(timeGraph.getDuration());
		pulsGraph.setDuration(timeGraph.getDuration());
	}

	/**
	 * Loads one trend by its type code, converts it to the selected units, and wraps it with its
	 * min and max points. Returns null when there are no points, and every caller treats null as
	 * "no curve".
	 */
	private ChartModel createChartModel(int profileType, Dive dive, Color chartColor)
			throws ProfileReaderException {
		List<Point3f> points = DiveDictionary.getTrendFrequency(profileType, dive);

		// depth
		if (profileType == 1000) {
			// Depth conversion uses the dive's salt density as well as the length unit.
			points = TCUtils.adjustDepthVector(points, DiveDictionary.getSaltDensity(dive), depthUnit);
		}
		// altitude
		if (profileType == 1009) {

			// Reloads the altitude trend instead of reusing the list read above, and converts it
			// with dive property 68.
			points = TCUtils.adjustAltitudeVector(
					DiveDictionary.getTrendFrequency(1009, dive),
					depthUnit, DiveDictionary.getPropertyFromDive(68, dive).intValue());
		}
		// water temperature
		if (profileType == 1001) {
			points = TCUtils.adjustWaterVector(points, waterUnit);
		}
		// heartbeat
		if (profileType == 1006) {
			// Zero pulse samples are dropped before the range is computed.
			points = TCUtils.filterZeroVector(points);
		}
		// skin temperature
		if (profileType == 1008) {
			points = TCUtils.adjustSkinVector(points, waterUnit, true);
		}

		if ((null != points) && (points.size() > 0)) {
			Point3f minVal = TCUtils.getValues(TCUtils.MIN_VALUES, points);
			Point3f maxVal = TCUtils.getValues(TCUtils.MAX_VALUES, points);
			ChartModel model = new ChartModel(minVal, maxVal, points);
			model.setColorChart(chartColor);
			return model;
		}
		else {
			return null;
		}

	}

	/**
	 * Adds a checkbox that shows or hides the chart only; the overload below also toggles a scale
	 * column.
	 */
	private void createControlButton(ChartModel model, boolean selected) {
		JCheckBox checkButton = new JCheckBox(model.getName());
		checkButton.setSelected(selected);
		checkButton.setForeground(model.getColorChart());
		controlButtons.add(checkButton);
		checkButton.addActionListener(new CheckBoxListener(model));
	}

	/**
	 * Links one checkbox to its chart model and optionally to a scale; scale stays null when built
	 * through the one-argument constructor.
	 */
	private class CheckBoxListener implements ActionListener {
		ChartModel	chartModel;
		GraphItem	scale;

		public CheckBoxListener(ChartModel _model) {
			chartModel = _model;
		}

		public CheckBoxListener(ChartModel _model, GraphItem _scale) {
			chartModel = _model;
			scale = _scale;
		}

		public void actionPerformed(ActionEvent arg0) {

			JCheckBox btn = (JCheckBox) arg0.getSource();
			if (null != chartModel) {
				chartModel.setVisible(btn.isSelected());
				chartPanel.repaint();
			}

			// Adding or removing the scale reflows the grid, which is why the whole root pane is
			// repainted.
			if (null != scale) {
				enableScale(btn.isSelected(), scale);
			}

			getRootPane().repaint();

		}
	}

	/**
	 * Places the scale in row 0 at the column reported by its getCell, spanning 8 rows like the
	 * other scales, or removes it from the grid.
	 */
	public void enableScale(boolean isActive, GraphItem scale) {
		if (isActive) {
			GridbagHelper.addWidget(panelCurves, scale, scale.getCell(), 0, 1, 8, 0.040, 0.9,
					GridBagConstraints.BOTH);
		}
		else {
			GridbagHelper.removeWidget(panelCurves, scale);
		}
	}

	private void createControlButton(ChartModel model, GraphItem scala, boolean selected) {
		JCheckBox checkButton = new JCheckBox(model.getName());
		checkButton.setSelected(selected);
		checkButton.setForeground(model.getColorChart());
		controlButtons.add(checkButton);
		checkButton.addActionListener(new CheckBoxListener(model, scala));
	}

	/**
	 * Returns the panel to an empty state before a new dive is loaded: scale ranges and points,
	 * time axis duration, clicked column, chart contents and the old checkbox strip.
	 */
	public void clear() {

		depthGraph.setMax(0);
		tempGraph.setMin(0);
		tempGraph.setMax(0);
		pulsGraph.setMin(0);
		pulsGraph.setMax(0);
		skinGraph.setMin(0);
		skinGraph.setMax(0);

		tempGraph.setPoints(null);
		pulsGraph.setPoints(null);
		skinGraph.setPoints(null);
		depthPoints = null;
		timeGraph.setDuration(0);
		x = 0;
		chartPanel.clear();

		if (null != controlButtons)
			panelController.remove(controlButtons);

		if (getRootPane() != null)
			getRootPane().repaint();

	}

	/*
	 * For showing the depth
	 */
	public class DepthGraph extends JPanel {

		private static final long	serialVersionUID	= 1L;

		/**
		 * Vertical scale beside the chart for depth or altitude. It also shows the value at the
		 * clicked time, computed by showDepth, which stores it in actual before it is drawn.
		 */
		int							x2;
		int							y2;
		double						step;
		int							scalheight			= 0;
		int							drawLevel;
		double						visualStep;
		double						scalStep;
		double						area;
		double						sampleRate;
		/**
		 * In non-sport mode min is forced to 0 and max holds the setter's value divided by 100.
		 */
		double						max					= 0.0;
		double						min					= 0.0;

		double						actual;										// actual
																				// clicked
																				// depth
		private Color				color;					// color of text

		private String				unit;								// unit,
																		// m
																		// or
																		// ft

		public void paint(Graphics g) {
			// Swim dives get an empty scale, and nothing is drawn until depthPoints exist.
			if (DiveDictionary.isSwimMode(currentDive))
				return;

			if (depthPoints != null) {
				super.paint(g);

				int iSegments = 5;
				// step is value per pixel and scalStep pixels per value, both over the chart
				// height.
				step = (max - min) / chartPanel.getHeight();
				scalStep = chartPanel.getHeight() / (max - min);

				// draws the scal
				g.setFont(g.getFont().deriveFont(Font.PLAIN, 9));
				g.setColor(color);
				drawLevel = topPanel.getHeight();

				// draws the unit name
				g.drawString(getUnit(), getWidth() / 2 - 4, chartPanel.getHeight() / 12);

				logger.debug("step: " + step);
				logger.debug("min: " + min);
				logger.debug("max: " + max);

				if (!DiveDictionary.isSportMode(currentDive)) {
					scalheight = 0;
					visualStep = chartPanel.getHeight() / iSegments;
					// Profiles shallower than 5 get one-decimal tick labels.
					boolean isFloat = max < 5 ? true : false;
					// draw scaling
					for (int i = drawLevel; i < (chartPanel.getHeight() + topPanel.getHeight()); i++) {
						// The loop walks pixel rows and draws a tick only when it reaches
						// drawLevel, which then moves down by a fifth of the chart height. With
						// height 500 and max 33, labels read 0, 7, 13, 20 and 26.
						if (i == drawLevel) {
							g.drawLine(getWidth() - getWidth() / iSegments, drawLevel,
									getWidth(), drawLevel);
							// draws scaling text
							int heigth = topPanel.getHeight();
							int width = getWidth();
							if (isFloat) {
								g.drawString(smalldf.format(step * (drawLevel - heigth)), width
										/ 2 - 4, drawLevel + 1);
							}
							else {
								g.drawString(df.format(step * (drawLevel - heigth)), width
										/ 2 - 4, drawLevel + 1);
							}

							logger.debug("scaling "
									+ df.format(step * (drawLevel - heigth)));
							drawLevel = (int) (drawLevel + visualStep);
						}
					}

					// draw line and actual parameter
					if (clickedDepth) {
						// Called first so showDepth stores the current value in actual, which the
						// rectangle position below uses.
						showDepth(extraktTime());
						// given a rectangle where the actual string is written
						g.setColor(color);
						g.fillRect(-1, (int) ((scalStep * actual) + topPanel.getHeight()
								* 1.5) - 10, getWidth(), 12);
						// draw the actual string
						g.setColor(Color.WHITE);
						g.drawString(showDepth(extraktTime()), getWidth() / 9,
								(int) ((scalStep * actual) + topPanel.getHeight() * 1.5));
						// passes the clicked value to the chart
						chartPanel.setValueY((int) (scalStep * actual));
						logger.debug("actdepth: " + actual);
						// back to the "old" color
						g.setColor(color);
					}
				}
				else {
					// Altitude ticks run downward from max in quarters of the chart height, each
					// label being max minus pixel offset times step.
					if (!DiveDictionary.isSwimMode(currentDive)) {
						iSegments = 4;
						step = (max - min) / chartPanel.getHeight();
						visualStep = chartPanel.getHeight() / iSegments;
						scalheight = chartPanel.getHeight();
						area = max - min;

						for (int i = drawLevel; i < topPanel.getHeight()
								+ chartPanel.getHeight(); i++) {
							if (i == drawLevel) {
								g.drawLine(getWidth() - getWidth() / iSegments, drawLevel,
										getWidth(), drawLevel);
								g.drawString("" + Math.round(max - ((drawLevel - topPanel.getHeight()) * step)), getWidth()
										/ 3 + 4, drawLevel);
								drawLevel = (int) (drawLevel + visualStep);
							}
						}

						// The marker height is scaled against the range: with min 900, max 1100,
						// height 400 and 1000 at the click, it sits 200 pixels down, halfway.
						if (clickedDepth) {
							showDepth(extraktTime());
							// given a rectangle where the actual string is written
							g.fillRect(
									0,
									(int) ((topPanel.getHeight() * 1.5) + (scalheight - ((actual - min) * scalheight) / area)) - 10,
									getWidth(), 12);
							// draw the actual string
							g.setColor(Color.WHITE);
							g.drawString(
									showDepth(extraktTime()),
									getWidth() / 6,
									(int) ((topPanel.getHeight() * 1.5) + (scalheight - ((actual - min) * scalheight) / area)));
							// draw the line
							chartPanel.setValueY((int) (scalheight - ((actual - min) * scalheight) / area));
						}
					}

				}

				// Cleared after each paint so only the repaint following new input shows the
				// marker.
				clickedDepth = false;
			}

		}

		public int getScalheight() {
			return scalheight;
		}

		public void setScalheight(int scalheight) {
			this.scalheight = scalheight;
		}

		public double getMin() {
			return min;
		}

		/**
		 * Ignored for depth, whose scale always starts at 0.
		 */
		public void setMin(float d) {
			if (DiveDictionary.isSportMode(currentDive))
				min = d;
			else
				min = 0;
		}

		public double getMax() {
			return max;
		}

		/**
		 * Depth max arrives in hundredths, which is why depth values are divided by 100 here and
		 * in showDepth.
		 */
		public void setMax(float d) {
			if (DiveDictionary.isSportMode(currentDive))
				max = d;
			else
				max = d / 100;
		}

		public double getActDepth() {
			return actual;
		}

		public void setActDepth(double actDepth) {
			actual = actDepth;
		}

		public double getSampleRate() {
			return sampleRate;
		}

		public void setSampleRate(double sampleRate) {
			this.sampleRate = sampleRate;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

	}

	/*
	 * Time scale
	 */
	public class TimeGraph extends JPanel {
		private static final long	serialVersionUID	= 1L;
		/**
		 * Time axis below the chart, in minutes. The field initializer reads the field itself, so
		 * duration starts at 0 until setDuration is called.
		 */
		double						duration			= getDuration();
		double						timeStep;
		double						visualStep;

		public void paint(Graphics g) {
			if (duration > 0) {
				// visualStep is minutes per pixel; timeStep is the tick interval from makeStep.
				visualStep = duration / chartPanel.getWidth();
				timeStep = (int) (makeStep(duration));
				int time = 0;
				super.paint(g);
				g.setFont(g.getFont().deriveFont(Font.PLAIN, 9));
				g.setColor(Color.BLACK);
				double drawLevel = depthGraph.getWidth();
				g.drawString("min", chartPanel.getWidth() + depthGraph.getWidth(),
						getHeight());

				// Ticks fall on whole minutes that are multiples of timeStep. Duration 45 on a
				// 450-pixel chart gives ticks every 4 minutes, 40 pixels apart, offset by the
				// depth scale's width.
				for (int i = 0; i < duration; i++) {
					if (i == time) {
						drawLevel = (depthGraph.getWidth() + (time / visualStep));
						g.drawLine((int) drawLevel, 0, (int) drawLevel, getHeight() / 4);

						g.drawString(time + "", (int) drawLevel - 3, 25);
						time = (int) (time + timeStep);
					}
				}

				if (clickedTime) {
					g.setColor(Color.WHITE);
					g.fillRect(depthGraph.getWidth() + chartPanel.getClickedX() - 17, 9, 40,
							14);
					g.setColor(Color.BLACK);
					g.drawRect(depthGraph.getWidth() + chartPanel.getClickedX() - 17, 9, 40,
							14);
					g.setColor(Color.BLACK);
					// Readouts of 10 minutes or more are wider, so they start 3 pixels further
					// left to stay inside the box.
					if (extraktTime() >= 10) {
						g.drawString(makeTime(extraktTime()), depthGraph.getWidth()
								+ chartPanel.getClickedX() - 10, 20);
					}
					else {
						g.drawString(makeTime(extraktTime()), depthGraph.getWidth()
								+ chartPanel.getClickedX() - 7, 20);
					}
				}
			}
			// Cleared even when there is no duration, so a stale click never shows after a new
			// dive.
			clickedTime = false;
		}

		public double getDuration() {
			return duration;
		}

		public void setDuration(double duration) {
			this.duration = duration;
		}

	}

	/**
	 * Maps the clicked column linearly to minutes and clamps the result to 0 through duration:
	 * duration 45, width 450 and x 125 give 12.5.
	 */
	public double extraktTime() {
		double time = 0;
		double step = timeGraph.getDuration() / chartPanel.getWidth();
		time = step * chartPanel.getClickedX();
		time = time <= timeGraph.getDuration() ? time : timeGraph.getDuration();
		time = time >= 0 ? time : 0;
		return time;
	}

	/**
	 * Tick interval in minutes: 1 below 10 minutes, otherwise a tenth of the duration rounded
	 * down, so 45 gives 4 and 120 gives 12.
	 */
	public double makeStep(double dur) {
		double duration = dur;
		double step = 0.0;
		if (duration < 1) {
			step = 1;
		}

		if (duration >= 10) {
			step = Math.floor(duration / 10);
		}
		else {
			step = 1;
		}

		return step;
	}

	/**
	 * Splits fractional minutes into m:ss, truncating seconds; 12.5 becomes 12:30.
	 */
	public String makeTime(double minutes) {
		int min = (int) Math.floor(minutes);
		int sec = (int) ((minutes - min) * 60);
		String res = min + ":" + secform.format(sec);
		return res;
	}

	/*
	 * returns the formatted depth at the given time in minutes
	 */
	public String showDepth(double time) {
		// Turns minutes into a sample index: 12.5 minutes at sampleRate 4 gives 187.5, floored to
		// 187. depthPoints must be non-null and hold an entry at that index.
		double timeSec = time * 60 / depthGraph.getSampleRate();
		logger.debug("timesec: " + timeSec);
		DecimalFormat depthform = new DecimalFormat("0.0");
		logger.debug("Math-Index: " + (int) Math.floor(timeSec));
		Point3f depthP = (Point3f) depthPoints.get((int) Math.floor(timeSec));
		logger.debug("depthp: " + depthP);
		double depth = 0;
		// Altitude values are used as read; depth values are stored in hundredths.
		if (DiveDictionary.isSportMode(currentDive)) {
			depth = depthP.y;
		}
		else {
			depth = depthP.y / 100;
		}

		// Stored so DepthGraph.paint can place the marker and pass its height to the chart.
		depthGraph.setActDepth(depth);
		String res = "";

		// Metres keep one decimal, feet are shown as whole numbers.
		if (depthUnit == 0) {
			res = depthform.format(depth) + " " + "m";
		}
		else {
			depthform = new DecimalFormat("0");
			res = depthform.format(depth) + " " + "ft";
		}
		return res;
	}

	/**
	 * Sets units and chart options. Curves already built keep the units they were converted with
	 * until the next fillContent, because createChartModel reads depthUnit and waterUnit.
	 */
	public void setOptions(Options options) {
		chartPanel.setCurrentOptions(options);
		depthUnit = options.getLength();
		waterUnit = options.getTemperature();
		depthGraph.setUnit(depthUnit == 0 ? "m" : "ft");
		skinGraph.setUnit(waterUnit == 0 ? "°C" : "°F");
		tempGraph.setUnit(waterUnit == 0 ? "°C" : "°F");

		repaint();
	}

	/*
	 * Check the left border, if get into negetive values than reset to 0
	 */
	public int leftBorderCheck(int x, int add) {
		// Clamps a leftward move at column 0.
		int res = x - add;
		if (res < 0)
			return 0;
		;
		return res;
	}

	/*
	 * Check the right border, if get into values over the graph width then reset to chartPanel
	 * width
	 */
	public int rightBorderCheck(int x, int add) {
		// Clamps a rightward move at the chart's current width.
		int res = x + add;
		if (res > chartPanel.getWidth())
			return chartPanel.getWidth();
		;
		return res;
	}

	/*
	 * when a key was pressed, move the clicked position left or right
	 */
	protected void chartPanelKeypressed(KeyEvent e) {
		// Ignores keys until a dive with a time axis is shown, so the marker cannot move over an
		// empty chart.
		if ((currentDive != null) && (timeGraph.getDuration() > 0)) {
			logger.debug("keyPressed");
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				logger.debug("left 1");
				clickedTime = true;
				clickedDepth = true;
				tempGraph.setClicked(true);
				pulsGraph.setClicked(true);
				skinGraph.setClicked(true);
				// Moves one pixel per key press; the values are recomputed when panelCurves
				// repaints.
				x = leftBorderCheck(x, 1);

				chartPanel.setClickedX(x);
				panelCurves.repaint();
			}
			else {
				if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
					logger.debug("right 1");
					clickedTime = true;
					clickedDepth = true;
					tempGraph.setClicked(true);
					pulsGraph.setClicked(true);
					skinGraph.setClicked(true);
					x = rightBorderCheck(x, 1);

					chartPanel.setClickedX(x);
					panelCurves.repaint();
				}
			}
		}
	}

}
