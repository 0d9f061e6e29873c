package de.dalsavik.jtrak.gui2.framework;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * Paints a value axis for one cell and, for a single repaint after a click, highlights the value
 * at the clicked time.
 */
public class GraphItem extends Graph {

	private static final long serialVersionUID = 1L;

	int x1;
	int y1;
	int x2;
	int y2;
	
	double stringNum = 0;
	double step;
	double scalheight = 0;
	int drawLevel;
	double visualStep;
	double scalStep;
	double area;
	double sampleRate;

	// Cell ID
	private int cell;

	// Color of the Graphs-Item
	private Color color;

	// Flag which will show if
	// a Panel is clicked
	private boolean clicked;

	// Values which are useful for
	// the function: paint
	private String unit; // unit of the values
	private String format; // Form of the decimal
	private double min = 0, max = 0, actual; // Max, min und act value time

	// duration
	private double duration;

	// Points for the Graph and their Form
	private List<Point3f> points;

	// Logger
	public static Logger logger = Logger.getLogger(GraphItem.class);

	/**
	 * Constructor of the Graph-Class
	 */
	public GraphItem(ChartPanel chart, JPanel panel, Color c, int cell,
			boolean clicked, String unit, String format) {
		super(chart, panel);
		this.color = c;
		this.setCell(cell);
		this.clicked = clicked;
		this.unit = unit;
		this.format = format;
	}

	/**
	 * clicked tells if the Panel (Cell) is clicked in the List
	 * 
	 * @return clicked
	 */
	private boolean isClicked() {
		return clicked;
	}

	/**
	 * Changes the value of clicked, if a panel (Cell) is clicked in the List
	 * 
	 * @param clicked
	 */
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	/**
	 * Refresh Paint-Method
	 * 
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);

		int iSegments = 4; // Number of Segments
		if (points != null) {

			// Maps min..max onto the chart height. For example, min 0, max 100 and height 200 give
			// step 0.5 units per pixel and scalStep 2 pixels per unit.
			step = (max - min) / (double) chartPanel.getHeight();
			scalStep = (chartPanel.getHeight()) / (max - min);
			// Integer division: a height of 200 gives visualStep 50.
			visualStep = (chartPanel.getHeight()) / iSegments;
			scalheight = (double) chartPanel.getHeight();

			area = max - min;

			// formating the graph space
			g.setFont(g.getFont().deriveFont(Font.PLAIN, 9f));
			g.setColor(color);
			drawLevel = topPanel.getHeight();

			g.drawString(unit, getWidth() / 2, chartPanel.getHeight() / 12);

			// Chart Textfilds (MAX value, MIN value
			// and other text)
			g.drawLine(0, drawLevel, 0, getHeight());
			// A tick is drawn each time i reaches drawLevel, which then moves down by visualStep
			// (cast to int). With height 200 the ticks fall at the top, +50, +100 and +150.
			for (int i = drawLevel; i < topPanel.getHeight()
					+ chartPanel.getHeight(); i++) {
				if (i == drawLevel) {
					g.drawLine(0, drawLevel, getWidth() / 4, drawLevel);
					g.drawString("" + Math.round(max - (drawLevel - topPanel.getHeight()) * step),
							getWidth() / 3 + 4, drawLevel);
					drawLevel += visualStep;
				}
			}
			/*
			 * Highlights the current value when the panel is clicked
			 */
			if (clicked) {
				showValue(extraktTime());
				// The bar starts 10 px above the text baseline and is 12 px tall, so the white
				// text sits inside it.
				g.fillRect(0, (int) (topPanel.getHeight() * 1.5
						+ (scalheight - (((actual - min) * scalheight) / area)))
						- 10, this.getWidth(), 12);
				g.setColor(Color.WHITE);
				g.drawString(
						showValue(extraktTime()),
						this.getWidth() / 6,
						(int) (topPanel.getHeight() * 1.5
								+ (scalheight - (((actual - min) * scalheight) / area))));
				chartPanel
						.setValueY((int) (scalheight - ((actual - min)
								* scalheight / area)));
			}
			// The highlight lasts one paint only; it shows again only after another
			// setClicked(true).
			clicked = false;
		}
	}

	public String showValue(double time) {

		double timeSec = 0d;
		Point3f p = null;
		DecimalFormat actFormat;
		// Turns time into a sample index. For example, time 2 at sample rate 60 gives index 2. The
		// index must lie within points.
		timeSec = (time * 60) / this.getSampleRate();
		p = points.get((int) Math.floor(timeSec));
		logger.debug("timeSec " + timeSec);
		logger.debug("Math-Index: " + (int) Math.floor(timeSec));
		logger.debug("p: " + p);
		this.setAct(p.y);
		actFormat = new DecimalFormat(format);
		return actFormat.format(p.y) + unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Scales the clicked x across the chart width to a time, clamped to 0..duration. For example,
	 * duration 10, width 500 and x 250 give 5.
	 */
	public double extraktTime() {
		double time = 0;
		time = (getDuration() / (double) chartPanel.getWidth())
				* (double) chartPanel.getClickedX();
		time = (time <= getDuration()) ? time : getDuration();
		time = (time >= 0) ? time : 0;

		return time;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getAct() {
		return actual;
	}

	public void setAct(double act) {
		this.actual = act;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public List<Point3f> getPoints() {
		return points;
	}

	public void setPoints(List<Point3f> points) {
		this.points = points;
	}

	/* Provides the Cell of the GuiGraph */
	public int getCell() {
		return cell;
	}

	/**
	 * @param cell
	 *            the cell to set
	 */
	public void setCell(int cell) {
		this.cell = cell;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

}
