/*
 * Builds a scrollable Swing panel that rates one dive in four areas: safety, fitness, style and
 * logbook experience. The first three are shown as rows of five star icons and experience as a
 * percentage over a picture. fillContent reads values from the dive through DiveDictionary and
 * feeds them to the calc methods, whose integer results go to setScore. Body data (age, sex,
 * weight, height) come from the Options held in currentOptions. The constructor calls init before
 * setOptions, so every sub-panel exists before units are switched.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.MeterToFeet;
import de.dalsavik.jtrak.util.Transformator;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class PerformancePanel extends JPanel 
{

	private static final long serialVersionUID = -954325404494132448L;
	/**
	 * Size in pixels of each score icon; a score row is MAX_SCORE icons wide, so 5 * 34 = 170
	 * pixels.
	 */
	private static final int SCORE_HEIGHT	= 84;
	private static final int SCORE_WIDTH	= 34;
	private static final int MAX_SCORE		= 5;
	/**
	 * Score passed when a row is to be cleared; setScore draws any value up to 1 the same way, as
	 * one filled icon and four shadows.
	 */
	private static final int CLRSCORE		= 0;
	private static Logger logger 			= Logger.getLogger(PerformancePanel.class);
	
	private ValuePanel valueAvgHR 			= new ValuePanel(new Transformator[] {}, new String[] { Resources.getString("units.heart")}, new Dimension(45, 22), false, 0);
	private ValuePanel valueMaxHR 			= new ValuePanel(new Transformator[] {}, new String[] { Resources.getString("units.heart")}, new Dimension(45, 22), false, 0);

	private ValuePanel valueCalorie = new ValuePanel(new Transformator[] {}, new String[] { "Calories" }, new Dimension(45, 22), false, 0);
	private ValuePanel valueBMI 		= new ValuePanel(new Transformator[] {}, new String[] { "" }, new Dimension(45, 22), false, 0);
	private ValuePanel valueMaxDepth = new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(45, 22), false, 0);
	private ValuePanel valueCumuDescent = new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(45, 22), false, 0);
	private int logbookScore;

	JTextField textFieldWarning = new JTextField();
	private JLabel labelWarning1 = new JLabel();
	private JLabel labelWarning2 = new JLabel();
	private JLabel labelWarning3 = new JLabel();
	private JLabel labelWarning4 = new JLabel();
	private JLabel labelWarning5 = new JLabel();
	private JLabel labelWarning6 = new JLabel();
	private JLabel labelWarning7 = new JLabel();
	
	EditPanel scoreSafetyPanel 		= new EditPanel(1);
	EditPanel scoreFitnessPanel 	= new EditPanel(1);
	EditPanel scoreStylePanel 		= new EditPanel(1);
	EditPanel scoreDivePanel 			= new EditPanel(1);
	EditPanel scoreLogbookPanel 	= new EditPanel(1);
	
	private JPanel panelSafetyScore 	= new JPanel();
	private JPanel panelFitnessScore 	= new JPanel();
	private JPanel panelStyleScore 		= new JPanel();
	private JPanel panelLogbookScore 	= new JPanel();

	private LogbookManager mFacade = LogbookManager.getInstance();

	/**
	 * Taken from the manager once at construction; setOptions may later replace it or fill
	 * defaults into it.
	 */
	private Options currentOptions = mFacade.getCurrentOptions();
	
	public PerformancePanel() 
	{
		init();
		setOptions( currentOptions );
	}
	
	/**
	 * Lays out three stacked titled boxes (style, fitness, safety) in the left column and their
	 * score rows in a second column, spaced by empty panels. The experience picture goes in a
	 * fourth column, behind an empty 80-pixel spacer.
	 */
	private void init() 
	{
		setLayout(new BorderLayout());
		JPanel performancePanel = new JPanel();

		JScrollPane scrollPerformance = new JScrollPane(performancePanel);

		EditPanel globalPanel 	= new EditPanel(4);
		EditPanel itemColumn 		= new EditPanel(1);
		EditPanel itemColumn2 	= new EditPanel(1);
		EditPanel scoreColumn 	= new EditPanel(1);

		performancePanel.add(globalPanel);

		TitledEditPanel safetyPanel = new TitledEditPanel(1, "Safety", new ImageIcon(ImgCollection.SAFETY));
			safetyPanel.setLabelSize(new Dimension(120, 22));
			// Seven fixed warning slots; calcSafety fills them in the order it tests the warning
			// bits.
			safetyPanel.addProperty("", labelWarning1, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning2, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning3, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning4, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning5, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning6, new Dimension(210, 22));
			safetyPanel.addProperty("", labelWarning7, new Dimension(210, 22));
			
		TitledEditPanel experienceTitel = new TitledEditPanel(1, "EXPERIENCE", new ImageIcon(ImgCollection.EXPERIENCE));
			experienceTitel.setLabelSize(new Dimension(120, 22));
			
		TitledEditPanel fitnessPanel = new TitledEditPanel(1, "Fitness", new ImageIcon(ImgCollection.EFFORT));
			fitnessPanel.setLabelSize(new Dimension(120, 22));
			fitnessPanel.addProperty("Avg heard rate:", this.valueAvgHR, new Dimension(220, 22));
			fitnessPanel.addProperty("Effort:", this.valueCalorie, new Dimension(220, 22));
			fitnessPanel.addProperty("BMI:", this.valueBMI, new Dimension(220, 22));
		
		TitledEditPanel stylePanel = new TitledEditPanel(1, "Style", new ImageIcon(ImgCollection.STYLE));
			stylePanel.setLabelSize(new Dimension(120, 22));
			stylePanel.addProperty(Resources.getString("mf.txt.max_depth") + ":", this.valueMaxDepth, new Dimension(120, 22));
			stylePanel.addProperty("Cumulative:", this.valueCumuDescent, new Dimension(120, 22));

			itemColumn.addProperty("", stylePanel, new Dimension(250, 140));
			itemColumn.addProperty("", fitnessPanel, new Dimension(250, 140));
			itemColumn.addProperty("", safetyPanel, new Dimension(250, 240));
		
			scoreColumn.addProperty("", new JPanel(), new Dimension(200, 40));
			scoreColumn.addProperty("", scoreStylePanel, new Dimension(200, 90));
			scoreColumn.addProperty("", new JPanel(), new Dimension(200, 45));
			scoreColumn.addProperty("", scoreFitnessPanel, new Dimension(200, 90));
			scoreColumn.addProperty("", new JPanel(), new Dimension(200, 40));
			scoreColumn.addProperty("", scoreSafetyPanel, new Dimension(200, 90));
			
			itemColumn2.addProperty("", experienceTitel, new Dimension(300, 70));
			itemColumn2.addProperty("", scoreLogbookPanel, new Dimension(300, 340));

		globalPanel.addProperty("", itemColumn, new Dimension(250, 447));
		globalPanel.addProperty("", scoreColumn, new Dimension(210, 447));
		globalPanel.addProperty("", new EditPanel(1), new Dimension(80, 447));
		globalPanel.addProperty("", itemColumn2, new Dimension(280, 447));

		
//		Score for safety
		scoreSafetyPanel.addProperty("", this.panelSafetyScore, new Dimension(MAX_SCORE*SCORE_WIDTH, SCORE_HEIGHT));
		// X_AXIS layout lines up the icons that setScore adds left to right.
		panelSafetyScore.setLayout(new BoxLayout(panelSafetyScore, BoxLayout.X_AXIS));
		
//		Score for fitness
		scoreFitnessPanel.addProperty("", this.panelFitnessScore, new Dimension(MAX_SCORE*SCORE_WIDTH, SCORE_HEIGHT));
		panelFitnessScore.setLayout(new BoxLayout(panelFitnessScore, BoxLayout.X_AXIS));
		
//		Score for style
		scoreStylePanel.addProperty("", this.panelStyleScore, new Dimension(MAX_SCORE*SCORE_WIDTH, SCORE_HEIGHT));
		panelStyleScore.setLayout(new BoxLayout(panelStyleScore, BoxLayout.X_AXIS));
		
//		Score for logbook/experience
		scoreLogbookPanel.addProperty("", this.panelLogbookScore, new Dimension((300), 350));
		// BorderLayout lets the single experience label added by setExperienceScore take the whole
		// area.
		panelLogbookScore.setLayout(new BorderLayout());
		
		add(scrollPerformance);
	}

	
	/**
	 * Each dictionary lookup sits in its own try, so a missing property leaves only its field
	 * unchanged and later sections still run. The duration stays 0 if its lookup fails, which
	 * makes the calorie estimate 0.
	 */
	public void fillContent(Dive dive, int diveCount) 
	{
		if (dive instanceof DiveDC) {
			// Fields are only ever made read-only here, never editable again, so one DiveDC dive
			// leaves them locked for later dives.
			setEditable(false);
		}
		int lv_duration = 0;
		try {
			this.valueAvgHR.setText(DiveDictionary.getPropertyFromDive(25, dive).toString());
		} catch (DictionaryException de) {
		}
		try {
			lv_duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
		} catch (DictionaryException de) {
		}
		try {
			this.valueMaxHR.setText(DiveDictionary.getPropertyFromDive(26, dive).toString());
		} catch (DictionaryException de) {
		}

//		SAFETY -----------------------------------------------------------------
		try {
			// The result is divided by 100 for display, so the field shows the value in hundredths
			// scaled to whole units.
			this.valueMaxDepth.setValue(DiveDictionary.getDepth_SaltDensityAdjusted(dive, 2) / 100.0);
		} catch (DictionaryException de) {
		}
		
		try {
			int lv_warnings = DiveDictionary.getPropertyFromDive(23, dive).intValue();
			logger.debug("lv_warnings " + lv_warnings);
			setScore(calcSafety(lv_warnings),panelSafetyScore);
		} catch (DictionaryException de) {
		}

		
// FITNESS ---------------------------------------------------------------
		double lv_weight = UnitUtils.formatWeight((byte) 0, currentOptions.getBodyWeight()) * 1000f;
		double lv_height =  currentOptions.getBodyHeight();
// BMI Berechnung
		this.valueBMI.setValue( (lv_weight/Math.pow(lv_height, 2d)*10000) );
		logger.debug("valueBMI :" +valueBMI.getValue());

		try {
			double lv_age = (double)currentOptions.getAge();
			double lv_AvgHR 	= DiveDictionary.getPropertyFromDive(25, dive).intValue();
			
//			Wenn Pulsdaten fehlen
			if( lv_AvgHR <= 0 ){
				// Integer division: with the default age 45 this gives 175 / 2 = 87.
				lv_AvgHR = (220 - currentOptions.getAge()) / 2 ;	// max-Pulsfrequenz/2 als Annahme für fehlende Daten
				this.valueAvgHR.setValue(lv_AvgHR);
			}
//			Leistung Berechnung
			double lv_CalHr = 0;
			double lv_Bmr 	= 0;
			double lv_CalBmr = 0;
			if( currentOptions.isMale() ){
				// Heart-rate energy estimate for men, divided by 4.184 to convert kilojoules to
				// kilocalories, then multiplied by the dive duration.
				lv_CalHr = (	-55.0969	+	0.6309 * lv_AvgHR		+	0.1988 * lv_weight 	+	0.2017 * lv_age)	/ 4.184	* (double) lv_duration;
				lv_Bmr 	= 66 + 13.7 * currentOptions.getBodyWeight() + 5 * currentOptions.getBodyHeight() -6.8 * currentOptions.getAge();
			} else {
				lv_CalHr = (	-20.4022	+	0.4472 * lv_AvgHR		-	0.1263 * lv_weight	+	0.074 * lv_age)	/ 4.184	* (double) lv_duration;
				lv_Bmr 	= 655		+9.6 * currentOptions.getBodyWeight() + 1.8 * currentOptions.getBodyHeight() -4.7 * currentOptions.getAge();
			}
			
			// The basal-rate figure is only computed and logged; it does not feed the displayed
			// calories or the score.
			lv_CalBmr = (lv_Bmr/60) * lv_duration;
			lv_CalBmr = (lv_CalBmr - (lv_CalBmr/3) *0.8) /16;

			
			this.valueCalorie.setValue( lv_CalHr ); 
			logger.debug("lv_CalBmr " + lv_CalBmr);

			logger.debug("lv_AvgHR " +lv_AvgHR);
			logger.debug("lv_weight " +lv_weight);
			logger.debug("lv_height " +lv_height);
			logger.debug("lv_age " +lv_age);
			logger.debug("lv_duration " +lv_duration);
			logger.debug("valueCalorie " +valueCalorie.getText());
		} catch (DictionaryException de) {
			// The fitness score below still runs, now using 0 calories, which scores 0 for effort.
			this.valueCalorie.setValue( 0.0 );
		}
		
		setScore(calcFitness(),panelFitnessScore);
		
//		Style ----------------------------------------------------------------
		try {
			int lv_MaxDepth = DiveDictionary.getPropertyFromDive(2, dive).intValue();
			logger.debug("MaxDepth: " +lv_MaxDepth);
			// Both depths are in the same hundredth units, so their ratio in calcStyle has no
			// unit.
			int lv_CumuDescent = calcCumuDescent(dive);
			this.valueCumuDescent .setValue(lv_CumuDescent/100.0);
			setScore(calcStyle(lv_CumuDescent, lv_MaxDepth),panelStyleScore);
		} catch (DictionaryException de) {
			// A failed lookup shows a dash and resets the style row to the cleared look.
			this.valueCumuDescent.setText("-");
			setScore(CLRSCORE,panelStyleScore);
		}
		
		
//		Logbook/Experience -------------------------------------------------------------				
			setExperienceScore(diveCount);

	}




	/**
	 * Rebuilds the experience label on every call: the picture is read from disk, scaled to 145 x
	 * 300, and overlaid with the centered percentage text in a bold 40-point font.
	 */
	private void setExperienceScore(int score) {
		panelLogbookScore.removeAll();
		BufferedImage myPicture = null;
		try{
			myPicture = ImageIO.read(ImgCollection.SCORELOGBOOK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	  JLabel lv_score = new JLabel(new ImageIcon( myPicture.getScaledInstance(145, 300, Image.SCALE_DEFAULT)));
		  lv_score.setText(getExperienceScore(score)+"%");
		  lv_score.setHorizontalTextPosition(SwingConstants.CENTER);
		  lv_score.setVerticalTextPosition(SwingConstants.CENTER);
		  Font font = new Font("Arial", Font.BOLD, 40);
		  lv_score.setFont(font);
		  lv_score.setForeground(new Color(98, 99, 102));
		panelLogbookScore.add(lv_score,0);
	}

	/**
	 * The ifs are not chained with else, so a later range overrides an earlier one: 250 logs first
	 * match ">140" (15) and then ">200", giving 18. Up to 10 logs the score equals the count; 25
	 * logs give 11.
	 */
	private int getExperienceScore(int numbersOfLogs) {
		int lv_score =0;
		
		if( numbersOfLogs <=10){	lv_score = numbersOfLogs; }
		if( numbersOfLogs >10 && numbersOfLogs < 19){	lv_score = 10; }
		if( numbersOfLogs >=19 && numbersOfLogs <= 40){	lv_score = 11; }
		if( numbersOfLogs >40 && numbersOfLogs <=60){	lv_score = 12; }
		if( numbersOfLogs >60 && numbersOfLogs <=  90){	lv_score = 12; }
		if( numbersOfLogs >90 && numbersOfLogs <= 140){	lv_score = 13; }
		if( numbersOfLogs >140){	lv_score = 15; }
		if( numbersOfLogs >200){	lv_score = 18; }
		logger.debug("lv_score " +lv_score);
		return lv_score;
		
	}

	/**
	 * Sums a BMI part (0 to 3) and a calorie part (0 to 2) into a score of 0 to 5.
	 */
	private int calcFitness() {
		valueCalorie.getValue();
		
		int lv_scoreBMI = 0;
		if (valueBMI.getValue() < 16 || valueBMI.getValue() > 35) {
			lv_scoreBMI = 0;
		} else 	if (valueBMI.getValue() >= 16 && valueBMI.getValue() < 17 || valueBMI.getValue() >= 30 && valueBMI.getValue() <= 35) {
			lv_scoreBMI = 1;
		} else 	if (valueBMI.getValue() >= 17 && valueBMI.getValue() < 18 || valueBMI.getValue() >= 25 && valueBMI.getValue() <= 30) {
			lv_scoreBMI = 2;
		} else 	if (valueBMI.getValue() >= 18 && valueBMI.getValue() < 25 ) {
			lv_scoreBMI = 3;
		}
		
		// From 140 to just under 336 calories the score also stays 0; only 336 to 672 gives 1 and
		// above 672 gives 2.
		int lv_scoreCalorie = 0;
		if ( valueCalorie.getValue() < 140 ) {
				lv_scoreCalorie = 0;
			} else 	if (valueCalorie.getValue() > 672 ) {
				lv_scoreCalorie = 2;
			} else 	if (valueCalorie.getValue() >= 336 ) {
				lv_scoreCalorie = 1;
			} 
		return (lv_scoreCalorie + lv_scoreBMI);

	}

	/**
	 * Starts at 5 and subtracts a penalty for each set bit in the warning mask, listing each
	 * matching message. The result can go below zero; for example the bits 0x2 and 0x8 give 5 - 2
	 * - 1 = 2.
	 */
	private int calcSafety(int warnings) {
		List<String> strlistWarnings 		= new ArrayList<String>();
		String strNoAlarms 					= new String("No alarms/warnings");
		String strAscent 					= new String("Too fast ascent");
		String strMBLvlReduced 			= new String("MB level reduced");
		String strlWorkload 				= new String("Increased Workload");
		String strIgnoredDeco 			= new String("Ignored deco stops");
		String strMOD 							= new String("MOD exceeded");
		String strMicroBubbles 			= new String("Microbubbles/CNSO2>40%");
		String strDesatReset 				= new String("Desaturation reset");
		String strLowBattery 				= new String("Low battery");
		String strSOS 							= new String("SOS-dive");
		
		// Slot 1 is not cleared here because it is always rewritten below, either with the first
		// warning or with the no-alarm text.
		labelWarning2.setText("");
		labelWarning3.setText("");
		labelWarning4.setText("");
		labelWarning5.setText("");
		labelWarning6.setText("");
		labelWarning7.setText("");
		
			// Nine bits are tested but there are seven label slots, so only the first seven
			// matched messages are shown.
			int lv_saftey = 5;
			
			// Too fast ascent
			if ((warnings & 0x2) == 0x2) {
				lv_saftey = lv_saftey - 2;
				strlistWarnings.add(strAscent);
			}
			// Micro bubble level reduced
			if ((warnings & 0x8) == 0x8) {
				lv_saftey = lv_saftey - 1;
				strlistWarnings.add(strMBLvlReduced);
			}
			// Ignored mandatory stops
			if ((warnings & 0x1) == 0x1) {
				lv_saftey = lv_saftey - 3;
				strlistWarnings.add(strIgnoredDeco);
			}
			// MOD exceeded
			if ((warnings & 0x40) == 0x40) {
				lv_saftey = lv_saftey - 1;
				strlistWarnings.add(strMOD);
			}
			// SOS dive
			if ((warnings & 0x4) == 0x4) {
				// This bit alone uses up the whole starting score of 5.
				lv_saftey = lv_saftey - 5;
				strlistWarnings.add(strSOS);
			}
			// Workload increased
			if (( warnings & 0x10) == 0x10) {
				lv_saftey = lv_saftey - 2;
				strlistWarnings.add(strlWorkload);
			}
			// Micro bubble level > 40%
			if (( warnings & 0x800) == 0x800) {
				lv_saftey = lv_saftey - 3;
				strlistWarnings.add(strMicroBubbles);
			}
			// Battery low
			if ((warnings & 0x400) == 0x400) {
				lv_saftey = lv_saftey - 1;
				strlistWarnings.add(strLowBattery);
			}
			// Desaturation reset
			if (( warnings & 0x200) == 0x200) {
				lv_saftey = lv_saftey - 1;
				strlistWarnings.add(strDesatReset);
			}
			// No warnings
			if (strlistWarnings.size() == 0) {
				labelWarning1.setText(strNoAlarms);
			} else {
				if(strlistWarnings.size() > 0){
					labelWarning1.setText(strlistWarnings.get(0));
				}
				if(strlistWarnings.size() > 1){
					labelWarning2.setText(strlistWarnings.get(1));
				}
				if(strlistWarnings.size() > 2){
					labelWarning3.setText(strlistWarnings.get(2));
				}
				if(strlistWarnings.size() > 3){
					labelWarning4.setText(strlistWarnings.get(3));
				}
				if(strlistWarnings.size() > 4){
					labelWarning5.setText(strlistWarnings.get(4));
				}
				if(strlistWarnings.size() > 5){
					labelWarning6.setText(strlistWarnings.get(5));
				}
				if(strlistWarnings.size() > 6){
					labelWarning7.setText(strlistWarnings.get(6));
				}
				
			}				
		logger.debug("lv_saftey " +lv_saftey);
		return lv_saftey;
		
	}

	/**
	 * Ratio of max depth to cumulative descent, times 10, minus 2, rounded. For example a max
	 * depth of 3000 over a descent of 6000 gives 0.5 * 10 - 2 = 3.
	 */
	private int calcStyle(int descent, int maxDepth) {
//		MaxD/CumD * 10 - 2
		return (int)Math.round(((double)maxDepth/(double)descent)*10-2);
	}

	
	/**
	 * Samples the depth trend with argument 1000 and adds only the non-negative steps in y between
	 * neighbouring points, so movement in the other direction is ignored. Each step is truncated
	 * to an int before it is added. The sum is then divided by the dive's salt density, as the max
	 * depth is on the same display.
	 */
	private int calcCumuDescent(Dive dive) {
		List<Point3f> depthPoints = DiveDictionary.getTrendFrequency(1000, dive);
		int descent = 0;
		logger.debug("depthPoints.size(): "+depthPoints.size());
		for (int i = 0; i < depthPoints.size(); i++) {
			// This guard keeps the last point from being paired with a neighbour that does not
			// exist.
			if( i+1 < depthPoints.size() ){
				int lv_delta = (int)(depthPoints.get(i+1).y-depthPoints.get(i).y);
				if(lv_delta >= 0){
					descent =descent+ lv_delta;
				}
			}
		}
		descent = (int) (descent / DiveDictionary.getSaltDensity(dive));
		logger.debug("CumuDescent: "+descent);
		return descent;
	}

	/**
	 * Clears the row, then fills it with MAX_SCORE icons in total: filled ones for the score and
	 * shadows for the rest. Scores up to 1 show one filled icon so the row never looks empty. A
	 * score of 3 gives three filled and two shadow icons.
	 */
	private void setScore(int lv_style, JPanel p) {
		Color color1 = new Color(252, 215, 211);
		Color color2 = new Color(255, 247, 217);
		Color color3 = new Color(210, 245, 205);
		p.removeAll();
		if (lv_style <= 1) {
			p.add(getScoreImg(),0);
			for (int i = 1; i < MAX_SCORE; i++) {
				p.add(getScoreShadowImg(),i);
			}
		} else {
			for (int i = 0; i < lv_style; i++) {
				p.add(getScoreImg(),i);
			}	
			// When the score is above MAX_SCORE this loop adds nothing, and the first loop has
			// already added one icon per point.
			for (int i = lv_style; i < MAX_SCORE; i++) {
				p.add(getScoreShadowImg(),i);
			}
		}
	}

	/**
	 * Reads and scales the shadow picture again on each call; setScore calls it once per empty
	 * slot.
	 */
	private Component getScoreShadowImg() {
		BufferedImage myPicture = null;
		try{
			myPicture = ImageIO.read(ImgCollection.SCORESHADOW);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new JLabel(new ImageIcon( myPicture.getScaledInstance(SCORE_WIDTH, SCORE_HEIGHT, Image.SCALE_DEFAULT)));
	}
	
	/**
	 * Resets every score area: the three rows get one filled icon and four shadows, and experience
	 * shows "0%".
	 */
	private void clearScore() {
		setScore(CLRSCORE,panelStyleScore);
		setScore(CLRSCORE,panelSafetyScore);
		setScore(CLRSCORE,panelFitnessScore);
		setExperienceScore(CLRSCORE);
	}

	private JLabel getScoreImg() {
		BufferedImage myPicture = null;
		try{
			myPicture = ImageIO.read(ImgCollection.SCORE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	  JLabel lv_score = new JLabel(new ImageIcon( myPicture.getScaledInstance(SCORE_WIDTH, SCORE_HEIGHT, Image.SCALE_DEFAULT)));
	  
	  return lv_score;
	}

	public void flushContent(Dive currentDive) {
	}

	/**
	 * Length units are switched first for both depth fields.
	 */
	public void setOptions(Options options) {
		valueMaxDepth.switchUnit( options.getLength() );
		valueCumuDescent.switchUnit( options.getLength() );

//		default body data when no age is set
		if( options.getAge() == 0 ){
			currentOptions.setAge(45);
			currentOptions.setIsMale(true);
			currentOptions.setBodyWeight(63.0);
			currentOptions.setBodyHeight(179.0);
		} else {
			currentOptions = options;		
		}
	}

	/**
	 * Only the two heart-rate fields are affected.
	 */
	private void setEditable(boolean arg) {
		this.valueAvgHR.setEditable(arg);
		this.valueMaxHR.setEditable(arg);
	}

	/**
	 * Resets the displayed values and scores, but not the BMI and calorie fields, which keep their
	 * last values.
	 */
	public void clear() {
		this.valueMaxDepth.setText("-");
		this.valueCumuDescent.setText("-");
		this.valueAvgHR.setText("-");
		this.valueMaxHR.setText("-");
		clearScore();
	}

}
