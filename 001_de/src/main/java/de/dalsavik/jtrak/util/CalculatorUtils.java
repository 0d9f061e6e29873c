package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;

import java.util.List;

import javax.vecmath.Point3f;

public class CalculatorUtils
{

	/**
	 * calculates the calories burnt during the dive
	 *
	 * @param dive
	 * 			dive
	 * @param diverData
	 * 			Options data which includes currently useable physical indicators
	 * 			related to the dive
	 * @return calories
	 */
	public static double calculateCalories(Dive dive, Options diverData )
	{
		// Stays 0 when the dive has no average heart rate, and validateHeartrateAvg then replaces
		// it with an age estimate.
		int lv_avgHR = 0;

		try
		{
			// average heart rate of the dive
			lv_avgHR = DiveDictionary.getPropertyFromDive(25, dive).intValue();

		}
		catch (DictionaryException e)
		{
			//no average heart rate in dive
		}

		//oFField = (0.2017 x Agefield) + (0.1988 x Weightfield) + (0.6309 x
		//HRfield) - 55.0969

		double lv_weight = 1000*UnitUtils.formatWeight((byte)0,diverData.getBodyWeight());

		int lv_age = (int)diverData.getAge();

		lv_avgHR  = validateHeartrateAvg(lv_avgHR,lv_age);
		double lv_CalHr= 0;

		double lv_Bmr = 0;
		double lv_CalBmr = 0;
		// duration of the dive
		double duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();

		if(diverData.isMale())
		{
			// Dividing by 4.184 converts kilojoules to kilocalories.
			lv_CalHr = (-55.0969 +( 0.6309   *lv_avgHR) + (0.1988 * lv_weight)+( 0.2017*lv_age))/(4.184)*duration;
			lv_Bmr = 66.0+ (13.7*diverData.getBodyWeight()) + (5.0 * diverData.getBodyHeight()) - (6.8*diverData.getAge()); //male
		}
		else //female
		{
			lv_CalHr = (-20.4022 +( 0.4472   *lv_avgHR) + (-0.1263 * lv_weight)+( 0.074*lv_age))/(4.184)*duration;
			lv_Bmr = 655+ (9.6*diverData.getBodyWeight()) + (1.8 * diverData.getBodyHeight()) - (4.7*diverData.getAge()); //female
		}

		//calc based on the basal metabolic rate per  hr
		lv_CalBmr = lv_Bmr/60*duration;
		// Removes 0.8/3 of the value, then divides by 16. A rate of 1800 over a duration of 60
		// gives 1800, then 1320, then 82.5.
		lv_CalBmr = (lv_CalBmr -  (lv_CalBmr/3*0.8)) /16;


		// Returns the larger of the heart rate and basal rate estimates.
		return lv_CalBmr > lv_CalHr?lv_CalBmr:lv_CalHr;

	}

	/**
	 * Checks if avgHR is set, if not calculates the average
	 * @param avgHR
	 * @param age
	 * @return
	 */
	public static int validateHeartrateAvg(int avgHR,  int age)
	{

		byte HEART_RATE_MINIMUM = 40;
		
		// Any value under 40, including 0 and negatives, is replaced. Age 40 gives (220 - 40) / 2
		// = 90.
		if(avgHR <= 0 || avgHR < HEART_RATE_MINIMUM)
		{
			avgHR = calcHeartrateAverage(age);
		}

		return avgHR;
	}

	/**
	 * Estimates the average heart rate from the age
	 *
	 * @param age
	 * @return
	 */
	public static int calcHeartrateAverage( int age)
	{

		return (220 - age)/2;
	}

	/**
	 * Estimates the minimum heart rate from the age
	 *
	 * @param age
	 * @return
	 */
	public static int calcHeartrateMinimum(int age)
	{

		// Integer division, so age 40 gives 45.
		return (220 - age)/4;

	}

	/**
	 * Averages the y values of the marks from candidate - nibble up to
	 * candidate + nibble (exclusive), skipping indices out of range
	 *
	 * @param marks
	 * @param candidate
	 * @param nibble
	 * @return
	 */
	public static float calculateAverage(List<Point3f> marks, int candidate, int nibble)
	{
		float sum = 0;

		if (!marks.isEmpty())
		{
			// Starts at the window size and drops by one for each index outside the list. With
			// candidate 0 and nibble 2 over five marks, indices 0 and 1 are averaged. If no index
			// is in range, count ends at 0 and the result is NaN.
			int count = 2*nibble;
			for (int mark = candidate - nibble ; mark < candidate + nibble; mark++)
			{
				if (mark >= 0 && mark <= marks.size() - 1)
				{
					sum += marks.get(mark).y;
				}
				else
				{
					count--;
				}
			}

			return sum/count;
		}
		return sum;

	}

	/**
	 * Sums all depth increases of the dive, corrected by the salt density
	 *
	 * @param dive
	 */
	public static int calcCumuDescent(Dive dive)
	{

		int lv_delta;
		List<Point3f> depthPoints = DiveDictionary.getTrendFrequency(1000, dive);

		int descent = 0;

		for(int i = 0; i < depthPoints.size();i++ )
		{
			if(i+ 1 < depthPoints.size() )
			{
				// Each step is truncated to int, so rises of less than one unit are lost. Only
				// non-negative steps add to the total.
				lv_delta = (int) (depthPoints.get(i+1).y - depthPoints.get(i).y);

				if(lv_delta >= 0)
					descent = descent + lv_delta;
			}

		}

		descent = (int)(descent/(DiveDictionary.getSaltDensity(dive)));

		return descent;
	}

}
