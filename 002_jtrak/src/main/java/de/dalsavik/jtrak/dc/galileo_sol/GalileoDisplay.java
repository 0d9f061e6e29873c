/*
 * Renders a fixed 165×120 dive-computer screen for the current dive of a LogbuchManager into an
 * off-screen ABGR image, and paint only copies that image to the screen. redraw first calls
 * updateVariables to fetch the current dive, the settings and the sample position. Only when both
 * dive and settings exist does it draw into the buffer. Drawing always lays down the background
 * image. For a non-empty GalileoDive it then adds the values at iv_pos: depth, elapsed time,
 * maximum depth, temperature, heart rate, gas mix with tank, tank pressure, remaining time and
 * warning symbols.
 */
package de.dalsavik.jtrak.dc.galileo_sol;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDisplay;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;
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

public class GalileoDisplay extends SmartDisplay
{
    /**
     * Loaded once in the constructor from classpath resources and reused on every redraw.
     */
    private Image smartImage, lungImage, 
           b1Image, b2Image, b3Image, slowImage,tankAlertImage;
        
    /**
     * Sample index into the dive's per-sample arrays. It is set by updateVariables and shared by
     * all drawing steps.
     */
    private int iv_pos = 0;
    private Dive iv_dive = null;
    private JTrakSettings iv_ps = null;
    
    /**
     * Off-screen buffer the size of SIZE. Until the first successful redraw it holds only the
     * zero-filled pixels of a new BufferedImage, so paint shows nothing.
     */
    private BufferedImage bfimage;
    
    static Logger logger = Logger.getLogger(SmartTecDisplay.class);
    
    /**
     * Used for the preferred, minimum and maximum size, for the buffer size, and as the right edge
     * when right-aligning heart rate and remaining time.
     */
    private static final Dimension SIZE = new Dimension(165, 120);

    public GalileoDisplay(LogbuchManager pv_manager) {
        super(pv_manager);
        logger.debug("start");

        setPreferredSize(SIZE);
        setMinimumSize(SIZE);
        setMaximumSize(SIZE);

        bfimage = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_4BYTE_ABGR);

        smartImage = new ImageIcon(SmartProDisplay.class.getResource("/images/TECDISPLAY_2.png")).getImage();
        b1Image = new ImageIcon(SmartProDisplay.class.getResource("/images/BOTTLE1.png")).getImage();
        b2Image = new ImageIcon(SmartProDisplay.class.getResource("/images/BOTTLE2.png")).getImage();
        b3Image = new ImageIcon(SmartProDisplay.class.getResource("/images/BOTTLED.png")).getImage();
        lungImage = new ImageIcon(SmartComDisplay.class.getResource("/images/LUNG_SMALL_2.png")).getImage();
        slowImage = new ImageIcon(SmartComDisplay.class.getResource("/images/SLOW.png")).getImage();
        tankAlertImage = new ImageIcon(SmartComDisplay.class.getResource("/images/TANK_WARNING_SMALL_2.png")).getImage();
        
