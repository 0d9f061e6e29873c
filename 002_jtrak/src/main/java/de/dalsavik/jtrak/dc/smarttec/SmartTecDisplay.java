/*
 * Renders a dive computer display face into a fixed 165x120 offscreen image for one sample
 * position of the current dive, and paints that image onto the component. redraw asks
 * updateVariables to pull the current dive and settings from the manager, and repaints the buffer
 * only if both exist. paint only copies the buffer, so it shows whatever the last successful
 * redraw left there. The shared fields iv_dive, iv_pos and iv_ps are set by updateVariables and
 * read by every drawing step. Readings are drawn over the background only for a SmartTecDive with
 * nonzero length.
 */
package de.dalsavik.jtrak.dc.smarttec;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDisplay;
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

import org.apache.log4j.Logger;

public class SmartTecDisplay extends SmartDisplay
{
  private Image          smartImage;
  private Image          lungImage;
  private Image          b1Image;
  private Image          b2Image;
  private Image          b3Image;
  private Image          slowImage;
  private Image          tankAlertImage;

  /**
   * Sample index used for every per-sample array below. It is read from the dive only for a
   * SmartProDive, so other dive types keep the previous value.
   */
  private int            iv_pos                       = 0;
  private Dive           iv_dive                      = null;
  private JTrakSettings  iv_ps                        = null;

  /**
   * Reused on every redraw and never cleared; drawDisplay paints the full background first, which
   * hides the previous frame.
   */
  private BufferedImage  bfimage;

  static Logger          logger                       = Logger.getLogger(SmartTecDisplay.class);

  private static final Dimension SIZE = new Dimension(165, 120);


  public SmartTecDisplay(LogbuchManager pv_manager)
  {
    super(pv_manager);
    logger.debug("start");

    this.setPreferredSize(SIZE);
    this.setMinimumSize(SIZE);
    this.setMaximumSize(SIZE);

    bfimage = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_4BYTE_ABGR);

