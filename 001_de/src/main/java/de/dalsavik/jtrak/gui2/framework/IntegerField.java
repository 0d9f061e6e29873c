/*
 * A JTextField whose document refuses any insert that holds a character outside 0-9, so typing or
 * pasting can only add digits.
 */
package de.dalsavik.jtrak.gui2.framework;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes digits only.
 */
public class IntegerField extends JTextField {

	private static final long serialVersionUID = 3318235372419842867L;

	public IntegerField(int columns) {
		super(columns);
	}

	@Override
	protected Document createDefaultModel() {
		return new IntegerDocument();
	}

	/**
	 * An insert with any character other than 0-9 is dropped whole.
	 */
	static class IntegerDocument extends PlainDocument {

		private static final long serialVersionUID = -3212440627346375532L;

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// One bad character rejects the whole insert, so pasting "12a" adds nothing; a
				// minus sign is rejected too, so only non-negative values can be typed.
				if (c < '0' || c > '9') {
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
