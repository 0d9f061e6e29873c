package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.gui2.SmartDisplay;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Display for apnea dive values: labels with units and text fields. Every method body in this
 * class is empty.
 */
public class ApneaDisplay extends SmartDisplay {

    /**
     * Label for data
     */
    private JLabel iv_txt_depthLimit;

    /**
     * Label for data
     */
    private JLabel iv_txt_longestImmersion;

    /**
     * Label for data
     */
    private JLabel iv_txt_maxAscendSpeed;

    /**
     * Label for data
     */
    private JLabel iv_txt_surface_interval;

    /**
     * Label for data
     */
    private JLabel iv_txt_numberOfImmersions;

    /**
     * Label for data
     */
    private JLabel iv_txt_waterDensity;

    /**
     * Label for data
     */
    private JLabel iv_txt_depthLimitUnit;

    /**
     * Label for data
     */
    private JLabel iv_txt_longestImmersionUnit;

    /**
     * Label for data
     */
    private JLabel iv_txt_maxAscendSpeedUnit;

    /**
     * Label for data
     */
    private JLabel iv_txt_surface_intervalUnit;

    /**
     * Label for data
     */
    private JLabel iv_txt_waterDensityUnit;

    /**
     * Label for data
     */
    private JLabel iv_txt_settings;

    /**
     * Text field for data
     */
    private JTextField iv_tf_depthLimit;

    /**
     * Text field for data
     */
    private JTextField iv_tf_longestImmersion;

    /**
     * Text field for data
     */
    private JTextField iv_tf_maxAscendSpeed;

    /**
     * Text field for data
     */
    private JTextField iv_tf_surface_interval;

    /**
     * Text field for data
     */
    private JTextField iv_tf_numberOfImmersions;

    /**
     * Text field for data
     */
    private JTextField iv_tf_waterDensity;

    /**
     * the dive
     */
    private ApneaInterface iv_dive;

    static Logger logger = Logger.getLogger(ApneaDisplay.class);

    /**
     * smal font for text
     */
    protected static Font arialSmallFont = null;

    /**
     * Creates a new ApneaDisplay
     */
    public ApneaDisplay() {
        // The font is shared by all instances and is built only while it is still null. A failure
        // is logged and leaves it null, so the next constructor tries again.
        logger.debug("start");
        if (arialSmallFont == null) {
            try {
                arialSmallFont = new Font("Arial", Font.PLAIN, 10);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        // Components are created before listeners are added, so the listeners have components to
        // attach to. Both calls can be overridden, and an override runs before the subclass's own
        // field initializers.
        initComponents();
        addListeners();
    }

    /**
     * Creates the components.
     */
    public void initComponents() {
    }

    /**
     * Adds all listeners to components.
     */
    public void addListeners() {
    }

    /**
     * Set the data to the texfields
     */
    public void setData() {
    }

    /**
     * @see de.dalsavik.jtrak.gui2.SmartDisplay#redraw()
     */
    public void redraw() {
    }

}