    // load images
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
    g.drawImage(bfimage,0,0,null);
  }

  @Override
  public void redraw()
  {
    // When settings or dive are missing, the buffer keeps its previous contents.
    if (updateVariables())
    {
      Graphics lv_g = bfimage.getGraphics();
      try
      {
        draw(lv_g);
      }
      finally
      {
        // Disposing in finally releases the graphics context even if drawing throws.
        lv_g.dispose();
      }
    }
  }


  private void draw(Graphics g)
  {
    g.setColor(Color.BLACK);

    drawDisplay(g);

    // The && short-circuit skips the length check for other dive types. An empty dive shows only
    // the background.
    if ((iv_dive instanceof SmartTecDive) && (((LoggedDive)iv_dive).getLength() != 0))
      drawMainData(g);
  }


  private void drawDisplay(Graphics g)
  {
    g.drawImage(smartImage,0,0,null);
  }

  private void drawMainData(Graphics g)
  {
    Graphics2D g2d = (Graphics2D)g;
    int lv_int;
    SmartTecDive lvDive = (SmartTecDive)iv_dive;
    String lv_string;
    int offset;
    boolean lvDrawTankData = false;


    g2d.setFont(digitFont);
    g2d.setFont(digitFont);
    // Depth is shown relative to the first sample: the value at iv_pos minus the value at index 0,
    // converted to the configured unit with no decimals. For example, 3500 and 1000 pass 2500 to
    // formatLength. It shows "- - -" until isDeepEnough holds.
    g2d.setFont( g2d.getFont().deriveFont(26f));
    // oberhalb der minimaltiefe -> tiefe anzeigen
    lv_string = lvDive.isDeepEnough(iv_pos)?(UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(),lvDive.getDepth_1mbar_Range()[iv_pos]-lvDive.getDepth_1mbar_Range()[0]),0)):("- - -");
    g2d.drawString(lv_string,10,32);

    // Taucherzeit
    g2d.setFont(g2d.getFont().deriveFont(24f));
    // Integer division by 15 followed by a colon, so a dive time of 47 shows "3:". The measured
    // width right-aligns the text to end at x=140.
    lv_string = (lvDive.getDiveTimeAtPos(iv_pos)/15)+":";
    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext()).getWidth());
    g2d.drawString(lv_string,140-offset,32);


    lv_int = lvDive.getMaxDepthAtPos(iv_pos);

    // liegt die aktuelle Tiefe deutlich ueber der Maximaltiefe, diese anzeigen, sonst die Wassertemperatur
    g2d.setFont(digitFont);
    // Max depth replaces the temperature only when it exceeds the current depth by more than 100
    // raw units. For example, max 4000 and current 3850 give 150, so max depth is shown, again
    // relative to the first sample.
    if (((lv_int - lvDive.getDepth_1mbar_Range()[iv_pos]) > 100))
    {
      //Maximaltiefe
      g2d.setFont(g2d.getFont().deriveFont(22f));
      g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
      lv_string = UnitUtils.formatDouble(UnitUtils.formatLength(iv_ps.getUnitLength(),lv_int - lvDive.getDepth_1mbar_Range()[0]),0);
      g2d.drawString(lv_string,10,88);
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext()).getWidth());

      g2d.setFont(arialFont);
      g2d.setFont(g2d.getFont().deriveFont(10f));
      // The "max" label sits just right of the number, using the width measured for the bold font.
      g2d.drawString("max",12+offset,77);
    }
    else
    {
      // Wassertemperatur
      g2d.setFont( g2d.getFont().deriveFont(22f));
      // The temperature at iv_pos is converted to the configured unit and rounded to a whole
      // number before formatting.
      lv_string = "" + UnitUtils.formatDouble(Math.round(UnitUtils.formatTemp(iv_ps.getUnitTemperature(), (lvDive.getTempTrend_01C_Range()[iv_pos]))));
      g2d.drawString(lv_string,10,88);
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext()).getWidth());

      g2d.setFont(arialFont);
      g2d.setFont(g2d.getFont().deriveFont(10f));
      g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
      g2d.drawString(UnitUtils.getTempPrefix(iv_ps.getUnitTemperature()),13+offset,88);
    }

    // Tank 1 is assumed at position 0. Otherwise getCurrentTank reads the dive's own stored
    // position, not iv_pos, and returns 0 past the end of its array.
    lv_int = (iv_pos==0)?1:lvDive.getCurrentTank();

    // ox
    g2d.setFont(digitFont);
    g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 18f));
    // Cases 1, 2 and 3 pick the first, second and D mixture. Any other value, including 0, falls
    // back to the first mixture. Each string ends at x=25.
    switch (lv_int)
    {
    case 1 :
      lv_string = iv_dive.getO2mixture()+"";
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext())
                               .getWidth());
      g2d.drawString(lv_string,25-offset,113);
      break;
    case 2 :
      lv_string = iv_dive.getO2mixture2()+"";
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext())
                               .getWidth());
      g2d.drawString(lv_string,25-offset,113);
      break;
    case 3 :
      lv_string = iv_dive.getO2mixtureD()+"";
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext())
                               .getWidth());
      g2d.drawString(lv_string,25-offset,113);              
      break;
    default:
      lv_string = iv_dive.getO2mixture()+"";
      offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext())
                               .getWidth());
      g2d.drawString(lv_string,25-offset,113);
      break;
    }

    g2d.setFont(arialFont);
    g2d.setFont( g2d.getFont().deriveFont(9f));
    lv_string = "%";
    g2d.drawString(lv_string,26,105);
    lv_string = "O2";
    g2d.drawString(lv_string,26,113);

    
    // A zero pressure reading is treated as no reading, so pressure, unit, lung and alert symbols
    // are all skipped.
    lvDrawTankData = lvDive.isDeepEnough(iv_pos) && (lvDive.getTank_250mb_res()[iv_pos]!=0);

    // Restdruck
    g2d.setFont(digitFont);
    g2d.setFont( g2d.getFont().deriveFont(Font.BOLD,19f));
    // The raw reading is multiplied by 250 before unit conversion, so 80 passes 20000 to
    // formatPressure. The result is rounded and right-aligned to end at x=94.
    if (lvDrawTankData)
      lv_string = Math.round(UnitUtils.formatPressure(iv_ps.getUnitPressure(), lvDive.getTank_250mb_res()[iv_pos] * 250)) + "";
    else
      lv_string = "- - -";
    offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext()).getWidth());
    g2d.drawString(lv_string,94-offset,113);

    // prefix
    if (lvDrawTankData)
    {
      g2d.setFont(arialFont);
      g2d.setFont( g2d.getFont().deriveFont(Font.BOLD,10f));
      g2d.drawString(UnitUtils.getPressurePrefix(iv_ps.getUnitPressure()),95,113);
    }


    // Same tank choice as above. Each bottle icon has its own x offset, and unknown values draw
    // tank 1.
    lv_int = (iv_pos==0)?1:lvDive.getCurrentTank();

    // aktuelle Flasche
    switch (lv_int)
    {
    case 1 :
      g2d.drawImage(b1Image,39,96,null);
      break;
    case 2 :
      g2d.drawImage(b2Image,43,96,null);
      break;
    case 3 :
      g2d.drawImage(b3Image,47,96,null);
      break;
    default:
      g2d.drawImage(b1Image,39,96,null);
      break;
    }

    if (lvDrawTankData)
    {
      // atemkomfort ok
      if (TCUtils.isLungSymbol(lvDive.getAllarmsAttentions()[iv_pos]))
        g2d.drawImage(lungImage,SIZE.width - 14,100,null);


      // 99 means no remaining time. It is replaced only for import option 3 with a reliable value,
      // and a stored 99 is also not drawn. The tank alert appears when a real remaining time is
      // below 3, or when the warning pressure is at least reading*250. For example, a reading of
      // 40 gives 10000, which triggers the alert for a warning pressure of 10000.
      lv_int = 99;
      if ((iv_dive.getImportOption() == 3) && lvDive.isRBTReliableAtPos(iv_pos))
      {
        // Atemluftreserve in Minuten
        lv_int = lvDive.getRBT_1min_res()[iv_pos];
        if(lv_int != 99)
        {
          g2d.setFont(digitFont);
          g2d.setFont(g2d.getFont().deriveFont(Font.BOLD,19f));
          lv_string = lv_int + ":";
          offset = (int)Math.round(g2d.getFont().getStringBounds(lv_string,g2d.getFontRenderContext()).getWidth());
          g2d.drawString(lv_string,SIZE.width - 16-offset,113);
        }
      }

      //AIR!
      if (((lv_int != 99) && (lv_int < 3)) || (lvDive.getTankWarningPressure() >= (lvDive.getTank_250mb_res()[iv_pos] * 250)))
        g2d.drawImage(tankAlertImage, 113,97,null);
    }

    // auf-abstieg zu schnell !***
    if(lvDive.isAscensionTooFast(iv_pos))
      g2d.drawImage(slowImage,50,40,null);
  }

  /**
   * Returns true only when both settings and dive exist. A SmartProDive position that is negative
   * or not below the temperature array length is reset to 0, which also selects tank 1 in
   * drawMainData.
   */
  private boolean updateVariables()
  {
    // aktuelles Profil
    Dive lv_dive = iv_manager.getCurrentProfile().getCurrentDive();
    JTrakSettings lv_ps = iv_manager.getJTrakSettings();

    if ((lv_ps != null) && (lv_dive != null))
    {
      iv_ps = lv_ps;
      iv_dive = lv_dive;

      // position
      if (iv_dive instanceof SmartProDive)
      {
        iv_pos = ((SmartProDive)lv_dive).getPosition();
        // ungueltige parameter ignorieren
        if ((iv_pos >= ((SmartProDive)lv_dive).getTempTrend_01C_Range().length)
            || (iv_pos < 0))
          iv_pos = 0;
      }
      return true;
    }
    return false;
  }
}
