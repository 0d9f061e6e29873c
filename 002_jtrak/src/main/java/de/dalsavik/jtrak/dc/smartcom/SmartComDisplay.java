/*
 * Draws a fixed 150x190 dive-computer display into an off-screen image, and paint only copies that
 * image onto the component. redraw() first reloads the current dive and settings from the manager.
 * Only when both exist does it draw the background, then the main readings and, if tank pressures
 * are present, the tank readings. The field iv_pos is a sample index that selects the entry in
 * every per-sample array used while drawing. The component therefore shows whatever the last
 * successful redraw drew.
 */
package de.dalsavik.jtrak.dc.smartcom;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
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

/**
 * Anzeigeklasse fuer das SmartCom-Display
 * 
 */
public class SmartComDisplay extends SmartDisplay {

	private Image smartImage;
	private Image tankImage;
	private Image lungImage;
	private Image tankWarningImage;
	private Image slowImage;

	/**
	 * Sample index shared by all drawing methods; updateVariables sets it to 0 whenever the dive
	 * position lies outside the temperature array.
	 */
	private int iv_pos = 0;

	private Dive iv_dive = null;
	private JTrakSettings iv_ps = null;

	private BufferedImage bfimage;
	private static final Dimension SIZE = new Dimension(150, 190);

	/**
	 * Konstruktor mit Manager als Parameter
	 */
	public SmartComDisplay(LogbuchManager pv_manager) {
		super(pv_manager);

		this.setPreferredSize(SIZE);
		this.setMinimumSize(SIZE);
		this.setMaximumSize(SIZE);
		this.setSize(SIZE);

		// Allocated once at the fixed size; it stays blank until the first redraw that finds both
		// a dive and settings.
		bfimage = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_4BYTE_ABGR);

