/*
 * Draws a dive profile chart as a Swing component and lets the user move a time cursor through the
 * current dive with the mouse or the arrow keys. The component observes a LogbuchManager, and
 * certain notifications only set a flag; the next paint reads the current dive again. The depth,
 * temperature, heart rate and air traces, alarm segments and bookmarks are drawn once into an
 * offscreen image, which is rebuilt only when the data or the size changed. Every paint then
 * copies that image and draws the axes, cursor, legend and labels directly on the screen Graphics.
 * All time positions share one pixels-per-sample factor, timeOffset, so the traces, the cursor and
 * the mouse mapping stay aligned.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.aladin_13.AladinDive_13;
import de.dalsavik.jtrak.dc.base.ApneaInterface;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.galileo_sol.GalileoDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class ProfileMainChart extends JComponent implements Observer
{

    private static Logger                   logger                 = Logger.getLogger(ProfileMainChart.class);

	/**
	 * Minimum pixel distance between two time labels; labels whose running distance has not yet
	 * passed this are skipped.
	 */
	private static final int                MIN_X_MAP              = 30;
	/**
	 * Each MIN_Y_MAP value is the minimum pixel distance between two labels on its vertical axis.
	 */
	private static final int				MIN_Y_MAP_DEPTH		   = 20;
	private static final int				MIN_Y_MAP_TEMP		   = 20;
	private static final int				MIN_Y_MAP_HEART	       = 20;
	private static final int				MIN_Y_MAP_AIR	       = 20;
	
	/**
	 * Temperature axis range in raw dive units; the axis always spans at least 150 to 300 and is
	 * widened only when the dive goes beyond it.
	 */
	private static final int				MIN_LOW_TEMP_AXIS		= 150;
	private static final int				MIN_HIGH_TEMP_AXIS		= 300;
	
	/**
	 * Heart rate axis range in beats per minute, widened only when the dive's minimum or maximum
	 * falls outside 80 to 160.
	 */
	private static final int				MIN_LOW_HEART_AXIS		= 80;
	private static final int				MIN_HIGH_HEART_AXIS		= 160;
	
	/**
	 * Air consumption axis range in raw units, widened the same way as the temperature range.
	 */
	private static final int				MIN_LOW_AIR_AXIS		= 5000;
	private static final int				MIN_HIGH_AIR_AXIS		= 30000;
	
	/**
	 * Margins between the component edge and the offscreen plot image; the bottom margin holds the
	 * time axis, its label and the legend.
	 */
	private static final Insets CHART_INS              = new Insets(10,
                                                              40,
                                                              45,
                                                              40);
    /**
     * Horizontal padding inside the plot; time index 0 sits 5 pixels from the plot's left edge,
     * and 10 pixels in total are removed from the width used for time.
     */
    private static final Insets  TIME_INS               = new Insets(0,
                                                                    5,
                                                                    0,
                                                                    5);
    /**
     * Vertical padding inside the plot for the depth scale, so depth 0 is drawn 5 pixels below the
     * top and the maximum depth 15 pixels above the bottom.
     */
    private static final Insets  DEPTH_INS              = new Insets(5,
                                                                    0,
                                                                    15,
                                                                    0);
    private static final Insets  TEMP_INS               = new Insets(5,
                                                                    0,
                                                                    15,
                                                                    0);
    private static final Insets  HEART_INS              = new Insets(5,
                                                                    0,
                                                                    15,
                                                                    0);
    private static final Insets  AIR_INS                 = new Insets(5,
                                                                     0,
                                                                     15,
                                                                     0);

    private static final Color DEPTH_COLOR             = Color.BLUE;
    private static final Color HEART_COLOR             = Color.MAGENTA;
    private static final Color TEMP_COLOR              = new Color(255,
                                                                   150,
                                                                   60);                                                           
    private static final Color AIR_COLOR              = Color.GRAY;

    private static final Color ALL_ALARMS_COLOR        = Color.RED;

    private static final Color SOS_COLOR               = Color.RED;

    private static final Color APNEA_COLOR             = Color.BLUE;

    private static final Color BOOKMARKS_COLOR         = Color.BLACK;

    private static final String                CV_TEMP                = Resources.getString("chart.temp");
    private static final String                CV_DEPTH                   = Resources.getString("chart.depth");
    private static final String                CV_TIME                   = Resources.getString("chart.time");
    private static final String                CV_AIR                   = Resources.getString("chart.air");
    
    private static final String                CV_DEPTH_VALUE                = Resources.getString("chart.depth_value");
    private static final String                CV_TEMP_VALUE                = Resources.getString("chart.temp_value");
    private static final String                CV_HEART_VALUE                = Resources.getString("chart.heart_value");
    private static final String                CV_AIR_VALUE                = Resources.getString("chart.air_value");


    private LogbuchManager          ivManager;

    private Dive               ivDive;

    /**
     * Offscreen image of size ivChartWidth x ivChartHeight that holds the background and all
     * traces; it is recreated in initComponents on each resize.
     */
    private Image                       chartImage;

    /**
     * Plot size in pixels: the component width minus 105 (both side insets plus 25 for the extra
     * axes) and the height minus 55.
     */
    private int                          ivChartWidth;

    private int                          ivChartHeight;

    /**
     * Component size when the image was last built; checkResize compares the clip bounds against
     * it.
     */
    private int                          currentWidth;

    private int                          currentHeight;

    /**
     * Both flags start true so the first paint reads the dive, builds the image and computes the
     * time scale.
     */
    private boolean                     resized                = true;

    private boolean                     dataChanged            = true;

    /**
     * Horizontal pixels per depth sample, set in setTimeOffset and shared by every trend, the
     * cursor and the mouse mapping.
     */
    private double                      timeOffset;

    /**
     * Registers with the manager so dive changes mark the chart as stale, and forwards mouse
     * presses and key presses to the cursor handlers.
     */
    public ProfileMainChart(LogbuchManager manager)
    {
        ivManager = manager;
        ivManager.addObserver(this);
        this.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                chartMousePressed(e);
            }
        });
        this.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                chartKeyPressed(e);
            }
        });
    }

    /**
     * Compares the argument by identity with these string constants; a match only marks the data
     * as changed, and the dive is read again on the next paint.
     */
    public void update(Observable o, Object arg)
    {
        if (arg == "currentDiveChanged" || arg == "DiveAdded"
                || arg == "divesRecived" || arg == "SET_PROFILE" || arg == "DIVE_REMOVED")
        {
            dataChanged = true;
        }
    }

    /**
     * Recomputes the plot size and allocates a new offscreen image. For a 700 x 400 component the
     * plot is 700 - (40 + 40 + 25) = 595 wide and 400 - 55 = 345 high.
     */
    private void initComponents()
    {
        logger.debug("start");
        int offset = 25;
        ivChartWidth = getWidth()
                - (CHART_INS.left + CHART_INS.right + offset);
        ivChartHeight = getHeight() - (CHART_INS.bottom + CHART_INS.top);
        currentWidth = getWidth();
        currentHeight = getHeight();
        chartImage = new BufferedImage(ivChartWidth, ivChartHeight,
                BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Paints the whole chart. Only a LoggedDive with samples is drawn, and the flags are cleared
     * at the end in every case, so a change seen while no such dive is shown will not rebuild the
     * image later unless another change or resize occurs.
     */
    public void paint(Graphics g)
    {
        logger.debug("start");
        super.paint(g);
        // Must run before the resized check below, because it sets the flag from the current clip
        // bounds.
        checkResize(g);
        if (dataChanged)
        {
            ivDive = ivManager.getCurrentProfile().getCurrentDive();
        }
        if( ivDive instanceof LoggedDive && ivDive != null && ((LoggedDive)ivDive).getLength() != 0) {
	        if (resized == true)
	        {
	            initComponents();
	        }
	        // the trend image is only redrawn when the data or the size changed
	        if (dataChanged || resized)
	        {
	            // The time scale is computed before the traces because drawChartDB uses timeOffset
	            // for every x coordinate.
	            setTimeOffset();
	            drawChartDB();
	        }
	        // The image is copied first so that the axes, cursor and labels drawn after it stay on
	        // top of the traces.
	        drawChart(g);
	        drawDeco(g);
	        drawXAxis(g);
	        drawYAxisDepth(g);
	        
	        
	        if (ivDive.hasTempTrace())
	        {
	            drawYAxisTemp(g);
	        }
	        if (ivDive.hasAirConsumption() && !ivDive.isApneaOn())
	        {
	            drawYAxisAir(g);
	        }	        
	        if (ivDive.hasHeartBeat())
	        {
	            drawYAxisHeart(g);
	        }
	        
	
	        drawCrosshair(g);
	        drawLegend(g);
	        drawTimeLabel(g);
	        drawSOS(g);
	        drawApnea(g);
        }
        dataChanged = false;
        resized = false;
    }

    /**
     * Draws the time axis below the plot with a tick every offset samples, labelled by the tick
     * index i. For example, with a plot 600 wide, 900 samples and offset 15, xOffset = 590 / 60 =
     * 9.83; incr passes 30 only every fourth step, so labels appear at 0, 4, 8 and so on.
     */
    private void drawXAxis(Graphics g)
    {

        LoggedDive loggedDive = (LoggedDive) ivDive;
        int x = CHART_INS.left;
        int y = (ivChartHeight) + CHART_INS.top;
        int width = ivChartWidth;
        double incr = 0.0;
        // Apnea dives get one tick per 60 samples and other dives one tick per 15 samples.
        int offset = loggedDive.isApneaOn() ? 60 : 15;
        loggedDive.isGaugeDive();
        double xOffset = ((double) ivChartWidth - 10) / (loggedDive.getDepth_1mbar_Range().length / offset);
        g.setColor(Color.GRAY);
        g.drawLine(x, y, ivChartWidth + x - 1, y);
        g.setFont(g.getFont().deriveFont(8F));
        g.setColor(Color.BLACK);
        // The loop runs one step past the last full tick, so the end of the axis is labelled as
        // well.
        for (int i = 0; i <= (loggedDive.getDepth_1mbar_Range().length / offset); i++)
        {
            if (incr > MIN_X_MAP || i == 0)
            {
                int xpos = (int) Math.round(x + TIME_INS.left + (i * xOffset));
                g.drawLine(xpos, y + 1, xpos, y + 2);
                g.drawString(UnitUtils.formatMinutes(i), xpos - 6, y + 12);
                incr = 0.0;
            }
            incr += xOffset;
        }
    }

    /**
     * Draws the depth axis on the left, with depth growing downward. Ticks are placed at whole
     * units of the chosen length unit, at least 20 pixels apart, and the maximum depth gets its
     * own tick and label. For example, a 300 pixel plot and a maximum depth of 35 give 280 / 35 =
     * 8 pixels per unit; incr passes 20 only every third step, so ticks appear at 0, 3, 6 and so
     * on, and the maximum sits at 35 * 8 + 15 = 295.
     */
    private void drawYAxisDepth(Graphics g)
    {

    	int x = CHART_INS.left - 1;
        int y = CHART_INS.top;
        int height = (ivChartHeight);
        JTrakSettings settings = ivManager.getJTrakSettings();
        float maxDepth = UnitUtils.formatLength(settings.getUnitLength(),
               ivDive.getMaxDepth());        
        Graphics2D g2d = (Graphics2D) g;        
        int incr = 0;
        int tickXpos = x -3;
        // Pixels per displayed depth unit; dividing the same inner height by the raw maximum in
        // drawDepthTrend makes both scales meet at the same bottom position.
        float mapOffsetYDepth = ((float) (ivChartHeight) - (DEPTH_INS.top +DEPTH_INS.bottom))/ UnitUtils.formatLength(settings.getUnitLength(), ivDive.getMaxDepth());
        int maxDepthPos = Math.round((maxDepth*mapOffsetYDepth)+DEPTH_INS.top+y);
        
        g.setColor(DEPTH_COLOR);
        g.drawLine(x, y, x, y + height);
        
    	g.setColor(DEPTH_COLOR);
    	for (int i=0; i<= maxDepth; i++) {    		
    		if ((incr > MIN_Y_MAP_DEPTH) || i == 0)
    		{         			
    			int ypos = Math.round((i*mapOffsetYDepth)+DEPTH_INS.top+y);
    			// stop before a tick would overlap the max depth label
    			if(Math.abs(maxDepthPos-ypos)<=3)
					break;
    			else {
    				
	        		g.drawLine(x-2, ypos, x-1, ypos);
	        		// Labels are right-aligned against the tick by subtracting their measured
	        		// width.
	        		g.drawString(i+"", tickXpos - (int)Math.round(g.getFont().getStringBounds(i+"", g2d.getFontRenderContext()).getWidth()), (ypos+3));
	        		
	        		incr = 0 ;
	        				        			
    			}    			
    		}
    		incr += Math.round(mapOffsetYDepth);
    	}
    	
        g.setColor(DEPTH_COLOR);
        g.drawLine(x-2, maxDepthPos, x, maxDepthPos);
        String text     = UnitUtils.formatDouble(maxDepth, 2);
        g.drawString(text, tickXpos -(int)Math.round(g.getFont().getStringBounds(text+"", g2d.getFontRenderContext()).getWidth()), (maxDepthPos+8));
	      
        // The unit name is drawn in the top left corner of the component.
        x = 10;
        text = UnitUtils.getLengthPrefix(settings.getUnitLength());
        int strLength = (int) Math.round(g2d.getFont().getStringBounds(text,
                g2d.getFontRenderContext()).getWidth());        
        y = 10;
        g2d.setColor(DEPTH_COLOR);
        g2d.drawString(text,x,y);
    }

    /**
     * Draws the temperature axis along the right edge of the plot, converted to the chosen unit.
     * The labels count down as i rises, so the highest temperature is at the top, matching
     * drawTempTrend. For example, if the converted range is 15 to 30 on a 300 pixel plot, the
     * scale is 280 / 15 = 18.67 pixels per degree; the first label appears at i = 17, y = 37 + 15
     * = 52, showing 28.
     */
    private void drawYAxisTemp(Graphics g)
    {
    	
    	
        int x = CHART_INS.left + ivChartWidth;
        int y = CHART_INS.top;
        int height = (ivChartHeight);
        JTrakSettings settings = ivManager.getJTrakSettings();
        double incr = 0.0;
        Graphics2D g2d = (Graphics2D) g;
        float minTemp;
        // The minimum and maximum are clamped the same way as in drawTempTrend, so the labels
        // match the trace.
        if (ivDive.getMinTemp() < MIN_LOW_TEMP_AXIS)
        	minTemp = UnitUtils.formatTemp(settings.getUnitTemperature(), ivDive.getMinTemp());
        else
        	minTemp = UnitUtils.formatTemp(settings.getUnitTemperature(), MIN_LOW_TEMP_AXIS);
    	float maxTemp;
	    if (ivDive.getMaxTemp() > MIN_HIGH_TEMP_AXIS)
    		maxTemp = UnitUtils.formatTemp(settings.getUnitTemperature(), ivDive.getMaxTemp());
    	else
    		maxTemp = UnitUtils.formatTemp(settings.getUnitTemperature(),MIN_HIGH_TEMP_AXIS);

        double yOffset = ((double) ivChartHeight - (TEMP_INS.top+TEMP_INS.bottom)) / (maxTemp - minTemp);
        
        g.setColor(TEMP_COLOR);    
        g.drawLine(x, y, x, y + height);
        
        g.setColor(TEMP_COLOR);
        for (int i=(int) Math.ceil(minTemp); i<= Math.floor(maxTemp); i++) {
        	// There is no i == 0 case here, so the first label appears only after the spacing has
        	// built up past 20 pixels.
        	if (incr > MIN_Y_MAP_TEMP)
        	{       
        		
        		int ypos = (int) Math.round((i-minTemp) * yOffset) + y+TEMP_INS.top;
        		g.drawLine(x + 1, ypos, x + 2, ypos);
        		g.drawString((int)(maxTemp-(i-minTemp))+ "", x + 5, ypos + 3);
        		incr = 0.0;
        		}
        	incr += yOffset;
        }
        
        x = CHART_INS.left + ivChartWidth;
        String text = UnitUtils.getTempPrefix(settings.getUnitTemperature());
        int strLength = (int) Math.round(g2d.getFont().getStringBounds(text,
                g2d.getFontRenderContext()).getWidth());        
        y = 10;
        g.setColor(TEMP_COLOR);
        g.drawString(text,x,y);
    }

    /**
     * Draws the air consumption axis 20 pixels right of the temperature axis. It casts the dive to
     * SmartComDive, so paint may call it only for dives of that type. It uses the same clamping
     * and inverted labels as the temperature axis.
     */
    private void drawYAxisAir(Graphics g)
    {
    	
        int x = CHART_INS.left + ivChartWidth + 20;
        int y = CHART_INS.top;
        int height = (ivChartHeight);
        JTrakSettings settings = ivManager.getJTrakSettings();
        double incr = 0.0;
        Graphics2D g2d = (Graphics2D) g;
        SmartComDive smartCom = (SmartComDive) ivDive;
        float minAir;
        if (smartCom.getMinAirConsumption() < MIN_LOW_AIR_AXIS)
        	minAir = UnitUtils.formatVolume(settings.getUnitVolume(), smartCom.getMinAirConsumption());
        else
        	minAir = UnitUtils.formatVolume(settings.getUnitVolume(), MIN_LOW_AIR_AXIS);
        
        float maxAir;
	    if (smartCom.getMaxAirConsumption() > MIN_HIGH_AIR_AXIS)
    		maxAir = UnitUtils.formatVolume(settings.getUnitVolume(), smartCom.getMaxAirConsumption());
    	else
    		maxAir = UnitUtils.formatVolume(settings.getUnitVolume(), MIN_HIGH_AIR_AXIS);

        double yOffset = ((double) ivChartHeight - (AIR_INS.top+AIR_INS.bottom)) / (maxAir - minAir);
       
        g.setColor(AIR_COLOR);
        g.drawLine(x,y,x,y+height);
        
        g.setColor(AIR_COLOR);
        for (int i=(int) Math.ceil(minAir); i<= Math.floor(maxAir); i++) {
        	if (incr > MIN_Y_MAP_AIR)
        	{       
        		
        		int ypos = (int) Math.round((i-minAir) * yOffset) + y +HEART_INS.top;
        		g.drawLine(x+1,ypos,x+2,ypos);
        		g.drawString((int)(maxAir-(i-minAir)) + "",x + 5, ypos + 3);
        		incr = 0.0;
        		}
        	incr += yOffset;
        }
        
        x = CHART_INS.left + ivChartWidth + 20;
        // The axis unit is the volume unit per minute, drawn 5 pixels from the top so it does not
        // collide with the temperature unit at y = 10.
        String text = UnitUtils.getVolumePrefix(settings.getUnitVolume()) + "/min";
        int strLength = (int) Math.round(g2d.getFont().getStringBounds(text,
                g2d.getFontRenderContext()).getWidth());
        y = 5;
        g.setColor(AIR_COLOR);
        g.drawString(text,x,y);

    }


    /**
     * Draws the heart rate axis 40 pixels right of the plot. The values are beats per minute and
     * are not converted. The range is widened beyond 80 to 160 only by the dive's extremes, as in
     * drawHeartTrend.
     */
    private void drawYAxisHeart(Graphics g)
    {
    	
        int x = CHART_INS.left + ivChartWidth + 40;
        int y = CHART_INS.top;
        int height = (ivChartHeight);
        JTrakSettings settings = ivManager.getJTrakSettings();
        double incr = 0.0;
        Graphics2D g2d = (Graphics2D) g;
        GalileoDive galileo = (GalileoDive) ivDive;
        float minHeart;
        if (galileo.getMinHeartRate() < MIN_LOW_HEART_AXIS)
        	minHeart = galileo.getMinHeartRate();
        else
        	minHeart = MIN_LOW_HEART_AXIS;
    	float maxHeart;
	    if (galileo.getMaxHeartRate() > MIN_HIGH_HEART_AXIS)
    		maxHeart = galileo.getMaxHeartRate();
    	else
    		maxHeart = MIN_HIGH_HEART_AXIS;

        double yOffset = ((double) ivChartHeight - (HEART_INS.top+HEART_INS.bottom)) / (maxHeart - minHeart);
       
        g.setColor(HEART_COLOR);
        g.drawLine(x,y,x,y+height);
        
        g.setColor(HEART_COLOR);
        for (int i=(int) Math.ceil(minHeart); i<= Math.floor(maxHeart); i++) {
        	if (incr > MIN_Y_MAP_HEART)
        	{       
        		
        		int ypos = (int) Math.round((i-minHeart) * yOffset) + y +HEART_INS.top;
        		g.drawLine(x+1,ypos,x+2,ypos);
        		g.drawString((int)(maxHeart-(i-minHeart)) + "",x + 5, ypos + 3);
        		incr = 0.0;
        		}
        	incr += yOffset;
        }
        
        x = CHART_INS.left + ivChartWidth + 40;
        String text = "bpm";
        int strLength = (int) Math.round(g2d.getFont().getStringBounds(text,
                g2d.getFontRenderContext()).getWidth());
        y = 10;
        g.setColor(HEART_COLOR);
        g.drawString(text,x,y);

    }

    /**
     * Draws the dashed cursor at the dive's current sample position. It uses the same position *
     * timeOffset mapping as the traces and restores the previous stroke so later drawing is not
     * dashed.
     */
    private void drawCrosshair(Graphics g)
    {
        int x = CHART_INS.left + TIME_INS.left
                + (int) Math.round(((LoggedDive) ivDive).getPosition()
                        * timeOffset);
        int y = CHART_INS.top;
        int y2 = ivChartHeight + y;
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        g.setColor(new Color(30, 0, 180));
        g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 1f, new float[]
                { 2f }, 0f));
        g2d.drawLine(x, y, x, y2);
        g2d.setStroke(oldStroke);
    }

    private void drawChart(Graphics g)
    {
        // Copies the offscreen image into the plot area; no observer is passed, because a
        // BufferedImage is already fully loaded.
        g.drawImage(chartImage, CHART_INS.left, CHART_INS.top, null);
    }

    /**
     * Rebuilds the offscreen image in layers. The background is drawn first, then depth and the
     * optional traces, then the alarm and bookmark overlays, so that red segments and bookmark
     * marks sit on top of the blue depth line.
     */
    private void drawChartDB()
    {
        drawChartBackground();
        drawDepthTrend();
       
        // drawTempTrend casts to SmartProDive, so every dive reporting a temperature trace must be
        // of that type.
        if (ivDive.hasTempTrace())
        {
        	drawTempTrend();
        }
        
        if (ivDive.hasHeartBeat())
        {        
        	drawHeartTrend();
        }
        
        if (ivDive.hasAirConsumption() && !ivDive.isApneaOn())
        {        
        	drawAirTrend();
        }
             
        if (ivDive instanceof SmartProDive)
        {
        	drawAllAlarms();
        }
        if (ivDive instanceof SmartTecDive)
        {
            drawBookmarks();
        }
        if (ivDive instanceof AladinDive_13)
        {
            drawBookmarks();
        }

    }

    /**
     * Plots depth relative to the first sample, so that sample lies on the top inset line and
     * deeper samples go down. For example, with 280 inner pixels and a maximum depth of 35000, a
     * sample 17500 deeper than the first sample lands at 140 + 5 = 145.
     */
    private void drawDepthTrend()
    {
        Graphics2D gr = (Graphics2D) chartImage.getGraphics();
        int[] depth = ((LoggedDive) ivDive).getDepth_1mbar_Range();
        int[] time = new int[depth.length];
        int[] depthPos = new int[depth.length];
        double yOffset =((double) ivChartHeight - (DEPTH_INS.top + DEPTH_INS.bottom)) / ivDive.getMaxDepth();
        for (int i = 0; i < depth.length; i++)
        {
            time[i] = (int) Math.round(i * timeOffset) + TIME_INS.left;
            depthPos[i] = ((int) Math.round((depth[i] - depth[0]) * yOffset))
                    + DEPTH_INS.top;
        }
        gr.setColor(DEPTH_COLOR);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gr.drawPolyline(time, depthPos, time.length);
        gr.dispose();
    }

    /**
     * Plots heart rate against the same widened range as drawYAxisHeart, so the line and the axis
     * labels share a scale.
     */
    private void drawHeartTrend()
    {
        Graphics2D gr = (Graphics2D) chartImage.getGraphics();
        int[] heart = ((GalileoDive) ivDive).getHeartTrend();
        int[] time = new int[heart.length];
        int[] heartPos = new int[heart.length];
        int minHeart = Math.min(((GalileoDive) ivDive).getMinHeartRate(), MIN_LOW_HEART_AXIS);
        int maxHeart = Math.max(((GalileoDive) ivDive).getMaxHeartRate(), MIN_HIGH_HEART_AXIS);
        double yOffset = ((double) ivChartHeight - (HEART_INS.top+HEART_INS.bottom)) / (maxHeart - minHeart);
       
        for (int i = 0; i < heart.length; i++)
        {
            time[i] = (int) Math.round(i * timeOffset) + TIME_INS.left;
            // Heart rate grows upward: the axis minimum sits at the bottom inset and its maximum
            // at the top inset.
            heartPos[i] = ivChartHeight - HEART_INS.bottom - ((int) Math.round((heart[i] - minHeart)* yOffset));
        }
        gr.setColor(HEART_COLOR);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gr.drawPolyline(time, heartPos, time.length);
        gr.dispose();
    }

    /**
     * Plots the temperature trend with the lowest axis value on the bottom inset line, using raw
     * units and the same clamped range that drawYAxisTemp converts for display.
     */
    private void drawTempTrend()
    {
        Graphics2D gr = (Graphics2D) chartImage.getGraphics();
        int[] temp = ((SmartProDive) ivDive).getTempTrend_01C_Range();
        int[] time = new int[temp.length];
        int[] tempPos = new int[temp.length];
        int minTemp;
        if (ivDive.getMinTemp() < MIN_LOW_TEMP_AXIS)
        	minTemp = ivDive.getMinTemp();
        else
        	minTemp = MIN_LOW_TEMP_AXIS;
        int maxTemp;
	    if (ivDive.getMaxTemp() > MIN_HIGH_TEMP_AXIS)
    		maxTemp = ivDive.getMaxTemp();
    	else
    		maxTemp = MIN_HIGH_TEMP_AXIS;

    	
        double yOffset = ((double) ivChartHeight - (TEMP_INS.top + TEMP_INS.bottom))
                / (maxTemp - minTemp);
       
        for (int i = 0; i < temp.length; i++)
        {
            time[i] = (int) Math.round(i * timeOffset) + TIME_INS.left;
            tempPos[i] = ivChartHeight - TEMP_INS.bottom
                    - ((int) Math.round((temp[i] - minTemp) * yOffset));
        }
        gr.setColor(TEMP_COLOR);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gr.drawPolyline(time, tempPos, time.length);
        gr.dispose();
    }
    
    /**
     * Plots air consumption inverted like temperature. A dive without an air array draws nothing,
     * and the Graphics is still disposed.
     */
    private void drawAirTrend()
    {
        Graphics2D gr = (Graphics2D) chartImage.getGraphics();
        SmartComDive smartCom = (SmartComDive) ivDive;
        int[] air = smartCom.getAirConsumption();
        if (air == null)
        {
            gr.dispose();
            return;
        }
        int[] time = new int[air.length];
        int[] airPos = new int[air.length];
        int minAir;
        if (smartCom.getMinAirConsumption() < MIN_LOW_AIR_AXIS)
        	minAir = smartCom.getMinAirConsumption();
        else
        	minAir = MIN_LOW_AIR_AXIS;
        int maxAir;
	    if (smartCom.getMaxAirConsumption() > MIN_HIGH_AIR_AXIS)
    		maxAir = smartCom.getMaxAirConsumption();
    	else
    		maxAir = MIN_HIGH_AIR_AXIS;

    	
        double yOffset = ((double) ivChartHeight - (TEMP_INS.top + TEMP_INS.bottom)) / (maxAir - minAir);
       
        for (int i = 0; i < air.length; i++)
        {
            time[i] = (int) Math.round(i * timeOffset) + TIME_INS.left;
            airPos[i] = ivChartHeight - AIR_INS.bottom - ((int) Math.round((air[i] - minAir) * yOffset));
        }
        gr.setColor(AIR_COLOR);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gr.drawPolyline(time, airPos, time.length);
        gr.dispose();
    }

    
    /**
     * Draws depth segments in red on top of the blue trace. It uses exactly the coordinate formula
     * of drawDepthTrend, so each segment covers the blue line between samples i - 1 and i.
     */
    private void drawAllAlarms()
    {
        Graphics2D gr         = (Graphics2D) chartImage.getGraphics();
        boolean lastAlarm = false;
        boolean alarm     = false;
        int[] depth       = ((LoggedDive) ivDive).getDepth_1mbar_Range();
        double yOffset    = ((double) ivChartHeight - (DEPTH_INS.top+DEPTH_INS.bottom))
                / ivDive.getMaxDepth();
        gr.setColor(ALL_ALARMS_COLOR);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // redraw the depth segments that end in an alarm
        for (int i = 1; i < depth.length; i++)
        {
        	if (isAlarmAtPos(i))
            {
                gr.drawLine((int) Math.round((i - 1) * timeOffset)
                        + TIME_INS.left, (int) Math
                        .round(((depth[i - 1] - depth[0])) * yOffset)
                        + DEPTH_INS.top,(int) Math.round(i * timeOffset) + TIME_INS.left,(int) Math
                        .round(((depth[i] - depth[0])) * yOffset)
                        + DEPTH_INS.top);
            }

            
        }
        gr.dispose();

    }
    
    /**
     * A sample counts as an alarm if the dive reports that the ascent was too fast there. For
     * SmartComDive, a lung symbol in that sample's alarm byte also counts.
     */
    private boolean isAlarmAtPos(int pos)
    {
        if (((LoggedDive)ivDive).isAscensionTooFast(pos))
        {
        	return true;
        }
        if (ivDive instanceof SmartComDive)
        {
        	return TCUtils.isLungSymbol(((SmartComDive)ivDive).getAllarmsAttentions()[pos]);
        }
    	return false;
    }

    /**
     * Marks every sample after the first where the dive reports its stop timer key; the alarm
     * array length is used as the sample count for the loop.
     */
    private void drawBookmarks()
    {
        if (ivDive instanceof SmartTecDive)
        {
            byte[] allarms = ((SmartTecDive) ivDive).getAllarmsAttentions();
            for (int i = 1; i < allarms.length; i++)
            {
                if (((SmartTecDive) ivDive).getStopTimerKey(i))
                {
                    drawBookmarkAtPos(i);
                }
            }
        }
        if (ivDive instanceof AladinDive_13)
        {
            byte[] allarms = ((AladinDive_13) ivDive).getAllarmsAttentions();
            for (int i = 1; i < allarms.length; i++)
            {
                if (((AladinDive_13) ivDive).getStopTimerKey(i))
                {
                	drawBookmarkAtPos(i);
                }
            }
        }
    }

	/**
	 * Draws a small filled triangle, 4 pixels wide and 4 pixels high, with its apex 1 pixel below
	 * the depth line at the sample. The x and y mapping is the same as in drawDepthTrend. Each
	 * call opens and disposes its own Graphics.
	 */
	private void drawBookmarkAtPos(int pos)
	{

		
		Graphics2D gr         = (Graphics2D) chartImage.getGraphics();
		int[]     depth       = ((LoggedDive) ivDive).getDepth_1mbar_Range();
		double    yOffset     = ((double) ivChartHeight - (DEPTH_INS.top+DEPTH_INS.bottom))
		        				/ ivDive.getMaxDepth();
		gr.setColor(BOOKMARKS_COLOR);
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		int x = (int) Math.round(pos * timeOffset) + TIME_INS.left;
		int y = (int) Math.round((depth[pos] - depth[0]) * yOffset) + DEPTH_INS.top+1;
		gr.drawPolygon(new int[]{x,x+2,x-2},new int[]{y,y+4,y+4}, 3);
		gr.fillPolygon(new int[]{x,x+2,x-2},new int[]{y,y+4,y+4}, 3);
		gr.dispose();
	}

    /**
     * Fills the plot with a vertical gradient from white at y = 50 to blue at y = 1000; rows
     * outside that band take the end colour.
     */
    private void drawChartBackground()
    {
        Graphics2D g2d = (Graphics2D) chartImage.getGraphics();
        g2d.setPaint(new GradientPaint(10, 50, Color.WHITE, 10, 1000,
                new Color(100, 130, 255)));
        g2d.fill(new Rectangle(0, 0, ivChartWidth, ivChartHeight));
        g2d.dispose();

    }

    /**
     * Treats the component as resized whenever the clip bounds differ from the stored size, so a
     * partial repaint with a smaller clip also leads to rebuilding the image.
     */
    private void checkResize(Graphics g)
    {
        if (g.getClipBounds().width == currentWidth
                && g.getClipBounds().height == currentHeight)
        {
            logger.debug("false");
            resized = false;
        }
        else
        {
            logger.debug("true");
            resized = true;
        }
    }

    /**
     * Spreads all depth samples over the plot width minus the time padding. For example, (600 -
     * 10) / 900 samples gives 0.656 pixels per sample.
     */
    private void setTimeOffset()
    {
        logger.debug("start");
        timeOffset = ((double) ivChartWidth - (TIME_INS.left + TIME_INS.right))
                / ((LoggedDive) ivDive).getDepth_1mbar_Range().length;
    }

    /**
     * Moves the cursor to the clicked sample by reversing the crosshair mapping: x minus 45,
     * divided by timeOffset and rounded. Focus is requested first so the arrow keys reach
     * chartKeyPressed afterwards.
     */
    public void chartMousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        requestFocus();
        if(ivDive != null && ivDive instanceof LoggedDive	&& ((LoggedDive)ivDive).getLength() != 0){
	        if (isPointInChart(x, y))
	        {
	            ((LoggedDive) ivDive).setPosition((int) Math
	                    .round((x - (CHART_INS.left + TIME_INS.left))
	                            / timeOffset));
	        }
        }
    }

    /**
     * Accepts only points strictly inside the time padding horizontally and strictly inside the
     * plot vertically, so clicks on the axes are ignored.
     */
    private boolean isPointInChart(int x, int y)
    {
        if ((x > CHART_INS.left + TIME_INS.left && x < CHART_INS.left
                + (ivChartWidth - TIME_INS.right))
                && (y > CHART_INS.top && y < CHART_INS.top + ivChartHeight))
        {
            return true;
        }
        return false;
    }

    /**
     * Centres the legend under the chart. Each entry is a coloured square followed by its text,
     * laid out by the measured text widths. The air and heart entries appear only under the same
     * conditions as their traces.
     */
    private void drawLegend(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        String legend1 = CV_DEPTH_VALUE;
        String legend2 = CV_TEMP_VALUE;
        String legend3 = CV_AIR_VALUE;        
        String legend4 = CV_HEART_VALUE;
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 9));
        g.setColor(Color.BLACK);
        int strLength1 = (int) Math.round(g2d.getFont().getStringBounds(
                legend1, g2d.getFontRenderContext()).getWidth());
        int strLength2 = (int) Math.round(g2d.getFont().getStringBounds(
                legend2, g2d.getFontRenderContext()).getWidth());
        int strLength3 = (int) Math.round(g2d.getFont().getStringBounds(
                legend3, g2d.getFontRenderContext()).getWidth());
        int strLength4 = (int) Math.round(g2d.getFont().getStringBounds(
                legend4, g2d.getFontRenderContext()).getWidth());

        // Layout uses the size stored at the last resize, not the current component size.
        int center = currentWidth / 2;
        int x = center - ((strLength1 + strLength2 + strLength3 + strLength4 +20) / 2);
        int y = currentHeight - 14;
        g.setColor(DEPTH_COLOR);
        g.drawString(legend1, x, y);
        g.drawRect(x -15, y - 9, 10, 10);
        int offset = strLength1;
        g.setColor(TEMP_COLOR);
        g.drawString(legend2, x + offset + 20, y);
        g.drawRect(x + offset + 5, y - 9, 10, 10);
        if (ivDive.hasAirConsumption() && !ivDive.isApneaOn())
        {
            offset += strLength2;
            g.setColor(AIR_COLOR);
            g.drawString(legend3, x + offset+40, y);
            g.drawRect(x + offset + 40-15, y - 9, 10, 10);
        }        
        if (ivDive.hasHeartBeat())
        {
        	offset += 45+strLength3;
        	g.setColor(HEART_COLOR);
        	g.drawString(legend4, x + offset +15, y);
        	g.drawRect(x + offset, y - 9, 10, 10);
        }
        

    }
    
    /**
     * Closes the plot with a grey line along its top edge.
     */
    private void drawDeco(Graphics g)
    {
    	g.setColor(Color.GRAY);
    	g.drawLine(CHART_INS.left,CHART_INS.top,ivChartWidth+CHART_INS.left,CHART_INS.top);
    }

    /**
     * Right-aligns the time caption with the plot's right edge, 24 pixels below the time axis.
     */
    private void drawTimeLabel(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        String text = CV_TIME + " [min]";
        int y = CHART_INS.top + ivChartHeight+24;
        int strLength = (int) Math.round(g2d.getFont().getStringBounds(text,
                g2d.getFontRenderContext()).getWidth());
        int x = CHART_INS.left + ivChartWidth - strLength;
        g.setColor(Color.GRAY);
        g.drawString(CV_TIME + " [min]", x, y);
    }

    /**
     * Writes a bold red "SOS !" in the bottom right corner of the plot when the dive is flagged
     * that way.
     */
    private void drawSOS(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        if (ivDive.isSOS())
        {
            String text = "SOS !";
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
            int strLength = (int) Math.round(g2d.getFont().getStringBounds(
                    text, g2d.getFontRenderContext()).getWidth());
            int x = CHART_INS.left + ivChartWidth - strLength - 3;
            int y = CHART_INS.top + ivChartHeight - 4;
            g2d.setColor(SOS_COLOR);
            g2d.drawString(text, x, y);

        }
    }
    
    /**
     * Writes "APNEA" in the bottom left of the plot, but only for dives that implement
     * ApneaInterface and have apnea mode on.
     */
    private void drawApnea(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        if (ivDive instanceof ApneaInterface)
        {
            ApneaInterface galileo = (ApneaInterface) ivDive;
            if (galileo.isApneaOn())
            {
                String text = "APNEA";
                g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
                int x = 50;
                int y = CHART_INS.top + ivChartHeight - 4;
                g2d.setColor(APNEA_COLOR);
                g2d.drawString(text, x, y);

            }
        }
    }

    /**
     * Moves the cursor by one sample per arrow key press, or by 15 samples with Ctrl held. Only
     * loaded dives with samples react, and keys other than left and right are ignored.
     */
    private void chartKeyPressed(KeyEvent e)
    {
        if(ivDive != null && ivDive instanceof LoggedDive	&& ((LoggedDive)ivDive).getLength() != 0){
	        if (!e.isControlDown())
	        {
	            if (e.getKeyCode() == KeyEvent.VK_LEFT)
	            {
	                ((LoggedDive) ivDive)
	                        .setPosition(((LoggedDive) ivDive).getPosition() - 1);
	            }
	            else
	            {
	                if (e.getKeyCode() == KeyEvent.VK_RIGHT)
	                {
	                    ((LoggedDive) ivDive)
	                            .setPosition(((LoggedDive) ivDive).getPosition() + 1);
	                }
	            }
	        }
	        else
	        {
	            // with Ctrl held, move in steps of 15 samples
	            if (e.getKeyCode() == KeyEvent.VK_LEFT)
	            {
	                ((LoggedDive) ivDive)
	                        .setPosition(((LoggedDive) ivDive).getPosition() - 15);
	            }
	            else
	            {
	                if (e.getKeyCode() == KeyEvent.VK_RIGHT)
	                {
	                    ((LoggedDive) ivDive)
	                            .setPosition(((LoggedDive) ivDive).getPosition() + 15);
	                }
	            }
	        }
    	}
    }
}
