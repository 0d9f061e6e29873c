/*
 * Resizes a text field to its text on each setText call. The text's size in the current font plus
 * the border insets becomes the minimum size and the preferred size (at least 4 wide); the maximum
 * gets 100 extra pixels of width.
 */
package de.dalsavik.jtrak.gui.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.font.FontRenderContext;

import javax.swing.JTextField;

public class FixedTextField extends JTextField
{
   /**
    * FontRenderContext's no-argument constructor is protected, hence the empty subclass; it gives
    * an identity transform with no antialiasing or fractional metrics.
    */
   private static final FontRenderContext ivContext = 
   new FontRenderContext(){};
   
   public FixedTextField()
   {
      super();
   }
   
   public void setText(String t)
   {
      Insets ins = this.getBorder().getBorderInsets(this);
      int lvW = (int)Math.round(this.getFont().getStringBounds(t,ivContext).getWidth()) + ins.left+ins.right;
      int lvH = (int)Math.round(this.getFont().getStringBounds(t,ivContext).getHeight()) + ins.top+ins.bottom;
      this.setMaximumSize( new Dimension(lvW+100, lvH));
      this.setMinimumSize( new Dimension(lvW, lvH));
      this.setPreferredSize( new Dimension(lvW<4?4:lvW, lvH));
      super.setText( t );
   }
}
