/*
 * Keeps a Swing text document holding only a number that lies inside a range given at
 * construction. insertString and remove each rebuild the would-be text in the shared buffer bof.
 * testLimit then parses it with the locale's number format and compares it with both limits after
 * UnitUtils converts them for the current length unit. The edit reaches PlainDocument only if that
 * check passes.
 */
package de.dalsavik.jtrak.gui.format;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.UnitUtils;

import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LengthMinMaxDocument extends PlainDocument
{
   private       int             ivMin     = 0;
   private       int             ivMax     = 0;
   private       StringBuffer    bof       = new StringBuffer();
   NumberFormat nf;
   public LengthMinMaxDocument(int min, int max)
   {
      ivMax    = max;
      ivMin    = min;
      nf = NumberFormat.getInstance(Resources.getLocale());
   }

   public void insertString(int offs, String str, AttributeSet a)
           throws BadLocationException
   {
      // Any character other than a digit, comma or period drops the whole inserted string.
      for (int i = 0; i < str.length(); i++)
      {
         char c   = str.charAt(i);
         if (c != ',' && c != '.' && ( (c < '0') || (c > '9')))
         {
            return;
         }
      }
      bof.delete(0, bof.length());
      bof.insert(0, this.getText(0, this.getLength()));
      bof.insert(offs, str);
      if( testLimit() )
      {
         super.insertString(offs, str, a);
      }
   }

   public void remove(int offs, int len)
           throws BadLocationException
   {
      bof.delete(0, bof.length());
      bof.insert(0, this.getText(0, this.getLength()));
      bof.delete(offs, offs+len);
      // An empty result is let through even though parsing it would fail, so the field can still
      // be cleared.
      if( bof.length() == 0 || testLimit())
      {
         super.remove(offs, len);
      }
   }

   private boolean testLimit()
   {
      double lv_double     = 0;
      byte   lv_unit = LogbuchManager.getCurrent().getJTrakSettings().getUnitLength();
      try
      {
         lv_double = nf.parse( bof.toString() ).doubleValue();
      }
      catch (Exception e)
      {
         return false;
      }
      // Both bounds are inclusive, and text that fails to parse counts as out of range.
      if( lv_double  > UnitUtils.formatLength(lv_unit, ivMax) ||
              lv_double  < UnitUtils.formatLength(lv_unit, ivMin) ) return false;
      return true;
   }

}
