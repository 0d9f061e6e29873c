/*
 * A spinner-like panel for decimal values: two arrow panels step a read-only text field up or
 * down. Values are kept as ints scaled by DIGS. setValue rounds its argument, then prepare clamps
 * it to min and max and snaps it to the step grid counted from min. updateView shows the result
 * with two fraction digits and a red background at or above critical.
 */
package de.dalsavik.jtrak.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DoubleRadix extends JPanel
{
   private JPanel         ivBtUp;
   private JPanel         ivBtDwn;
   private JTextField   ivTxt;

   private int          min;
   private int          max;
   private int          step;
   private int          val = 0;
   private int          critical  = 0;
   private NumberFormat nf;

   /**
    * Scale factor for all stored values: 1.25 is held as 125.
    */
   private static int DIGS = 100;

   // Bilder
   private static final URL UP_PICTURE  = DoubleRadix.class.getResource("/images/UP.png");
   private static final URL DOWN_PICTURE= DoubleRadix.class.getResource("/images/DOWN.png");


   public DoubleRadix( double pv_min, double pv_max, double pv_step, Locale pv_loc)
   {
      nf = NumberFormat.getNumberInstance(pv_loc);
      // Shows as many fraction digits as DIGS has zeros, which is two for 100.
      nf.setMinimumFractionDigits( (int)(Math.log(DIGS)/Math.log(10)) );
      initComponents();
      addListeners();
      // The components and val must be in place before setParameters, because it calls setValue,
      // which snaps val and writes ivTxt.
      val = (int)(pv_min*DIGS);
      setParameters(pv_min, pv_max, pv_step);
   }

   public void initComponents()
   {
      Dimension dim = new Dimension(11,11);

      setLayout( new BorderLayout() );
      JPanel   lvBtp = new JPanel( new GridLayout( 2,1) );

      ivBtUp = new JPanel( new BorderLayout() );
      ivBtUp.add( new JLabel( new ImageIcon( UP_PICTURE )), BorderLayout.SOUTH );
      ivBtUp.setMinimumSize(dim);
      ivBtUp.setMaximumSize(dim);
      ivBtUp.setPreferredSize(dim);
      
      ivBtDwn = new JPanel(new BorderLayout() );
      ivBtDwn.add( new JLabel( new ImageIcon( DOWN_PICTURE ) ), BorderLayout.NORTH  );
      ivBtDwn.setMinimumSize(dim);
      ivBtDwn.setMaximumSize(dim);
      ivBtDwn.setPreferredSize(dim);
      
      ivTxt = new JTextField();
      ivTxt.setEditable(false);

      lvBtp.add( ivBtUp );
      lvBtp.add( ivBtDwn );

      add( ivTxt, BorderLayout.CENTER );
      add( lvBtp, BorderLayout.WEST   );
   }

   private void addListeners()
   {
      ivBtUp.addMouseListener( new MouseListener() {
         public void mouseClicked(MouseEvent event)
         {
            // Steps from the current scaled value; setValue then clamps and snaps the result.
            setValue((double)(val+step)/DIGS);
         }
         public void mousePressed(MouseEvent e){}
         public void mouseReleased(MouseEvent e){}
         public void mouseEntered(MouseEvent e){}
         public void mouseExited(MouseEvent e){}
      });

      ivBtDwn.addMouseListener( new MouseListener() {
         public void mouseClicked(MouseEvent event)
         {
            setValue((double)(val-step)/DIGS);
         }
         public void mousePressed(MouseEvent e){}
         public void mouseReleased(MouseEvent e){}
         public void mouseEntered(MouseEvent e){}
         public void mouseExited(MouseEvent e){}
      });
   }

   private void updateView()
   {
      // critical stays 0 until setCritical runs, so before that any non-negative value shows red.
      if( val >= critical )
         ivTxt.setBackground( Color.RED );
      else
         ivTxt.setBackground( Color.WHITE );
      ivTxt.setText( nf.format((double)val/DIGS) );
   }
   public void setValue(double pv)
   {
      // Rounds to the nearest scaled int; 0.29*100 is 28.999999999999996 in double, so a plain cast
      // would give 28 before snapping.
      prepare( (int)Math.round(pv*DIGS) );
      updateView();
   }
   public double getValue()
   {
      return ((double)val)/DIGS;
   }

   private void prepare(int pv)
   {
      if( pv > max )
      {
         val = max;
         return ;
      }
      if( pv < min )
      {
         val = min;
         return ;
      }
      // Snaps to the nearest multiple of step from min, with halves rounding up: min 50, step 25,
      // pv 113 gives (113+12-50)/25 = 3, so 125. A step of 0 would throw ArithmeticException.
      val = step*((pv+step/2-min)/step)+min;
      // Rounding up can pass max: min 0, step 25, max 120 and pv 115 give 125, which drops back to
      // 100.
      if( val > max )
         val -= step;
   }

   public void setParameters(double pv_min, double pv_max, double pv_step)
   {
      // The int casts cut the limits to whole hundredths; the current value is then fitted to the
      // new range and grid.
      min   = (int)(pv_min*DIGS);
      max   = (int)(pv_max*DIGS);
      step  = (int)(pv_step*DIGS);
      setValue((double)val/DIGS);
   }
   public void setCritical(double pv_val)
   {
      critical = (int)(pv_val*DIGS);
      updateView();
   }
}
