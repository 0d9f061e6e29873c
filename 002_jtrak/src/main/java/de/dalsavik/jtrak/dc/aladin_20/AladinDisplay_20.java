/*
 * Draws a 150 by 107 pixel imitation of the dive computer's screen for the current dive and sample
 * position. redraw asks updateVariables for the manager's current dive and settings, and only when
 * both exist does it paint into an off-screen image. paint just copies that image, so the picture
 * changes only after redraw. The background image is always drawn, but depth, dive time, max depth
 * or temperature, O2 mix and warning icons are added only for an AladinDive_20 that has samples.
 * Depths are shown relative to the first sample and converted to the user's length unit.
 */
package de.dalsavik.jtrak.dc.aladin_20;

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

public class AladinDisplay_20 extends SmartDisplay {

	private Image smartImage;
	private Image slowImage;
	private Image gaugeImage;
	private Image mbImage;

	/**
	 * Sample index being shown. updateVariables clamps it so that lookups into the temperature
	 * array stay in range.
	 */
	private int iv_pos =0;

	private Dive iv_dive = null;

	private JTrakSettings iv_ps = null;
	
	/**
	 * Off-screen image that redraw paints into and paint copies. It is reused across redraws, so
	 * each draw starts by putting the background image over the old content.
	 */
	private BufferedImage bfimage;
	
	
	 static Logger  logger = Logger.getLogger(AladinDisplay_20.class);


	public AladinDisplay_20(LogbuchManager pv_manager) {
		super(pv_manager);
		logger.debug("start");
		// Preferred, minimum and maximum size are all fixed to the image size, so layouts cannot
		// stretch the component beyond what the image covers.
		setPreferredSize(new Dimension(150, 107));
		setMinimumSize(new Dimension(150, 107));
		setMaximumSize(new Dimension(150, 107));
		setSize(150, 107);
		
		bfimage = new BufferedImage(150, 107 ,BufferedImage.TYPE_4BYTE_ABGR);
		
		smartImage = new ImageIcon(AladinDisplay_20.class.getResource("/images/ALADIN.png")).getImage(); //$NON-NLS-1$
		slowImage = new ImageIcon(AladinDisplay_20.class.getResource("/images/SLOW.png")).getImage(); //$NON-NLS-1$
		gaugeImage = new ImageIcon(AladinDisplay_20.class.getResource("/images/GAUGE.png")).getImage(); //$NON-NLS-1$
		mbImage = new ImageIcon(AladinDisplay_20.class.getResource("/images/MB.png")).getImage(); //$NON-NLS-1$
		logger.debug("end");
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(bfimage, 0 , 0, null);
	}

	@Override
	public void redraw() {
		if(updateVariables()) {
			// The Graphics taken from the image is disposed in finally, so it is released even if
			// drawing throws. When updateVariables fails, the image keeps its last picture.
			Graphics lv_g = bfimage.getGraphics();
			try {
				draw(lv_g);
			} finally {
				lv_g.dispose();
			}
		}
	}

	private void draw(Graphics g) {
		g.setColor(Color.BLACK);

		drawDisplay(g);
		
		// The instanceof check runs first, so the casts below run only on AladinDive_20 dives. A
		// dive of zero length gets only the background.
		if(iv_dive instanceof AladinDive_20 && ((LoggedDive)iv_dive).getLength() != 0) {
			drawMainData(g);
		}
	}
	
	private void drawDisplay(Graphics g) {
		
		g.drawImage(smartImage, 0, 0, null);
	}
	
