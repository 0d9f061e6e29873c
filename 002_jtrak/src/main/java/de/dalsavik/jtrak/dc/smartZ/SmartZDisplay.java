/*
 * Renders a dive-computer style display for the current dive position into an off-screen image,
 * which paint only copies to the screen. redraw pulls the current dive and settings from the
 * LogbuchManager through updateVariables and, only when both exist, repaints the buffer. It draws
 * the background first, then, for a non-empty SmartZDive, the depth, time, maximum depth,
 * temperature, O2 mix, tank pressure and warning symbols. Values are converted with UnitUtils
 * using the units chosen in JTrakSettings.
 */
package de.dalsavik.jtrak.dc.smartZ;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDisplay;
import de.dalsavik.jtrak.gui.SmartDisplay;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.TCUtils;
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

public class SmartZDisplay extends SmartDisplay {

	// Images
	private Image smartImage;

	private Image lungImage;

	private Image slowImage;

	private Image tankAlertImage;

	// Actual data =======================================================

	private int iv_pos = 0; // Position on profile graph

	private Dive iv_dive = null;

	private JTrakSettings iv_ps = null;

	/**
	 * Off-screen buffer of fixed SIZE; redraw writes to it and paint only copies it, so paint
	 * never reads dive data.
	 */
	private BufferedImage bfimage;

	// Constants
	static Logger logger = Logger.getLogger(SmartTecDisplay.class);

	private static final Dimension SIZE = new Dimension(165, 120);
	
	public SmartZDisplay(LogbuchManager pv_manager) {

		super(pv_manager);
		logger.debug("start");
		this.setPreferredSize(SIZE);
		this.setMinimumSize(SIZE);
		this.setMaximumSize(SIZE);
		// The buffer matches SIZE, so the copy in paint covers the whole component.
		bfimage = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_4BYTE_ABGR);

		smartImage = new ImageIcon(SmartProDisplay.class.getResource("/images/TECDISPLAY_2.png"))
				.getImage();

		lungImage = new ImageIcon(SmartComDisplay.class.getResource("/images/LUNG_SMALL_2.png"))
				.getImage();

		slowImage = new ImageIcon(SmartComDisplay.class.getResource("/images/SLOW.png"))
				.getImage();

		tankAlertImage = new ImageIcon(SmartComDisplay.class.getResource("/images/TANK_WARNING_SMALL_2.png")).getImage();

