/*
 * Draws a fixed 150×107 panel that imitates a dive computer screen for the current dive at its
 * current profile position. redraw asks updateVariables for the current dive and settings from the
 * manager, and draws into the off-screen buffer only when both exist. paint only copies that
 * buffer, so the panel keeps showing the last successful redraw. Each redraw first paints the
 * background image. For AladinDive_13 dives with non-zero length it then overlays depth, dive
 * time, temperature or maximum depth, the O2 mix or a gauge symbol, and the micro-bubble and SLOW
 * images.
 */
package de.dalsavik.jtrak.dc.aladin_13;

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

public class AladinDisplay_13 extends SmartDisplay {

	/** Bild Nachbildung Smart Pro */
	private Image smartImage;

	/** Großes MB Bild */
	private Image mbImage;
	
	/** Bild Nachbildung Smart Pro SLOW */
	private Image slowImage;

	/** Bild Nachbildung Smart Pro GAUGE */
	private Image gaugeImage;
	
	/**
	 * Index into the dive's trend arrays. updateVariables resets it to 0 when it falls outside the
	 * temperature trend array.
	 */
	private int iv_pos = 0;

	private Dive iv_dive = null;

	private JTrakSettings iv_ps = null;

	/**
	 * Off-screen image that redraw writes and paint copies. Its ABGR type starts fully
	 * transparent, so nothing shows until the first successful redraw.
	 */
	private BufferedImage bfimage;

	static Logger logger = Logger.getLogger(AladinDisplay_13.class);

	/**
	 * Konstruktor
	 * 
	 * @param pv_manager
	 */
	public AladinDisplay_13(LogbuchManager pv_manager) {
		super(pv_manager);
		logger.debug("start");

		// alle Sizes werden auf 150 * 107 festgelegt
		setPreferredSize(new Dimension(150, 107));
		setMinimumSize(new Dimension(150, 107));
		setMaximumSize(new Dimension(150, 107));
		setSize(150, 107);

		bfimage = new BufferedImage(150, 107, java.awt.image.BufferedImage.TYPE_4BYTE_ABGR);

		// Hintergundbild laden
		smartImage = (new ImageIcon(AladinDisplay_13.class.getResource("/images/ALADIN.png"))).getImage(); //$NON-NLS-1$
		slowImage = (new ImageIcon(AladinDisplay_13.class.getResource("/images/SLOW.png"))).getImage(); //$NON-NLS-1$
		gaugeImage = (new ImageIcon(AladinDisplay_13.class.getResource("/images/GAUGE.png"))) //$NON-NLS-1$
				.getImage();
		mbImage = (new ImageIcon(AladinDisplay_13.class.getResource("/images/MB.png"))) //$NON-NLS-1$
		.getImage();
		
		logger.debug("end");
	}

	/**
	 * Paint
	 * 
	 */
	@Override
	public void paint(Graphics g) {
		g.drawImage(bfimage, 0, 0, null);
	}

	@Override
	public void redraw() {
		if (updateVariables()) {
			// The Graphics is released in finally so it is disposed even when drawing throws.
			Graphics lv_g = bfimage.getGraphics();
			try {
				draw(lv_g);
			} finally {
				lv_g.dispose();
			}
		}
	}

	/**
	 * Zeichnet die Afficheanzeige neu
	 * 
	 * @param g
	 */
	private void draw(Graphics g) {

		g.setColor(Color.BLACK);

		// Smart Background
		drawDisplay(g);

		// Dives of any other type, and dives of zero length, get only the background.
		if (iv_dive instanceof AladinDive_13) {
			if(((LoggedDive)iv_dive).getLength() != 0){
				drawMainData(g);
			}
		}
	}

	private void drawDisplay(Graphics g) {
		// Smartdisplay
		g.drawImage(smartImage, 0, 0, null);
	}