        logger.debug("end"); 
    }


    @Override
    public void paint(Graphics g)
    {
        // Drawing happens in redraw, not here, so a repaint without a preceding redraw shows the
        // last rendered frame again.
        g.drawImage(bfimage, 0, 0, null);
    }
    
    @Override
    public void redraw()
    {
        // When the manager has no dive or no settings, the buffer is left as it was and keeps the
        // previous frame.
        if (updateVariables())
        {
            Graphics lv_g = bfimage.getGraphics();
            try
            {
                draw(lv_g);
            }
            finally
            {
                // Disposing in finally releases the buffer's Graphics even if drawing throws.
                lv_g.dispose();
            }
        }
    }
    
    private void draw(Graphics g)
    {
        g.setColor(Color.BLACK);
        
        drawDisplay(g);

        // The background is always drawn. Values are drawn only for GalileoDive instances with a
        // non-zero length, so an empty dive shows just the display image.
        if (iv_dive instanceof GalileoDive && ((LoggedDive)iv_dive).getLength() != 0)
        {
            drawMainData(g);
        }
    }
    
    private void drawDisplay(Graphics g)
    {
        g.drawImage(smartImage, 0, 0, null);
    }

    private void drawMainData(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        // draw calls this method only after checking that iv_dive is a GalileoDive.
        GalileoDive lvDive = (GalileoDive)iv_dive;
        
        int offset;
        int lv_rbt = 99;
        boolean lvDrawTankData = false;
        
        String lv_string = "";

        g2d.setFont(digitFont);

        // Aktuelle Tiefe
        g2d.setFont(digitFont);
        g2d.setFont(g2d.getFont().deriveFont(26.0f));
        // Depth is shown relative to the depth of sample 0 and converted to the user's length unit
        // with no decimals. Until isDeepEnough holds, dashes are shown instead.
        lv_string = lvDive.isDeepEnough(iv_pos) ? UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lvDive.getDepth_1mbar_Range()[iv_pos] - lvDive.getDepth_1mbar_Range()[0]), 0) : "- - -";
        g2d.drawString(lv_string, 10, 32);

        // Abgelaufene Zeit
        g2d.setFont(g2d.getFont().deriveFont(24.0f));

        // The time value is integer-divided by 15 and gets a colon appended. Measuring the
        // rendered width right-aligns the text at x=150; for example, a 40-pixel-wide string
        // starts at x=110.
        lv_string = (lvDive.getDiveTimeAtPos(iv_pos) / 15) + ":";
        offset = (int)(Math.round((g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth())));
        g2d.drawString(lv_string, 150 - offset, 32);
        
        int lv_int = lvDive.getMaxDepthAtPos(iv_pos);
        // The same values are compared without the sample-0 offset. For example, a max of 1850
        // against a current 1700 differs by 150, so the maximum is drawn; a difference of exactly
        // 100 is not enough.
        if (lv_int - lvDive.getDepth_1mbar_Range()[iv_pos] > 100)  // Mindestens 1m unter aktueller Tiefe
        {
            // Maxtiefe
            g2d.setFont(digitFont);
            g2d.setFont(g2d.getFont().deriveFont(22.0f));
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
            lv_string = UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(), lv_int - lvDive.getDepth_1mbar_Range()[0]), 0);
            g2d.drawString(lv_string, 10, 88);

            // The width of the bold maximum-depth number places the small "max" label just to its
            // right, at 12 plus that width.
            offset = (int) (Math.round((g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth())));
            g2d.setFont(arialFont);
            g2d.setFont(g2d.getFont().deriveFont(10.0f));
            g2d.drawString("max", 12 + offset, 77);
        }

        // tempDescent
        g2d.setFont(digitFont);
        g2d.setFont(g2d.getFont().deriveFont(18.0f));
        // The temperature at the current sample is converted to the user's unit and rounded to a
        // whole number. The unit prefix is drawn 3 pixels after its measured width.
        lv_string = "" + UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(), lvDive.getTempTrend_01C_Range()[iv_pos])));
        g2d.drawString(lv_string, 72, 34);
        offset = (int) (Math.round((g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth())));
        g2d.setFont(arialFont);
        g2d.setFont(g2d.getFont().deriveFont(10.0f));
        g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
        g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()), 75 + offset, 34);
        
        // The heart-rate array can be shorter than the profile, so positions beyond it skip this
        // block. Values of 999 or more are not drawn, but the "bpm" label still is.
        if (iv_dive.hasHeartBeat() && iv_pos < lvDive.getHeartLength())
        {
            int lv_heartbeat = lvDive.getHeartTrend()[iv_pos];
            if (lv_heartbeat < 999)
            {
                g2d.setFont(digitFont);
                g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,18.0f));
                lv_string = lv_heartbeat + "";
                offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                g2d.drawString(lv_string, SIZE.width - 25 - offset, 88);
            }

            g2d.setFont(arialFont);
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,8.0f));
            g2d.drawString("bpm", SIZE.width - 25, 88);
        }
        
        // Mix
        if (lvDive.isApneaOn())            
        {
            g2d.setFont(digitFont);
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,18.0f));
            // Apnea mode replaces the whole gas, tank, pressure and alarm block with this label.
            g2d.drawString("APNEA", SIZE.width / 2 - 25, 113);
        }
        else
        {
            // Gaswechsel beachten
            lv_int = iv_pos == 0? 1: lvDive.getCurrentTank();
            
            g2d.setFont(digitFont);
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,18.0f));
            // At position 0 tank 1 is always assumed. Tanks 1, 2 and 3 select their O2 mix, and
            // any other value falls back to the first mix. The text is right-aligned so that it
            // ends at x=25, just before the "%" and "O2" labels.
            switch (lv_int)
            {
                case 1:
                    lv_string = iv_dive.getO2mixture() + "";
                    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                    g2d.drawString(lv_string, 25 - offset, 113);
                    break;
                case 2:
                    lv_string = iv_dive.getO2mixture2() + "";
                    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                    g2d.drawString(lv_string, 25 - offset, 113);
                    break;
                case 3:
                    lv_string = iv_dive.getO2mixtureD() + "";
                    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                    g2d.drawString(lv_string, 25 - offset, 113);
                    break;
                default:
                    lv_string = iv_dive.getO2mixture() + "";
                    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                    g2d.drawString(lv_string, 25 - offset, 113);
            }
                    
            g2d.setFont(arialFont);
            g2d.setFont(g2d.getFont().deriveFont(9.0f));
            lv_string = "%";
            g2d.drawString(lv_string, 26, 105);
            lv_string = "O2";
            g2d.drawString(lv_string, 26, 113);
            
            {
                // Gaswechsel beachten
                lv_int = iv_pos == 0? 1: lvDive.getCurrentTank();
                // The bottle image and its x offset follow the same tank number as the mix, with
                // the same fallback to tank 1.
                switch (lv_int)
                {
                    case 1:
                        g2d.drawImage(b1Image, 39, 96, null);

                        break;
                    case 2:
                        g2d.drawImage(b2Image, 43, 96, null);
                        break;
                    case 3:
                        g2d.drawImage(b3Image, 47, 96, null);
                        break;
                    default:
                        g2d.drawImage(b1Image, 39, 96, null);
                }
            }
            
            // Flaschendruck
            lvDrawTankData =  lvDive.isDeepEnough(iv_pos) && iv_pos < lvDive.getTank_250mb_res().length && lvDive.getTank_250mb_res()[iv_pos] != 0;
            
            g2d.setFont(digitFont);
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,18.0f));
            
            // Tank data is drawn only when the diver is deep enough, iv_pos lies within the tank
            // array and the stored value is non-zero. The stored value is multiplied by 250 before
            // unit conversion; a raw 800 becomes 200000.
            if (lvDrawTankData)
            {
                lv_string = Math.round(UnitUtils.formatPressure(iv_ps.getUnitPressure(), lvDive.getTank_250mb_res()[iv_pos] * 250)) + "";
            }
            else
            {
                lv_string = "- - -";
            }
            offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
            g2d.drawString(lv_string, 90 - offset, 113);

            // The pressure unit label is omitted when dashes are shown.
            if (lvDrawTankData)
            {
                g2d.setFont(arialFont);
                g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,8.0f));
                g2d.drawString(UnitUtils.getPressurePrefix(iv_ps.getUnitPressure()), 90, 113);
            }

            // Air Time, Kommt aus Dive
            if (lvDrawTankData)
            {
                // -99 marks "no remaining time", both here and as the value read from the RBT
                // array.
                lv_int = -99;
                
                // Remaining time is read only when the dive marks it reliable at this position and
                // the import option is 3. Otherwise lv_int stays -99, and only the pressure test
                // below can raise the alert.
                if (lvDive.isRBTReliableAtPos(iv_pos) && iv_dive.getImportOption() == 3)
                {
                    lv_int = lvDive.getRBT_1min_res()[iv_pos];
                    if (lv_int != -99)
                    {
                        g2d.setFont(digitFont);
                        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,19.0f));
                        lv_string = "" + lv_int + ":";
                        offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string, g2d.getFontRenderContext()).getWidth());
                        g2d.drawString(lv_string, SIZE.width - 16 - offset, 113);
                    }
                }

                // Tankwarnung
                if (lv_int != -99 && lv_int < 3 || lvDive.getTankWarningPressure() >= lvDive.getTank_250mb_res()[iv_pos] * 250)
                {
                    // && binds before ||. The alert shows when a known remaining time is below 3,
                    // or when the warning pressure is at least the current pressure. For example,
                    // a warning of 50000 against a raw 180 (45000) triggers it.
                    g2d.drawImage(tankAlertImage, 105, 97, null);
                }
            }
            
            // The alarm byte is read at iv_pos without a length check against the alarm array.
            if (TCUtils.isLungSymbol(lvDive.getAllarmsAttentions()[iv_pos]))
            {
                g2d.drawImage(lungImage, SIZE.width - 14, 100, null);
            }

            if (TCUtils.isLowBatSymbol(lvDive.getAllarmsAttentions()[iv_pos]))
            {
                g2d.drawImage(tankAlertImage, 105, 97, null);
            }

        }

        // This check lies outside the apnea branch, so the slow-ascent symbol can appear in either
        // mode.
        if (lvDive.isAscensionTooFast(iv_pos))
        {
            g2d.drawImage(slowImage, 50, 40, null);
        }
    }
    
    
    /**
     * Returns false, leaving all fields unchanged, when the settings or the current dive are
     * missing. Otherwise it stores both and returns true.
     */
    private boolean updateVariables()
    {
        Dive lv_dive = null;
        JTrakSettings lv_ps = null;

        // Testen ob Werte Ok.
        lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
        lv_ps = iv_manager.getJTrakSettings();

        if (lv_ps == null || lv_dive == null)
        {
            return false;
        }

        iv_ps = lv_ps;
        iv_dive = lv_dive;

        if (lv_dive instanceof SmartProDive)
        {
            // Only SmartProDive instances supply a position; for other dives iv_pos keeps its
            // previous value.
            iv_pos = ((SmartProDive)lv_dive).getPosition();
            // The position is checked against the temperature array length, and anything outside 0
            // to length-1 resets it to 0. For example, a position of 500 with 400 samples shows
            // sample 0.
            if (iv_pos >= ((SmartProDive)lv_dive).getTempTrend_01C_Range().length || iv_pos < 0)
            {
                iv_pos = 0;
            }
        }

        return true;
    }
}
