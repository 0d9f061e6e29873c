/*
 * Holds a package-private palette of AWT colors and public constants that assign these colors to
 * graph and interface roles. It also defines five plain Arial fonts, two resolution constants and
 * two file helpers. The role constants read the palette fields during static initialization, so
 * the palette has to stay declared above them. getExtension derives a lowercase extension from a
 * File's name, and copyFile copies one file's bytes to another.
 */
package de.dalsavik.jtrak.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Stellt globale Farben, Schriften und Hilfsmethoden fuer die Oberflaeche bereit
 * </p>
 * 
 */
public class GUIUtils
{
    // Basic colors
    static java.awt.Color colorOrange = new java.awt.Color(255, 100, 50);
    static java.awt.Color colorRed = new java.awt.Color(255, 50, 0);
    static java.awt.Color colorSuperRed = new java.awt.Color(255, 0, 0);
    static java.awt.Color colorOrchid = new java.awt.Color(141, 120, 149);
    static java.awt.Color colorSeaGreen = new java.awt.Color(55, 205, 128);
    static java.awt.Color colorSteelBlue = new java.awt.Color(56, 130, 180);

    static java.awt.Color colorArtificialBlue = new java.awt.Color(13, 31, 225);
    static java.awt.Color colorMidBlue = new java.awt.Color(21, 21, 112);
    static java.awt.Color colorLightOrange = new java.awt.Color(234, 152, 28);
    static java.awt.Color colorMilitaryGreen = new java.awt.Color(102, 102, 0);
    static java.awt.Color colorOldYellow = new java.awt.Color(185, 185, 0);
    static java.awt.Color colorLimeYellow = new java.awt.Color(218, 222, 71);
    static java.awt.Color colorCaribeancBlue = new java.awt.Color(100, 130, 255);
    static java.awt.Color colorCyan = new java.awt.Color(0, 255, 255);

    /**
     * The first two are near-white grays; the role constants use them for columns, ascent speed
     * and the general background.
     */
    static java.awt.Color colorPanelBackground = new java.awt.Color(238, 238, 238);
    static java.awt.Color colorLightBackground = new java.awt.Color(250, 250, 250);
    static java.awt.Color colorLightBlue = new java.awt.Color(200, 221, 242);


    // Defaultcolors for every graph
    public static final java.awt.Color depthColor = colorSteelBlue;
    /**
     * Each role copies the palette reference once at class initialization, so reassigning a
     * palette field later does not change the role. Several roles share one entry: columnColor and
     * ascentspeedColor both take colorPanelBackground.
     */
    public static final java.awt.Color pulsColor = colorRed;
    public static final java.awt.Color workloadColor = colorOrange;
    public static final java.awt.Color tempColor = colorSeaGreen;
    public static final java.awt.Color skinColor = colorLightOrange;
    public static final java.awt.Color walkColor = colorMilitaryGreen;
    public static final java.awt.Color waterColor = colorCaribeancBlue;
    public static final java.awt.Color tankColor = colorOrchid;
    public static final java.awt.Color rbtColor = colorOldYellow;
    public static final java.awt.Color cursorColor = colorCyan;
    public static final java.awt.Color columnColor = colorPanelBackground;
    public static final java.awt.Color selectedColor = colorLightBlue;
    public static final java.awt.Color backgroundColor = colorLightBackground;
    public static final java.awt.Color bookmarkColor = java.awt.Color.black;
    public static final java.awt.Color alarmColor = colorSuperRed;
    public static final java.awt.Color attentionColor = java.awt.Color.YELLOW;
    public static final java.awt.Color attentionTextColor = colorLimeYellow;
    public static final java.awt.Color ascentspeedColor = colorPanelBackground;

    // Fonts
    public static final java.awt.Font mainFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 12);
    /**
     * Point sizes run 9, 12, 15, 17 and 20; if Arial is not installed, AWT substitutes its default
     * logical font.
     */
    public static final java.awt.Font smallFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 9);
    public static final java.awt.Font largeFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 15);
    public static final java.awt.Font middleLargeFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 17);
    public static final java.awt.Font extraLargeFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 20);

    public static final int RES_WIDTH = 1046;
    public static final int RES_HEIGHT = 768;

    /**
     * common static methods
     */
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The checks reject a dot at index 0 and a trailing dot: "Track.GPX" gives "gpx" and
        // "archive.tar.gz" gives "gz", while ".profile", "notes." and "README" give null.
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    // copy Files
    public static void copyFile(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            // FileOutputStream truncates an existing dest, so its old content is replaced, not
            // appended to.
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // length bytes actually read, so the last partial buffer is not padded.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

}
