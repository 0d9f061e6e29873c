/*
 * Fixed 80 by 81 panel that shows one static image instead of live data; redraw is empty because
 * nothing on the panel changes.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.smartpro.SmartProDisplay;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class OtherDisplay extends SmartDisplay {

   private ImageIcon otherImage;

   /**
   * Konstruktor
   */
   public OtherDisplay(LogbuchManager pv_manager) {
      super(pv_manager);
      setLayout(new BorderLayout());
      // The leading slash makes the lookup start at the classpath root, so the class named here
      // only supplies the class loader.
      otherImage = new ImageIcon(SmartProDisplay.class
            .getResource("/images/OTHERDISPLAY.png"));
      add(new JLabel(otherImage));
      setPreferredSize(new Dimension(80, 81));
      setMinimumSize(new Dimension(80, 81));
      setMaximumSize(new Dimension(80, 81));

   }

   @Override
   public void redraw() {}

}
