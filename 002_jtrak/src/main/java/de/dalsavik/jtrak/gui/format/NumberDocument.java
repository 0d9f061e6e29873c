/*
 * Lets a text document take only digits, the locale's decimal and grouping separators, and
 * optionally a leading minus sign. The value itself is never parsed or range-checked.
 */
package de.dalsavik.jtrak.gui.format;

import de.dalsavik.jtrak.local.Resources;

import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument
{
   /**
    * Read once when the class loads, so the separators follow the locale that Resources returned
    * at that moment.
    */
   private static DecimalFormatSymbols  cvDFS  =
           new DecimalFormatSymbols(Resources.getLocale());
   private boolean ivAllowNegatives = false;

   public NumberDocument()
   {
   }
   public NumberDocument(boolean pvAllowNegatives)
   {
      ivAllowNegatives = pvAllowNegatives;
   }

   public void insertString(int offs, String str, AttributeSet a)
           throws BadLocationException
   {
      for (int i = 0; i < str.length(); i++)
      {
         char c   = str.charAt(i);
         // A minus passes only if negatives are allowed and it is the first character inserted at
         // offset 0; any other bad character drops the whole string.
         if ( !(ivAllowNegatives && c == cvDFS.getMinusSign() && offs == 0 && i == 0 ) &&
              c != cvDFS.getDecimalSeparator() &&
              c != cvDFS.getGroupingSeparator() &&
              ( (c < '0') || (c > '9')))
         {
            return;
         }
      }
      super.insertString(offs, str, a);
   }
}