	private void drawMainData(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;
		AladinDive_13 lvDive = (AladinDive_13) iv_dive;

		int lv_int;
		String lv_string;

		g2d.setFont(digitFont);
		
		if(lvDive.getMBLevel() != 0){
			g2d.drawImage(mbImage, 5, 70, null);
		}
		
		// erste Spalte
				lv_int = lvDive.getMaxDepthAtPos(iv_pos);
		g2d.setFont(digitFont);
		// The first column shows maximum depth with a "max" suffix when it exceeds the depth-range
		// value at the current position by more than 100, and water temperature otherwise. For
		// example, a maximum of 350 against a current 200 gives 150, so maximum depth is shown.
		// The printed maximum is measured from the first sample, index 0.
		if(lv_int - lvDive.getDepth_1mbar_Range()[iv_pos]> 100){
			g2d.setFont(g2d.getFont().deriveFont(22f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			lv_string = UnitUtils.formatDouble(
					UnitUtils.formatLength(iv_ps.getUnitLength(), lv_int - lvDive.getDepth_1mbar_Range()[0]), 0);
			g2d.drawString(lv_string, 20, 104);
			// Measured width of the number, so the suffix starts right after it at the same
			// baseline.
			int offset1 = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext())
					.getWidth());

			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			g2d.drawString("max", 20 + offset1, 104);
		}else{
			g2d.setFont(g2d.getFont().deriveFont(22f));
			lv_string = "" + UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(),
					lvDive.getTempTrend_01C_Range()[iv_pos])));
	
			g2d.drawString(lv_string, 20, 104);
	
			int offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext())
					.getWidth());
	
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
			g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()), 20 + offset, 104);
		}

		// DEPTH
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(8f));
		g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		g2d.drawString("DEPTH", 32, 10);

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(24f));

		// Depth is shown relative to the first sample. Positions the dive reports as not deep
		// enough show "---".
		if (lvDive.isDeepEnough(iv_pos)) {
			lv_string = UnitUtils.formatDouble(
					UnitUtils.formatLength(iv_ps.getUnitLength(), lvDive.getDepth_1mbar_Range()[iv_pos]
							- lvDive.getDepth_1mbar_Range()[0]), 0);
		} else {
			lv_string = "---";
		}

		g2d.drawString(lv_string, 25, 30);

		// DIVE TIME
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(8f));
		g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		g2d.drawString("DIVE TIME", 80, 10);

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(24f));

		// DiveTime
		lv_string = (lvDive.getDiveTimeAtPos(iv_pos) / 15) + ":";
		int offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext())
				.getWidth());
		// Subtracting the text width right-aligns the time so it ends at x = 125.
		g2d.drawString(lv_string, 125 - offset, 30);

		// O2 Mixture zweite Spalte unten
		if (lvDive.isGaugeDive()) {
			//GAUGE-Symbol anzeigen
			g2d.drawImage(gaugeImage, 75, 70, null);
		}else{
			// O2-Mixture
			g2d.setFont(digitFont);
			g2d.setFont(g2d.getFont().deriveFont(22f));
	
			lv_string = iv_dive.getO2mixture() + "";
			offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext())
					.getWidth());
	
			// Right-aligned at x = 125 like the dive time, with "%" and "O2" placed just right of
			// it.
			g2d.drawString(lv_string, 125 - offset, 104);
	
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10f));
			lv_string = "%";
			g2d.drawString(lv_string, 126, 104);
			lv_string = "O2";
			g2d.drawString(lv_string, 126, 95);
		}
		// Warnung wenn Aufstieg zu schnell SLOW
		if (lvDive.isAscensionTooFast(iv_pos)) {
			// Drawn after the O2 or gauge area, so it is painted over whatever is already at that
			// spot.
			g2d.drawImage(slowImage, 75, 80, null);
		}

	}

	/**
	 * Encapsulation of variables used in this class
	 * 
	 * @return
	 */
	private boolean updateVariables() {

		/** Tauchgang der gerade in Display dargestellt werden soll */
		Dive lv_dive;

		/** Settings des aktuellen Tauchcomputers */
		JTrakSettings lv_ps;

		lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
		lv_ps = iv_manager.getJTrakSettings();

		// Pruefen ob alle noetigen Objecte vorhanden sind
		if (lv_ps == null || lv_dive == null) {
			// The fields keep their previous dive and settings, and redraw leaves the buffer
			// unchanged.
			return (false);
		}

		iv_ps = lv_ps;
		iv_dive = lv_dive;

		if (iv_dive instanceof AladinDive_13) {
			iv_pos = ((AladinDive_13) iv_dive).getPosition();
			// The bound comes from the temperature trend array because drawMainData indexes that
			// array with this position.
			if (iv_pos >= ((AladinDive_13) iv_dive).getTempTrend_01C_Range().length || iv_pos < 0) {
				iv_pos = 0;
			}
		}

		return (true);
	}
}
