/*
 * Base for clickable display components. Each instance shows a hand cursor, and the first one
 * built loads two fonts into static fields shared by all subclasses, which paint through redraw.
 */
package de.dalsavik.jtrak.gui2;

import java.awt.Cursor;
import java.awt.Font;
import java.io.InputStream;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public abstract class SmartDisplay extends JComponent {
	
	static Logger	logger = Logger.getLogger(SmartDisplay.class);
	
	protected static Font arialFont;
	protected static Font digitFont;

	public SmartDisplay() {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		// A failed load is logged and leaves the field null, so the next construction tries again.
		if (digitFont == null) {
			try (InputStream fontStream = SmartDisplay.class.getResourceAsStream("/fonts/Transist.ttf")) {
				digitFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		if (arialFont == null) {
			try	{
				arialFont = new Font("Arial Bold", Font.PLAIN, 18);
			} catch(Exception e) {
				logger.error(e);
			}
		}
	}
	
	public abstract void redraw();
		
}