		smartImage = new ImageIcon(SmartComDisplay.class.getResource("/images/PROCOMDISPLAY.png")).getImage();
		tankImage = new ImageIcon(SmartComDisplay.class.getResource("/images/COMDISPLAY.png")).getImage();
		lungImage = new ImageIcon(SmartComDisplay.class.getResource("/images/LUNG.png")).getImage();
		tankWarningImage = new ImageIcon(SmartComDisplay.class.getResource("/images/TANK_WARNING.png")).getImage();
		slowImage = new ImageIcon(SmartComDisplay.class.getResource("/images/SLOW.png")).getImage();

	}

	/**
	 * Methode zur Darstellung des ganzen Displays auf der Komponente.
	 */
	public void paint(Graphics g) {
		g.drawImage(bfimage, 0, 0, null);
	}
	public void redraw() {
		// When updateVariables returns false, the buffer is left untouched, so the previous frame
		// remains visible.
		if (updateVariables()) {
			Graphics lv_g = bfimage.getGraphics();
			try {
				draw(lv_g);
			} finally {
				// Disposing in finally releases the graphics context even if drawing throws.
				lv_g.dispose();
			}
		}
	}
	/**
	 * Methode zur Aktualisierung einiger Werte, die sich regelmaessig aendern
	 */
	private boolean updateVariables() {
		// Only the dive and the settings are null-checked, so getCurrentProfile() must not return
		// null here.
		Dive lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
		JTrakSettings lv_ps = iv_manager.getJTrakSettings();

		if (lv_ps == null || lv_dive == null)
			return false;

		iv_ps = lv_ps;
		iv_dive = lv_dive;
		if (lv_dive instanceof SmartComDive) {

			// The cast is valid because SmartComDive extends SmartProDive. An out-of-range
			// position falls back to 0; for example, position 500 with 400 temperature samples
			// draws sample 0.
			iv_pos = ((SmartProDive) lv_dive).getPosition();
			if (iv_pos >= ((SmartProDive) lv_dive).getTempTrend_01C_Range().length || iv_pos < 0)
				iv_pos = 0;
		}
		return true;
	}

	private void draw(Graphics g) {
		g.setColor(Color.BLACK);
		drawDisplay(g);

		// Other dive types, or an empty SmartCom dive, get only the background images.
		if (iv_dive instanceof SmartComDive && ((LoggedDive) iv_dive).getLength() != 0) {
			drawMainData(g);
			if (((SmartComDive) iv_dive).isTankOn()) {
				drawTankData(g);
			}
		}
	}

	/*
	 * Hintergrundbilder des Displays und der Tankanzeige
	 */
	private void drawDisplay(Graphics g) {
		g.drawImage(smartImage, 0, 0, null);
		g.drawImage(tankImage, 11, 110, null);
	}

	/*
	 * Anzeige von Temperatur, Tiefe, Tauchzeit, Gasmischung, Maximaltiefe und
	 * Aufstiegswarnung
	 */
	private void drawMainData(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		String lv_string;

		SmartComDive lvDive = (SmartComDive) iv_dive;

		//Wassertemperatur
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(16f));
		// The temperature is converted to the configured unit and rounded to a whole number before
		// formatting.
		lv_string = "" + UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(), lvDive.getTempTrend_01C_Range()[iv_pos])));
		g2d.drawString(lv_string, 10, 15);
		// Measured width of the number, so the unit suffix is drawn directly after it.
		int offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());

		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(15f));
		g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()), 10 + offset, 15);
		
		//Tiefe
		g2d.setFont(digitFont);
		g2d.setFont(g2d.getFont().deriveFont(26f));
		// Depth is the pressure at iv_pos minus the first sample's pressure, converted to the
		// length unit; "---" is shown while the dive is not deep enough at this position.
		lv_string = lvDive.isDeepEnough(iv_pos) ? UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), (lvDive.getDepth_1mbar_Range()[iv_pos] - lvDive.getDepth_1mbar_Range()[0])), 0): "---";
		g2d.drawString(lv_string, 10, 45);

		//Aktuelle Tauchzeit
		g2d.setFont(g2d.getFont().deriveFont(24f));
		// Integer division truncates, so a value of 47 displays as "3:".
		lv_string = (lvDive.getDiveTimeAtPos(iv_pos)/15) + ":";
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
		// The text is right-aligned so that it ends at x=140 whatever its width.
		g2d.drawString(lv_string, 140-offset, 45);

		//Anzeige der Gasmischung
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 16f));
		lv_string = "" + iv_dive.getO2mixture();
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 135-offset, 15);
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(9f));
		lv_string = "%";
		g2d.drawString(lv_string, 136, 10);
		lv_string = "O2";
		g2d.drawString(lv_string, 136, 18);

		//Maximaltiefe, wenn die aktuelle Tiefe um mehr als 100 mbar darueber liegt
		int lv_int = lvDive.getMaxDepthAtPos(iv_pos);
		g2d.setFont(digitFont);
		// Maximum depth is shown only when it exceeds the current pressure by more than 100 mbar;
		// for example, max 2500 and current 2350 gives 150, so it is drawn, measured from the
		// first sample like the current depth.
		if (lv_int - lvDive.getDepth_1mbar_Range()[iv_pos] > 100) {
			g2d.setFont(g2d.getFont().deriveFont(22f));
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
			g2d.drawString(UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lv_int - lvDive.getDepth_1mbar_Range()[0]), 0), 10, 93);
		}

		//Anzeige des Aufstiegsgeschwindigkeitswarnsymbols
		if (lvDive.isAscensionTooFast(iv_pos))
			g2d.drawImage(slowImage, 37, 50, null);

	}

	/*
	 * Anzeige der Tankdaten, verbunden mit der Generierung von Warn- und
	 * Bewertungssymbolen unter Bezug auf den aktuellen Index der grafischen
	 * Darstellung
	 */
	private void drawTankData(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		String lv_string;
		SmartComDive lvDive = (SmartComDive) iv_dive;
		int offset = 0;
		//Tankdruck
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 18f));
		// Tank values are stored in 250 mbar steps; for example, 800 becomes 200000 mbar before
		// unit conversion and rounding.
		if (lvDive.isDeepEnough(iv_pos))
			lv_string = Math.round(UnitUtils.formatPressure(iv_ps.getUnitPressure(), lvDive.getTank_250mb_res()[iv_pos] * 250)) + "";
		else
			lv_string = "---";
		offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
		g2d.drawString(lv_string, 100-offset, 145);
		g2d.setFont(arialFont);
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 10f));
		g2d.drawString(UnitUtils.getPressurePrefix(iv_ps.getUnitPressure()), 105, 145);

		// 99 means no remaining bottom time. It stays 99 unless the position is past 22 and the
		// import option is 3, and the later tank warning check relies on this.
		int lv_int = 99;
		if (lvDive.isRBTReliableAtPos(iv_pos) && iv_dive.getImportOption()==3){
			lv_int = lvDive.getRBT_1min_res()[iv_pos];
			if (lv_int != 99) {
				g2d.setFont(digitFont);
				g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 24f));
				lv_string = lv_int + ":"; // RBT
				offset = (int) Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
				// The RBT digits end at x=98, just left of the "RBT" label at x=100.
				g2d.drawString(lv_string, 98-offset, 172);
				g2d.setFont(arialFont);
				g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
				g2d.drawString("RBT", 100, 170);
			}
		}
		//Anzeige des Lungensymbols
		if (TCUtils.isLungSymbol(lvDive.getAllarmsAttentions()[iv_pos]))
			g2d.drawImage(lungImage, 35, 152, null);

		//Untersuchung des Tankwarndrucks
		if ((lv_int != 99 && lv_int < 3) || lvDive.getTankWarningPressure() >= lvDive.getTank_250mb_res()[iv_pos] * 250)
			g2d.drawImage(tankWarningImage, 25, 125, null);
	}
}
