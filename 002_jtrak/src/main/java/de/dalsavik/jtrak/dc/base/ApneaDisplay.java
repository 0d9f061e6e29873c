/*
 * Shows the apnea figures of the current dive as a read-only form. The constructor builds the
 * shared small font, then initComponents creates the captions, text fields and unit labels and
 * places them on a GridBagLayout grid. Later, redraw fills the fields from the current profile's
 * dive, which it reads through ApneaInterface. Values are converted and formatted with UnitUtils,
 * and the unit suffixes follow the application's JTrakSettings, so redraw sets them again each
 * time.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.gui.SmartDisplay;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Each row has a caption in column 0, a non-editable text field in column 1 and, for measured
 * values, a unit label in column 2.
 */
public class ApneaDisplay extends SmartDisplay
{
	
	// Apnea Labels
	private JLabel iv_txt_depthLimit;
	private JLabel iv_txt_longestImmersion;
	private JLabel iv_txt_maxAscendSpeed;
	private JLabel iv_txt_surface_interval;
	private JLabel iv_txt_numberOfImmersions;
	private JLabel iv_txt_waterDensity;

	private JLabel iv_txt_depthLimitUnit;
	private JLabel iv_txt_longestImmersionUnit;
	private JLabel iv_txt_maxAscendSpeedUnit;
	private JLabel iv_txt_surface_intervalUnit;
	private JLabel iv_txt_waterDensityUnit;
	
	private JLabel iv_txt_settings;
	
	// Apnea TextFields

	private JTextField iv_tf_depthLimit;
	private JTextField iv_tf_longestImmersion;
	private JTextField iv_tf_maxAscendSpeed;
	private JTextField iv_tf_surface_interval;
	private JTextField iv_tf_numberOfImmersions;
	private JTextField iv_tf_waterDensity;

	
	/**
	 * Set and read only inside redraw, where it is replaced by the profile's current dive on each
	 * call.
	 */
	private ApneaInterface iv_dive;

	static Logger logger = Logger.getLogger(ApneaDisplay.class);
	
	/**
	 * Shared by all instances; the first constructor call builds it and later calls reuse it, so
	 * it stays null until then.
	 */
	protected static Font arialSmallFont = null;

	/**
	 * constructor
	 */
	public ApneaDisplay(LogbuchManager pv_manager)
	{
		super(pv_manager);

		logger.debug("start");

		// The font must exist before initComponents runs, because every label and field gets it
		// there. If the Font constructor throws, the error is only logged and setFont receives
		// null, which in Swing makes a component inherit its parent's font.
		if (arialSmallFont == null)
		{
			try
			{
				arialSmallFont = new Font("Arial", Font.PLAIN , 10 );
			} catch (Exception e)
			{
				logger.error(e);
			}
		}

		// initComponents must finish before any redraw, because redraw writes into the fields it
		// creates.
		initComponents();
		addListeners();

	} /* constructor */