	private void drawMainData(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		AladinDive_20 lvDive = (AladinDive_20) iv_dive;
		
		int lv_int;
		String lv_string;
		int offset;
		
		g2d.setFont(digitFont);
		
		if(lvDive.getMBLevel() != 0) {
			g2d.drawImage(mbImage, 5, 70, null);
		}
		

		lv_int = lvDive.getMaxDepthAtPos(iv_pos);
		
		g2d.setFont(digitFont);
		
		// Shows the maximum depth instead of the temperature when the deepest point so far is more
		// than 100 raw units below the current depth. Example: first sample 1000, current 2500 and
		// max 3000 give 3000 - 2500 = 500 > 100. "max" is then shown with 3000 - 1000 = 2000,
		// converted to the length unit. The test uses the current sample, but the shown value is
		// measured from sample 0.
		if(lv_int - lvDive.getDepth_1mbar_Range()[iv_pos] > 100) {
			g2d.setFont(g2d.getFont().deriveFont(22f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			lv_string = UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lv_int - lvDive.getDepth_1mbar_Range()[0]), 0);
			g2d.drawString(lv_string, 20, 104);
			offset = (int) (Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth()));
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			g2d.drawString("max", 20+offset, 104); //$NON-NLS-1$
		}
		else { // temp
			
			g2d.setFont(g2d.getFont().deriveFont(22f));
			// Temperature at the current sample, converted to the user's temperature unit and
			// rounded before formatting, then followed by that unit's prefix.
			lv_string = UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(), lvDive.getTempTrend_01C_Range()[iv_pos])))+""; //$NON-NLS-1$
			g2d.drawString(lv_string, 20, 104);
			offset = (int) (Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth()));
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()), 20+offset, 104);
		}

		// depth
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(8f));
		g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		g2d.drawString("DEPTH", 32, 10); //$NON-NLS-1$

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(24f));
		// "---" is shown while isDeepEnough is false. Otherwise the value is the current sample
		// minus the first one, converted and formatted with no decimals.
		lv_string =  (lvDive.isDeepEnough(iv_pos) ? UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lvDive.getDepth_1mbar_Range()[iv_pos] - lvDive.getDepth_1mbar_Range()[0]),0) : "---");
		g2d.drawString(lv_string, 25, 30);

		// dive time 
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(8f));
		g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		g2d.drawString("DIVE TIME", 80, 10); //$NON-NLS-1$

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(24f));
		// The raw dive time is divided by 15 with integer division, so 905 gives 60. The string is
		// right-aligned by measuring its width so that it ends at x = 125.
		lv_string =  (lvDive.getDiveTimeAtPos(iv_pos) / 15) +":"; //$NON-NLS-1$
		offset = (int) (Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth()));
		g2d.drawString(lv_string, 125-offset, 30);
		
		// Gauge and apnea dives get the gauge icon in place of the O2 mix. Otherwise the mix is
		// right-aligned at x = 125, with "%" and "O2" drawn just to its right.
		if(lvDive.isGaugeDive() || lvDive.isApneaOn()) { // gauge
			g2d.drawImage(gaugeImage, 75, 70, null);		
		}
		else {
			g2d.setFont(digitFont);
			g2d.setFont(g2d.getFont().deriveFont(22f));
			lv_string = iv_dive.getO2mixture() + ""; //$NON-NLS-1$
			offset = (int) (Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth()));
			g2d.drawString(lv_string, 125-offset, 104);
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			lv_string = "%"; //$NON-NLS-1$
			g2d.drawString(lv_string, 126, 104);
			lv_string = "O2"; //$NON-NLS-1$
			g2d.drawString(lv_string, 126, 95);
		}
		
		// The slow icon is drawn last, over anything already drawn in that area, when the ascent
		// at the current sample is flagged as too fast.
		if(lvDive.isAscensionTooFast(iv_pos)) { 
			g2d.drawImage(slowImage, 75, 80, null);
		}

	} 
	
	/**
	 * Returns false, leaving the fields and the image unchanged, when the settings or the current
	 * dive are missing. For an AladinDive_20 the position is taken from the dive and reset to 0
	 * when it is negative or not below the temperature array length; for example, 500 with 300
	 * entries becomes 0. For other dive types iv_pos keeps its old value, and draw does not use
	 * it.
	 */
	private boolean updateVariables() {
		Dive lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
		JTrakSettings lv_ps = iv_manager.getJTrakSettings();
		if (lv_ps == null || lv_dive == null) {
			return false;
		}
		
		iv_ps = lv_ps;
		iv_dive = lv_dive;
		
		if(lv_dive instanceof AladinDive_20) {
			iv_pos = ((AladinDive_20)lv_dive).getPosition();
			if(iv_pos >= ((AladinDive_20) lv_dive).getTempTrend_01C_Range().length || iv_pos < 0) iv_pos = 0;
		}
		
		return true;
	} 
}
