/*
 * Holds the classpath locations of the program's icons and pictures as static URL constants, each
 * resolved once, during class initialization, through Class.getResource. Other classes read these
 * fields directly; GoogleMapPanel, for example, paints FIJI until a map image is fetched. Besides
 * the plain URLs, the voting array wraps the six star images in ImageIcon objects, so a rating can
 * pick its icon by index.
 */
package de.dalsavik.jtrak.gui2;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * All members are static constants, so nothing here changes after the class has been initialized
 * and no instance is needed to read them.
 */
public class ImgCollection {

  /**
   * The leading slash makes getResource look the path up from the classpath root, not relative to
   * this package. A file that is not on the classpath gives null here instead of an exception, so
   * the failure only shows where the URL is used.
   */
  public static final URL TRASH24_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TRASH24.png");
  public static final URL TRASH16_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TRASH16.png");

  /**
   * Icons for the dive computer transfer and settings actions. Loading and saving use separate
   * files, so each button can show its own image.
   */
  public static final URL IRDA_PICTURE_FILENAME = ImgCollection.class.getResource("/images/IRDA_2.png"); //$NON-NLS-1$
  public static final URL IRDA_LOAD_PICTURE = ImgCollection.class.getResource("/images/SMART_LOAD.png"); //$NON-NLS-1$
  public static final URL IRDA_SAVE_PICTURE = ImgCollection.class.getResource("/images/SMART_SAVE.png"); //$NON-NLS-1$
  public static final URL SETTINGS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/SETTINGS.png"); //$NON-NLS-1$
  public static final URL LOCATION_PICTURE_FILENAME = ImgCollection.class.getResource("/images/GLOBUS.png"); //$NON-NLS-1$
  public static final URL TIMEZONE_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TIMEZONE.png"); //$NON-NLS-1$
  public static final URL SMARTSETTINGS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/SMART_SETTINGS.png"); //$NON-NLS-1$
  public static final URL SAVE_SETTINGS = ImgCollection.class.getResource("/images/SETTINGS_SAVE.png"); //$NON-NLS-1$
  public static final URL LOAD_SETTINGS = ImgCollection.class.getResource("/images/SETTINGS_LOAD.png"); //$NON-NLS-1$
  public static final URL SETTINGS_PICTURE_DATA = ImgCollection.class.getResource("/images/DIVE_SETTINGS.png"); //$NON-NLS-1$
  public static final URL TRANSFER_PICTURE_DATA = ImgCollection.class.getResource("/images/DATA_TRANSFER.png"); //$NON-NLS-1$
  public static final URL TRANSFER_PICTURE_DATA_HID = ImgCollection.class.getResource("/images/DATA_TRANSFER_HID.png"); //$NON-NLS-1$
	/**
	 * SHOW_STATISTICS resolves to STATISTICS.png, while the field named STATISTICS below resolves
	 * to Logbook.png, so choose by constant and not by file name.
	 */
	public static final URL SHOW_STATISTICS = ImgCollection.class.getResource("/images/STATISTICS.png"); //$NON-NLS-1$

