/*
 * Base for display components that draw data held by a shared logbook manager; each subclass
 * implements redraw. The two fonts are static, so every display uses the same instances. The first
 * constructor call that finds a font still null loads it, and later instances reuse it.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.model.LogbuchManager;

import java.awt.Cursor;
import java.awt.Font;
import java.io.InputStream;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public abstract class SmartDisplay extends JComponent
{
	static Logger					logger		= Logger.getLogger(SmartDisplay.class);

	protected static Font			digitFont;

	protected static Font			arialFont;

	/**
	 * The manager is passed in by the subclass constructor and kept here for the subclass to read
	 * when it draws.
	 */
	protected LogbuchManager	iv_manager;

	public SmartDisplay(LogbuchManager manager)
	{
		this.iv_manager = manager;
		setCursor(new Cursor(Cursor.HAND_CURSOR));

		// If loading fails, the error is logged and the field stays null, so the next constructed
		// display tries again.
		if (digitFont == null)
		{
			// The try-with-resources closes the resource stream even when createFont throws.
			try (InputStream fontStream = SmartDisplay.class.getResourceAsStream("/fonts/Transist.ttf"))
			{
				digitFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			catch (Exception e)
			{
				logger.error(e);
			}
		}

		if (arialFont == null)
		{
			try
			{
				arialFont = new Font("Arial Bold", Font.PLAIN, 18);
			}
			catch (Exception e)
			{
				logger.error(e);
			}
		}

	}

	public abstract void redraw();
}