	public void initComponents()
	{
		this.setLayout( new GridBagLayout());
		// Unit settings are read here only to give the unit labels their first text; redraw sets
		// them again.
		JTrakSettings lv_ps = LogbuchManager.getCurrent().getJTrakSettings();

		iv_txt_depthLimit= new JLabel(Resources.getString("mf.txt.depth_limit")+":");
		iv_txt_longestImmersion= new JLabel(Resources.getString("mf.txt.longest_immersion")+":");
		iv_txt_maxAscendSpeed= new JLabel(Resources.getString("mf.txt.max_ascend_speed")+":");
		iv_txt_surface_interval = new JLabel( Resources.getString("mf.txt.surv_interval")+":");
		iv_txt_numberOfImmersions = new JLabel( Resources.getString("mf.txt.number_of_immersions")+":");
		iv_txt_waterDensity = new JLabel( Resources.getString("mf.txt.water_density")+":");
		iv_txt_settings = new JLabel(  Resources.getString("mf.txt.apnea_settings"));

		
		iv_txt_depthLimit.setFont(arialSmallFont);
		iv_txt_longestImmersion.setFont(arialSmallFont);
		iv_txt_maxAscendSpeed.setFont(arialSmallFont);
		iv_txt_surface_interval.setFont(arialSmallFont);
		iv_txt_numberOfImmersions.setFont(arialSmallFont);
		iv_txt_waterDensity.setFont(arialSmallFont);
		iv_txt_settings.setFont(arialSmallFont);
		

		// The length unit gives the depth suffix and, with "/s" appended, the ascent-speed suffix;
		// both time rows use a fixed "s".
		iv_txt_depthLimitUnit= new JLabel( UnitUtils.getLengthPrefix(lv_ps.getUnitLength()) );
		iv_txt_longestImmersionUnit= new JLabel( "s" );
		iv_txt_maxAscendSpeedUnit= new JLabel(UnitUtils.getLengthPrefix(lv_ps.getUnitLength()) + "/s" );
		iv_txt_surface_intervalUnit  = new JLabel( "s" );
		iv_txt_waterDensityUnit  = new JLabel( UnitUtils.getWeightPrefix(lv_ps.getUnitWeight()) );

		iv_txt_depthLimitUnit.setFont(arialSmallFont);
		iv_txt_longestImmersionUnit.setFont(arialSmallFont);
		iv_txt_maxAscendSpeedUnit.setFont(arialSmallFont);
		iv_txt_surface_intervalUnit.setFont(arialSmallFont);
		iv_txt_waterDensityUnit.setFont(arialSmallFont);

		iv_tf_depthLimit = new JTextField();
		iv_tf_longestImmersion = new JTextField();
		iv_tf_maxAscendSpeed = new JTextField();
		iv_tf_surface_interval = new JTextField();
		iv_tf_numberOfImmersions = new JTextField();
		iv_tf_waterDensity = new JTextField();


		iv_tf_depthLimit.setFont(arialSmallFont);
		iv_tf_longestImmersion.setFont(arialSmallFont);
		iv_tf_maxAscendSpeed.setFont(arialSmallFont);
		iv_tf_surface_interval.setFont(arialSmallFont);
		iv_tf_numberOfImmersions.setFont(arialSmallFont);
		iv_tf_waterDensity.setFont(arialSmallFont);


		// The fields only display values; their text is written by redraw.
		iv_tf_depthLimit.setEditable(false);
		iv_tf_longestImmersion.setEditable(false);
		iv_tf_maxAscendSpeed.setEditable(false);
		iv_tf_surface_interval.setEditable(false);
		iv_tf_numberOfImmersions.setEditable(false);
		iv_tf_waterDensity.setEditable(false);

		
		// insets0 puts 3 pixels left of each text field, and insets1 puts 8 pixels above each
		// caption and unit label.
		Insets insets0 = new Insets(0,3,0,0);
		Insets insets1 = new Insets(8,0,0,0);

		Dimension dim10x= new Dimension(40,1);
		
		
		GridBagConstraints gbc;
		
		// layout all datas

		// Zeile 1
		gbc = new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		// Grid rows start at 1, and every row uses NORTHWEST anchoring with no fill or weight, so
		// components keep their preferred size.
		add( iv_txt_longestImmersion,gbc );
		gbc = new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_longestImmersion,gbc );
		gbc = new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_longestImmersionUnit,gbc );
		
//		Zeile 2
		gbc = new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		// The immersion count has no unit, so row 2 has no column-2 label.
		add( iv_txt_numberOfImmersions,gbc );
		gbc = new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_numberOfImmersions,gbc );
		