  // depth profile icons
  public static final URL DIVECOMPUTER_PICTURE_FILENAME = ImgCollection.class.getResource("/images/DiveComputer.png"); //$NON-NLS-1$
  /**
   * Icons of the detail sections shown next to a depth profile, one file per section.
   */
  public static final URL TANKDATA_PICTURE_FILENAME = ImgCollection.class.getResource("/images/TankData.png"); //$NON-NLS-1$
  public static final URL WEATHER_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Weather.png"); //$NON-NLS-1$
  public static final URL EQUIPMENT_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Equipment.png"); //$NON-NLS-1$
  public static final URL DIVESITE_PICTURE_FILENAME = ImgCollection.class.getResource("/images/DiveSite.png"); //$NON-NLS-1$
  public static final URL BUDDY_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Buddy.png"); //$NON-NLS-1$
  public static final URL REMARKS_PICTURE_FILENAME = ImgCollection.class.getResource("/images/Remarks.png"); //$NON-NLS-1$
  // top menu icons
  public static final URL NO_PIC = ImgCollection.class.getResource("/images/nopic.png"); //$NON-NLS-1$
  /**
   * STATISTICS resolves to Logbook.png, not to STATISTICS.png.
   */
  public static final URL STATISTICS = ImgCollection.class.getResource("/images/Logbook.png"); //$NON-NLS-1$
  public static final URL ANALYSIS = ImgCollection.class.getResource("/images/Analysis.png"); //$NON-NLS-1$
  public static final URL WAVES = ImgCollection.class.getResource("/images/Waves.png"); //$NON-NLS-1$
  public static final URL APNEA = ImgCollection.class.getResource("/images/Apnea.png"); //$NON-NLS-1$
  public static final URL SWIM = ImgCollection.class.getResource("/images/swim.png"); //$NON-NLS-1$
  public static final URL WALK = ImgCollection.class.getResource("/images/walk.png"); //$NON-NLS-1$
  // Voting stars
  public static final URL STARS0 = ImgCollection.class.getResource("/images/0Sterne.png");
  /**
   * STARS0 to STARS5 form an ordered series, and voting below relies on that order.
   */
  public static final URL STARS1 = ImgCollection.class.getResource("/images/1Sterne.png");
  public static final URL STARS2 = ImgCollection.class.getResource("/images/2Sterne.png");
  public static final URL STARS3 = ImgCollection.class.getResource("/images/3Sterne.png");
  public static final URL STARS4 = ImgCollection.class.getResource("/images/4Sterne.png");
  public static final URL STARS5 = ImgCollection.class.getResource("/images/5Sterne.png");

  // Background pictures
  public static final URL FIJI = ImgCollection.class.getResource("/images/Fiji.jpg");
  /**
   * TOM names buddy.png, while BUDDY_PICTURE_FILENAME names Buddy.png. Lookups inside a jar are
   * case sensitive, so these are two distinct resources.
   */
  public static final URL TOM = ImgCollection.class.getResource("/images/buddy.png");
  public static final URL LOGO = ImgCollection.class.getResource("/images/Logo.png");

  // Location
  public static final URL LOCATION_DELETE_16 = ImgCollection.class.getResource("/images/TRASH_SIMPLE_16.png"); //$NON-NLS-1$
  /**
   * LOCATION_DELETE_16 uses a PNG from the trash set, while the other location icons are GIF
   * files.
   */
  public static final URL LOCATION_DELETE_24 = ImgCollection.class.getResource("/images/LOC_DELETE_24.gif");
  public static final URL LOCATION_NEW_16 = ImgCollection.class.getResource("/images/LOC_NEW_16.gif");
  public static final URL LOCATION_NEW_24 = ImgCollection.class.getResource("/images/LOC_NEW_24.gif");

  public static final URL SCORE = ImgCollection.class.getResource("/images/diveScore.png");
  public static final URL SCORESHADOW = ImgCollection.class.getResource("/images/diveScoreShadow.png");
  public static final URL EFFORT = ImgCollection.class.getResource("/images/effort.png");
  public static final URL SAFETY = ImgCollection.class.getResource("/images/safety.png");
  public static final URL STYLE = ImgCollection.class.getResource("/images/style.png");
  public static final URL EXPERIENCE = ImgCollection.class.getResource("/images/Experience.png");
  public static final URL SCORELOGBOOK = ImgCollection.class.getResource("/images/logbookScore.png");
  /**
   * Static fields are initialized in textual order, so STARS0 to STARS5 are already resolved when
   * this array is built. Index n holds the n-star picture; voting[3], for example, shows
   * 3Sterne.png, and the valid indexes are 0 to 5.
   */
  public static final ImageIcon[] voting = { new ImageIcon(STARS0),
																														new ImageIcon(STARS1),
																														new ImageIcon(STARS2),
																														new ImageIcon(STARS3),
																														new ImageIcon(STARS4),
																														new ImageIcon(STARS5)};

  /**
   * LOCATION resolves to LOCATION.png and is distinct from LOCATION_PICTURE_FILENAME, which
   * resolves to GLOBUS.png.
   */
  public static final URL PROFILE = ImgCollection.class.getResource("/images/PROFILE.png");
  public static final URL DETAILS = ImgCollection.class.getResource("/images/DETAILS.png");
  public static final URL LOCATION = ImgCollection.class.getResource("/images/LOCATION.png");

  // QR code of the mobile app, shown by LogbookManager.showQrInfo
  public static final URL APP_QR_CODE = ImgCollection.class.getResource("/images/APP_QR_CODE.png");

} //eof.class
