/*
 * Limits a text document to characters that can form a time of day such as 10:30 PM: digits,
 * colon, period, space and the letters A, M and P.
 */
package de.dalsavik.jtrak.gui.format;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeDocument extends PlainDocument
{
   public TimeDocument()
   {}

   public void insertString(int offs, String str, AttributeSet a)
           throws BadLocationException
   {
      String lv_str  = this.getText(0,this.getLength());

      for (int i = 0; i < str.length(); i++)
      {
         char c   = str.charAt(i);
         if ( (c != ':') &&
              (c != '.') &&
              (c != 'P') &&
              (c != 'M') &&
              (c != 'A') &&
              (c != ' ') &&
              ( (c < '0') || (c > '9'))
                 )
            return;
         // Colon, period, A, M and P are refused if the text before this insertion already
         // contains one; earlier characters of the same str are not counted.
         if( (c == ':' ||
              c == '.' ||
              c == 'A' ||
              c == 'M' ||
              c == 'P') && lv_str.indexOf( c ) != -1 ) return;
      }
      super.insertString(offs, str, a);
   }
}
