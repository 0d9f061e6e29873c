/*
 * Restricts a text document to a whole number in a depth range that depends on the unit set by
 * setUnit. insertString builds the candidate text in bof, and testLimit sorts it into one of three
 * cases: -1 rejects the text, 0 accepts it, and 1 means the value is too small, so the insertion
 * gets a zero appended. Only insertions are checked.
 */
package de.dalsavik.jtrak.gui.format;

import de.dalsavik.jtrak.local.Resources;

import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxDepthDocument extends PlainDocument
{
   private       long             ivMin     = 0;
   private       long             ivMax     = 0;
   private       byte             ivUnit    = 0;

   private       StringBuffer    bof       = new StringBuffer();
   NumberFormat nf;
   public MaxDepthDocument()
   {
      nf = NumberFormat.getInstance(Resources.getLocale());
   }

   public void insertString(int offs, String str, AttributeSet a)
           throws BadLocationException
   {
      for (int i = 0; i < str.length(); i++)
      {
         char c   = str.charAt(i);
         if ( (c < '0') || (c > '9'))
         {
            return;
         }
      }
      bof.delete(0, bof.length());
      bof.insert(0, this.getText(0, this.getLength()));
      bof.insert(offs, str);

      int t = testLimit();
      if( t == 0 )
      {
         super.insertString(offs, str, a);
      }
      else if( t == 1 )
      {
         // str+0 appends the digit 0: with unit 0 and an empty field, typing 4 gives 4, which is
         // below 5, so 40 is inserted.
         super.insertString(offs, str+0, a);
      }
   }

   private int testLimit()
   {
      int lv_int     = 0;
      try
      {
         lv_int = nf.parse( bof.toString() ).intValue();
      }
      catch (Exception e)
      {
         return -1;
      }
      // Unit 0 allows 5 to 100 and any other unit allows 20 to 330; above the range means reject,
      // below it means add a zero.
      if( ivUnit == 0 )
      {
         if( lv_int  > 100 ) return -1;
         if( lv_int  < 5   ) return 1;
      }
      else 
      {
         if( lv_int  > 330 ) return -1;
         if( lv_int  < 20   ) return 1;
      }
      return 0;
   }
   
   public void setUnit(byte pv_unit)
   {
      ivUnit = pv_unit;
   }
}