		logger.debug("end");
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(bfimage, 0, 0, null);
	}

	/**
	 * redraw - new data has arrived
	 */
	@Override
	public void redraw() {

		// When updateVariables returns false, the buffer keeps the last frame drawn.
		if (updateVariables()) {
			Graphics lv_g = bfimage.getGraphics();
			try {
				draw(lv_g);
			} finally {
				// Graphics obtained from getGraphics must be disposed, and the finally block does
				// so even if drawing throws.
				lv_g.dispose();
			}
		}
	}

	private void draw(Graphics g) {
		// Black drawing colour
		g.setColor(Color.BLACK);
		drawDisplay(g);

		// Data only for non-empty Smart Z dives
		if (!(iv_dive instanceof SmartZDive && ((LoggedDive) iv_dive).getLength() != 0)) {
			// Other dive types and empty dives show only the background image.
			return;
		}
		drawMainData(g);
	}

	private void drawDisplay(Graphics g) {
		g.drawImage(smartImage, 0, 0, null);
	}

	/**
	 * drawMainData
	 * 
	 */
	private void drawMainData(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Fix vars
		SmartZDive lvDive = (SmartZDive) iv_dive;
		boolean lvDrawTankData = false; // Only shown if deep enough, else
		// display shows only '- - -'

		g2d.setFont(digitFont);

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(26f));

		// Current depth relative to the first sample, shown with no decimals, or "- - -" while
		// isDeepEnough is false for this position.
		String lv_string = lvDive.isDeepEnough(iv_pos) ? UnitUtils.formatDouble(UnitUtils
				.formatLength(iv_ps.getUnitLength(),
						lvDive.getDepth_1mbar_Range()[iv_pos]
								- lvDive.getDepth_1mbar_Range()[0]), 0) : "- - -";
		g2d.drawString(lv_string, 10, 32);

		// dive time

		g2d.setFont(g2d.getFont().deriveFont(24f));
		// Integer division by 15, so for example 452 gives "30:". Its measured width right-aligns
		// the text to end at x = 150.
		lv_string = lvDive.getDiveTimeAtPos(iv_pos) / 15 + ":";
		int offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
				g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 150 - offset, 32);

		// Max depth
		int lv_int = lvDive.getMaxDepthAtPos(iv_pos);

		// The maximum depth appears only when it exceeds the current depth by more than 100 in the
		// depth range's units. Like the current depth, it is shown relative to the first sample.
		if (lv_int - lvDive.getDepth_1mbar_Range()[iv_pos] > 1 * 100) {
			g2d.setFont(digitFont);
			g2d.setFont(g2d.getFont().deriveFont(22f));
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));

			lv_string = UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(),
					lv_int - lvDive.getDepth_1mbar_Range()[0]), 0);
			g2d.drawString(lv_string, 10, 88);
			offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
					g2d.getFontRenderContext()).getWidth());

			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(10.0f));
			g2d.drawString("max", 12 + offset, 77);

		}
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(18f));
		// The temperature is converted, rounded to a whole number and then formatted; the unit
		// prefix is placed just after its measured width.
		lv_string = "" + UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(
				iv_ps.getUnitTemperature(), lvDive.getTempTrend_01C_Range()[iv_pos])));
		g2d.drawString(lv_string, 72, 32);
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
				g2d.getFontRenderContext()).getWidth());

		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(10.0f));
		g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()), 75 + offset, 32);

		// O2 Mix
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 18f));
		lv_string = iv_dive.getO2mixture() + "";
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
				g2d.getFontRenderContext()).getWidth());
		// Placing the text at x = 25 minus its width right-aligns the mix, so the "%" and "O2"
		// labels at x = 26 follow it.
		g2d.drawString(lv_string, 25 - offset, 113);

		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(9f));

		lv_string = "%";
		g2d.drawString(lv_string, 26, 105);
		lv_string = "O2";
		g2d.drawString(lv_string, 26, 113);

		// Pressure Data
		lvDrawTankData = lvDive.isDeepEnough(iv_pos) && lvDive.getTank_250mb_res()[iv_pos] != 0;

		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 19f));

		// Tank data needs both enough depth and a nonzero reading. Each stored step is multiplied
		// by 250 before unit conversion, so a stored 800 becomes 200000.
		if (lvDrawTankData) {

			lv_string = Math.round(UnitUtils.formatPressure(iv_ps.getUnitPressure(),
					lvDive.getTank_250mb_res()[iv_pos] * 250))
					+ "";
		} else {
			lv_string = "- - -";
		}
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
				g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 94 - offset, 113);

		if (lvDrawTankData) {
			g2d.setFont(arialFont);
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 10.0f));
			g2d.drawString(UnitUtils.getPressurePrefix(iv_ps.getUnitPressure()), 95, 113);
		}

		// Situation
		// Atemwechsel
		// Tank
		// run time
		// Achtung
		// Aufstieg

		if (lvDrawTankData) {
			if (TCUtils.isLungSymbol(lvDive.getAllarmsAttentions()[iv_pos])) {
				g2d.drawImage(lungImage, SIZE.width - 14, 100, null);
			}

			// 99 marks that no RBT is shown; it stays 99 unless the RBT is reliable and the import
			// option is 3.
			lv_int = 99;
			if (lvDive.isRBTReliableAtPos(iv_pos) && iv_dive.getImportOption() == 3) {
				lv_int = lvDive.getRBT_1min_res()[iv_pos];
				if (lv_int != 99) {
					g2d.setFont(digitFont);
					g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 19f));

					lv_string = lv_int + ":";
					offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string,
							g2d.getFontRenderContext()).getWidth());
					g2d.drawString(lv_string, SIZE.width - 16 - offset, 113);
				}
			}
			// The tank alert appears when a shown RBT is below 3 (for example 2), or when the
			// warning pressure is at least the current tank value times 250.
			if (((lv_int != 99) && (lv_int < 3))
					|| (lvDive.getTankWarningPressure() >= lvDive.getTank_250mb_res()[iv_pos]
							* 250)) {

				g2d.drawImage(tankAlertImage, 113, 97, null);
			}
		}

		// The slow symbol does not depend on tank data; it is drawn whenever the ascent is flagged
		// as too fast at this position.
		if (lvDive.isAscensionTooFast(iv_pos)) {
			g2d.drawImage(slowImage, 50, 40, null);
		}
	}

	/**
	 * update all variables and check return if all variables are set
	 * 
	 * @return true if settings and dive are available
	 */
	private boolean updateVariables() {
		// Read again on every redraw, so the display follows the manager's current dive.
		Dive lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
		JTrakSettings lv_ps = iv_manager.getJTrakSettings();
		if (lv_ps == null || lv_dive == null) {
			return false;
		}

		iv_ps = lv_ps;
		iv_dive = lv_dive;

		// Only a SmartProDive supplies a position; for other dives iv_pos keeps its previous
		// value. An index outside the temperature trend array resets it to 0, so the temperature
		// read in drawMainData stays in range.
		if (lv_dive instanceof SmartProDive) {
			iv_pos = ((SmartProDive) lv_dive).getPosition();
			if ((iv_pos >= ((SmartProDive) lv_dive).getTempTrend_01C_Range().length)
					|| (iv_pos < 0)) {
				iv_pos = 0;
			}
		}
		return true;
	}

}