//		Zeile 3
		gbc = new GridBagConstraints(0,3,2,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		// The separator and the header below it span columns 0 and 1, dividing the two figures
		// above from the settings rows 5 to 8.
		JSeparator js = new JSeparator();
		add( js,gbc );

//		Zeile 4
		gbc = new GridBagConstraints(0,4,2,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,1,0);
		// An ipadx of 1 adds one pixel to the header's width.
		add( iv_txt_settings,gbc );

		
//		Zeile 5
		gbc = new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_depthLimit,gbc );
		gbc = new GridBagConstraints(1,5,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_depthLimit,gbc );
		gbc = new GridBagConstraints(2,5,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_depthLimitUnit,gbc );
		
//		 Zeile 6
		gbc = new GridBagConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_maxAscendSpeed,gbc );
		gbc = new GridBagConstraints(1,6,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_maxAscendSpeed,gbc );
		gbc = new GridBagConstraints(2,6,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_maxAscendSpeedUnit,gbc );
		
//		 Zeile 7
		gbc = new GridBagConstraints(0,7,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_surface_interval,gbc );
		gbc = new GridBagConstraints(1,7,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_surface_interval,gbc );	
		gbc = new GridBagConstraints(2,7,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_surface_intervalUnit,gbc );
		
//		Zeile 8
		gbc = new GridBagConstraints(0,8,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_waterDensity,gbc );
		gbc = new GridBagConstraints(1,8,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets0,0,0);
		add( iv_tf_waterDensity,gbc );	
		gbc = new GridBagConstraints(2,8,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,insets1,0,0);
		add( iv_txt_waterDensityUnit,gbc );
		
		
	} // initComponents

	
	public void addListeners()
	{
		
		
	}

	
	public void setData()
	{
		
		JTrakSettings lv_ps = LogbuchManager.getCurrent().getJTrakSettings();
		
	}
	
	@Override
	public void redraw()
	{
		// Settings are read before the checks, so the same unit choice drives both the value
		// conversion and the unit labels below.
		JTrakSettings lv_ps = LogbuchManager.getCurrent().getJTrakSettings();

		// Without a manager or a current profile nothing is changed, and the fields keep their
		// previous text.
		if (iv_manager != null && iv_manager.getCurrentProfile() != null)
		{
			// The current dive must implement ApneaInterface; otherwise this cast throws
			// ClassCastException.
			iv_dive = (ApneaInterface) iv_manager.getCurrentProfile().getCurrentDive();
			
			// Depth and ascent speed are converted to the chosen length unit and then passed to
			// formatDouble with 0 as its second argument.
			iv_tf_depthLimit.setText(UnitUtils.formatDouble(UnitUtils.formatLength(lv_ps.getUnitLength(), iv_dive.getDepthLimit()),0));
			iv_tf_longestImmersion.setText(UnitUtils.formatMinutes(iv_dive.getLongestImmersion()));
			iv_tf_maxAscendSpeed.setText(UnitUtils.formatDouble(UnitUtils.formatLength(lv_ps.getUnitLength(), iv_dive.getMaxAscentSpeed()),0));
			// Surface interval and immersion count are shown as raw integers through string
			// concatenation; for example, 42 becomes "42".
			iv_tf_surface_interval.setText(""+iv_dive.getSurfaceInterval());
			iv_tf_numberOfImmersions.setText(""+iv_dive.getNumberOfImmersions());
			iv_tf_waterDensity.setText(UnitUtils.formatDouble(UnitUtils.formatLength(lv_ps.getUnitWeight(), iv_dive.getWaterDensity()),0));
			
			// The unit labels are rewritten so that a changed unit setting appears on the next
			// redraw together with the converted values.
			iv_txt_depthLimitUnit.setText( UnitUtils.getLengthPrefix(lv_ps.getUnitLength()) );
			iv_txt_maxAscendSpeedUnit.setText( UnitUtils.getLengthPrefix(lv_ps.getUnitLength()) + "/s" );
			iv_txt_waterDensityUnit.setText( UnitUtils.getWeightPrefix(lv_ps.getUnitWeight()) );
		}
	}
		
} /* ApneaDisplay  */
