/*
 * Renders a fixed 150x107 pixel dive computer screen for the current dive by drawing off-screen
 * and then painting the result. redraw() first calls updateVariables(), which copies the manager's
 * current dive, settings and sample position into fields. Only if both dive and settings exist
 * does draw() paint the background image into bfimage, adding the readings at that position for a
 * non-empty SmartProDive. paint() only copies bfimage to the screen, so it shows whatever the last
 * successful redraw produced.
 */
package de.dalsavik.jtrak.dc.smartpro;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.gui.SmartDisplay;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class SmartProDisplay extends SmartDisplay {
	private Image smartImage;
	private Image slowImage;
	/**
	 * Sample index into the dive's trend arrays, reset to 0 by updateVariables() whenever it falls
	 * outside the temperature trend.
	 */
	private int iv_pos=0;
	private Dive iv_dive=null;
	private JTrakSettings iv_ps=null;
	/**
	 * Off-screen buffer the same size as the panel; all drawing goes here and paint() only copies
	 * it.
	 */
	private BufferedImage bfimage;
	static Logger logger = Logger.getLogger(SmartProDisplay.class);
	
	public SmartProDisplay(LogbuchManager pv_manager) {
		super(pv_manager);
		logger.debug("start");
		this.setPreferredSize(new Dimension(150,107));
		this.setMinimumSize(new Dimension(150,107));
		this.setMaximumSize(new Dimension(150,107));
		this.setSize(150, 107);
		bfimage=new BufferedImage(150, 107, BufferedImage.TYPE_4BYTE_ABGR);
		smartImage=new ImageIcon(SmartProDisplay.class.getResource("/images/PROCOMDISPLAY.png")).getImage();
		slowImage=new ImageIcon(SmartProDisplay.class.getResource("/images/SLOW.png")).getImage();
		logger.debug("end");
	}
	public void paint(Graphics g)
	{
		g.drawImage(bfimage, 0, 0, null);
	}

	public void redraw()
	{
		if(updateVariables())
		{
			// The graphics context is created for each redraw and disposed in finally, so it is
			// released even if drawing throws.
			Graphics lv_g = bfimage.getGraphics();
			try
			{
				draw(lv_g);
			}
			finally
			{
				lv_g.dispose();
			}
		}
	}
	private void draw(Graphics g)
	{
		g.setColor(Color.BLACK);
		drawDisplay(g);
		// Readings are drawn only for a SmartProDive with non-zero length; any other dive leaves
		// just the background image.
		if((iv_dive instanceof SmartProDive) && ((LoggedDive)iv_dive).getLength()!=0)
			drawMainData(g);
	}
	private void drawDisplay(Graphics g)
	{
		g.drawImage(smartImage, 0, 0, null);
	}
	private void drawMainData(Graphics g)
	{
		Graphics2D g2d=(Graphics2D)g;
		SmartProDive lvDive=(SmartProDive)iv_dive;
		String lv_string;
		int offset;
		
		//Temperatur
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(16.0f));
		// The temperature sample at the current position is converted to the chosen unit and
		// rounded to a whole number before formatting.
		lv_string=""+UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(),lvDive.getTempTrend_01C_Range()[iv_pos])));
		g2d.drawString(lv_string, 10, 15);
		// The measured width of the number places the unit prefix right after it, whatever the
		// digit count.
		offset=(int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());

		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(15.0f));
		lv_string=UnitUtils.getTempPrefix(iv_ps.getUnitTemperature());
		g2d.drawString(lv_string, 10+offset, 15);

		
		//Tiefe
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(26.0f));
		// Depth is relative to the first depth sample; e.g. 1000 at index 0 and 1450 at the
		// position give 450 before unit conversion. Positions that are not deep enough show
		// dashes.
		lv_string=lvDive.isDeepEnough(iv_pos)?UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(),lvDive.getDepth_1mbar_Range()[iv_pos]-lvDive.getDepth_1mbar_Range()[0]), 0):"---";
		g2d.drawString(lv_string, 10, 45);

		//Tauchzeit
		g2d.setFont(g2d.getFont().deriveFont(24.0f));
		// Integer division by 15, then right-aligned so the text ends at x=140.
		lv_string=(lvDive.getDiveTimeAtPos(iv_pos)/15)+":";
		offset=(int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 140-offset, 45);

		//O2
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,16.0f));
		lv_string=iv_dive.getO2mixture()+"";
		offset=(int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 135-offset, 15);
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(9.0f));
		lv_string="%";
		g2d.drawString(lv_string, 136, 10);
		lv_string="O2";
		g2d.drawString(lv_string, 136, 18);

		//MAX
		int lv_int=lvDive.getMaxDepthAtPos(iv_pos);
		g2d.setFont(digitFont);
		// Maximum depth is shown only when it exceeds the current depth by more than 100; e.g. max
		// 2000 with current 1850 shows it, current 1950 does not. Like depth, it is shown relative
		// to the first sample.
		if((lv_int-lvDive.getDepth_1mbar_Range()[iv_pos])>100)
		{
			g2d.setFont(g2d.getFont().deriveFont(22.0f));
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
			g2d.drawString(UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lv_int-lvDive.getDepth_1mbar_Range()[0]), 0), 10, 93);
		}
		//Aufstiegsgeschwindigkeit
		if(lvDive.isAscensionTooFast(iv_pos))
			g2d.drawImage(slowImage, 37, 50, null);
	
	}
	private boolean updateVariables()
	{
		// Returns false without changing any field if the dive or the settings are missing, so
		// redraw keeps the previous image.
		Dive lv_dive=iv_manager.getCurrentProfile().getCurrentDive();
		JTrakSettings lv_ps=iv_manager.getJTrakSettings();
		if(lv_ps==null || lv_dive==null)
			return false;
		iv_ps=lv_ps;
		iv_dive=lv_dive;
		if(lv_dive instanceof SmartProDive)
		{
			iv_pos=((SmartProDive)lv_dive).getPosition();
			// The temperature trend length is the only bound checked, and an out-of-range position
			// falls back to the first sample.
			if(iv_pos>=((SmartProDive)lv_dive).getTempTrend_01C_Range().length || iv_pos<0)
				iv_pos=0;
		}
		return true;
	}
}
