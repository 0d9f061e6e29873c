/*
 * A spinner panel for whole numbers: two arrow panels step a read-only text field by step between
 * min and max. A click first asks the TryToSetListener whether the proposed value may be set, and
 * only then calls setValue. setValue clamps the value to the range and snaps it to the step grid
 * counted from min. setShutdown blocks clicks and shows "--" instead of the value.
 */
package de.dalsavik.jtrak.gui.swing;

import de.dalsavik.jtrak.gui.TryToSetListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IntRadix extends JPanel
{
   private JPanel         ivBtUp;
   private JPanel         ivBtDwn;
   private JTextField   ivTxt;
   private int          min;
   private int          max;
   private int          step;
   private int          val = 0;

   // Bilder
   private static final URL UP_PICTURE  = IntRadix.class.getResource("/images/UP.png");
   private static final URL DOWN_PICTURE= IntRadix.class.getResource("/images/DOWN.png");

   private boolean      ivShutdown  = false;
   /**
    * The default listener accepts every value, so clicks work until setTryToSetListener replaces
    * it.
    */
   private TryToSetListener ivListener = new TryToSetListener(){
      public boolean tryToSet(Object pvSource, Object pvValue)
      {
         return true;
      }
   };

   public IntRadix( int pv_min, int pv_max, int pv_step)
   {
      min      = pv_min;
      max      = pv_max;
      step     = pv_step;
      // Starting at min puts val on the grid; the components are built before updateView because
      // it writes to ivTxt.
      val      = pv_min;
      initComponents();
      addListeners();
      updateView();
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
            // The listener sees the raw value val+step, which prepare may still clamp or snap
            // before it is stored.
            if( !ivShutdown && ivListener.tryToSet(IntRadix.this,new Integer(val+step)) )
                setValue(val+step);
         }
         public void mousePressed(MouseEvent e){}
         public void mouseReleased(MouseEvent e){}
         public void mouseEntered(MouseEvent e){}
         public void mouseExited(MouseEvent e){}
      });

      ivBtDwn.addMouseListener( new MouseListener() {
         public void mouseClicked(MouseEvent event)
         {
            if( !ivShutdown && ivListener.tryToSet(IntRadix.this,new Integer(val-step)) )
                setValue(val-step);
         }
         public void mousePressed(MouseEvent e){}
         public void mouseReleased(MouseEvent e){}
         public void mouseEntered(MouseEvent e){}
         public void mouseExited(MouseEvent e){}
      });
   }

   private void updateView()
   {
      // While shut down the field shows "--", but val keeps its value and getValue still returns
      // it.
      if( ivShutdown )
         ivTxt.setText( "--" );
      else
         ivTxt.setText( val+"" );
   }
   public void setValue(int pv)
   {
      prepare( pv );
      updateView();
   }
   public int getValue()
   {
      return val;
   }

   private void prepare(int pv)
   {
      // Out-of-range input is clamped straight to max or min without snapping, so max itself need
      // not lie on the grid.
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
      // step must not be zero, or the division throws ArithmeticException; min 1, step 5: pv 9
      // gives 11 when max is at least 11, pv 8 gives 6.
      val = step*((pv+step/2-min)/step)+min;
      // Half-step rounding can exceed max: with min 0, step 10 and max 16, pv 16 gives 20, which
      // drops back to 10.
      if( val > max )
         val -= step;
   }

   public void setParameters(int pv_min, int pv_max, int pv_step)
   {
      min   = pv_min;
      max   = pv_max;
      step  = pv_step;
      // Fits the current value into the new range and grid and redraws it.
      setValue(val);
   }

   public void setShutdown(boolean pvBool)
   {
      ivShutdown = pvBool;
      updateView();
   }

   public void setTryToSetListener( TryToSetListener pvA )
   {
      // Replaces the accept-all default; the listener is consulted on every click while not shut
      // down.
      ivListener  = pvA;
   }
}
