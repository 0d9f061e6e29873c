package de.dalsavik.jtrak.gui2;

import java.net.URL;

import javax.swing.ImageIcon;

public class ImgCollection {
	/**
	 * Internal file name representation of the image used for the dive remove function.
	 */
	public static final URL TRASH24_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TRASH24.png");

	/**
	 * Internal file name representation of the image used for the dive remove function.
	 */
	public static final URL TRASH16_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TRASH16.png");

	/**
	 * Internal file name representation of the image used for the dive download function.
	 */
	public static final URL IRDA_PICTURE_FILENAME = ImgCollection.class.getResource("/images/IRDA_2.png");

	/**
	 * Internal file name representation of the image used for the application options function.
	 */
	public static final URL SETTINGS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/SETTINGS.png");

	/**
	 * Internal file name representation of the image used for the location. The image represents a globe.
	 */
	public static final URL LOCATION_PICTURE_FILENAME = ImgCollection.class.getResource("/images/GLOBUS.png");

	/**
	 * Internal file name representation of the image used for internal timezone settings tab.
	 */
	public static final URL TIMEZONE_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TIMEZONE.png");

	/**
	 * Internal file name representation of the image used for internal smart settings tab.
	 */
	public static final URL SMARTSETTINGS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/SMART_SETTINGS.png");

	/**
	 * Internal file name representation of the image used for internal dive data tab.
	 */
	public static final URL DIVECOMPUTER_PICTURE_FILENAME = ImgCollection.class.getResource("/images/DiveComputer.png");

	/**
	 * Internal file name representation of the image used for internal tank data tab.
	 */
	public static final URL TANKDATA_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TankData.png");

	/**
	 * Internal file name representation of the image used for internal weather tab.
	 */
	public static final URL WEATHER_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Weather.png");

	/**
	 * Internal file name representation of the image used for internal equipment tab.
	 */
	public static final URL EQUIPMENT_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Equipment.png");

	/**
	 * Internal file name representation of the image used for internal dive site tab.
	 */
	public static final URL DIVESITE_PICTURE_FILENAME = ImgCollection.class.getResource("/images/DiveSite.png");

	/**
	 * Internal file name representation of the image used for internal buddy tab.
	 */
	public static final URL BUDDY_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Buddy.png");

	/**
	 * Internal file name representation of the image used for internal remarks tab.
	 */
	public static final URL REMARKS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Remarks.png");

	public static final URL STARS0 = ImgCollection.class.getResource("/images/0Sterne.png");
	public static final URL STARS1 = ImgCollection.class.getResource("/images/1Sterne.png");
	public static final URL STARS2 = ImgCollection.class.getResource("/images/2Sterne.png");
	public static final URL STARS3 = ImgCollection.class.getResource("/images/3Sterne.png");
	public static final URL STARS4 = ImgCollection.class.getResource("/images/4Sterne.png");
	public static final URL STARS5 = ImgCollection.class.getResource("/images/5Sterne.png");
	public static final ImageIcon[] voting = { new ImageIcon(STARS0), new ImageIcon(STARS1), new ImageIcon(STARS2),
			new ImageIcon(STARS3), new ImageIcon(STARS4), new ImageIcon(STARS5) };
}
