package de.dalsavik.jtrak.dc.smartcom;

import de.dalsavik.jtrak.dc.smartpro.SmartProDive;

/**
 * Klasse zur Handhabung von SmartCom Tauchgaengen.
 * 
 */
public class SmartComDive extends SmartProDive {

	/**
	 * Arrays start empty instead of null, so the length checks in isTankOn and solveStartPressure
	 * work before any data is set.
	 */
	private int tank_warning = 0;
	private int[] tank_trend = new int[0];
	private int[] tank_trend_250mb = new int[0];
	private int[] rbt_trend = new int[0];
	
	/**
	 * null means "not yet computed". getAirConsumption fills it lazily.
	 */
	private int[] air_trend = null;
	/**
	 * Placeholder bounds that stay until getAirConsumption has run once.
	 */
	private int maxAirConsumption = 99999;
	private int minAirConsumption = 0;
	
	/**
	 * Konstruktor mit Importoption
	 */
	public SmartComDive(byte pv_import_option) {
		super(pv_import_option); // super = SmartProDive
		setDeviceType((byte) 20);
	}

	public boolean hasAirConsumption() {
		return true;
	}

	public int getTankAtPosition(int position) {
		return 1;
	}

	public boolean isTank2On() {
		return false;
	}

	public boolean isTankDOn() {
		return false;
	}
	
	/**
	 * Methode zur Eintragung der auf 250 Millibar gerundeten Daten
	 * 
	 * @param pv_tank_trend
	 */
	public void setTank_250mb_res(int[] pv_tank_trend) {
		// tank_trend holds scaled values: a stored 200 becomes 50000.
		tank_trend = new int[pv_tank_trend.length];
		for (int i = 0; i < pv_tank_trend.length; i++)
			tank_trend[i] = pv_tank_trend[i] * 250;

		// The passed array is kept as is. Resetting air_trend forces consumption to be recomputed
		// from the new pressures.
		tank_trend_250mb = pv_tank_trend;
		air_trend = null;
	}

	/**
	 * Methode zur Abfrage eines Feldes auf 250 Millibar genaue Daten
	 */
	public int[] getTank_250mb_res() {

		return tank_trend_250mb;
	}

	/**
	 * Methode zur Abfrage eines Feldes mit Luftdruckwerten
	 */
	public int[] getTank_Trend() {

		return tank_trend;
	}

	/**
	 * Methode zur Abfrage eines Feldes mit Luftverbrauchswerten
	 */
	public int[] getAirConsumption() {
		// Computed only once per data set. With a tank volume of 0 or less and no cached result,
		// null is returned.
		if (air_trend == null && getTankVolume() > 0) {
			int[] depth = getDepth_1mbar_Range();
			int amv = 0;
			int last = 50000;
			int min = Integer.MAX_VALUE;
			int max = 0;
			int tank = getTankVolume(); 
			
			air_trend = new int[tank_trend.length];
			for (int i = 0; i < tank_trend.length; i++) {
				// Each sample is compared with the one 14 positions ahead. The last 14 samples
				// repeat the last value.
				if (i + 14 < tank_trend.length) {
					int current = tank_trend[i];
					int ahead = tank_trend[i + 14];
					int delta = current - ahead;

					// Example: a drop of 2000, volume 12 and depths 2000 and 2000 give
					// 2000*12/2000 = 12.
					amv = delta * tank / ((depth[i] + depth[i + 14]) / 2);
					if (ahead<=0) amv=0;

					// A pressure that does not fall repeats the last positive result, starting
					// from 50000.
					if (delta > 0) {
						air_trend[i] = amv;
						last = amv;
						if (amv < min)
							min = amv;
						if (amv > max)
							max = amv;
					} else
						air_trend[i] = last;

				} else {
					air_trend[i] = last;
				}

				maxAirConsumption = max;
				minAirConsumption = (min == Integer.MAX_VALUE) ? 0 : min;
			}

		}
		return air_trend;
	}

	/**
	 * Methode, die einen Durchschnittswert des Luftverbrauchs liefert, um diesen
	 * Wert z.B. fuer SAC-Berechnungen einsetzen zu koennen.
	 */
	
	public int getAverageAirConsumption() {
		int[] air = getAirConsumption();
		long amv = 0;
		
		// The mean covers every sample, including repeated ones. It is 0 without data or with a
		// dive time of 0.
		if (hasAirConsumption() && air!=null && air.length>0 && getDiveTime() > 0) {
			for (int i=0; i<air.length; i++) amv = amv + air[i];
			amv = amv / air.length;
		}
		return (int) amv;
	}
	
	public int getMaxAirConsumption(){
		return maxAirConsumption;
	}
	
	public int getMinAirConsumption(){
		return minAirConsumption;
	}
	
	public void setTankVolume(int pv_t){
		super.setTankVolume(pv_t);
		air_trend = null; // naechstes getAirConsumption rechnet den Wert aus
	}
	
	/**
	 * Methode zur Hinterlegung des Feldes mit den Restbodenzeiten.
	 * 
	 * @param pv_rbt_trend
	 */
	public void setRBT_1min_res(int[] pv_rbt_trend) {
		rbt_trend = pv_rbt_trend;
	}

	/**
	 * Methode zur Abfrage des Feldes mit den Restbodenzeiten.
	 */
	public int[] getRBT_1min_res() {
		return rbt_trend;
	}

	/**
	 * Methode zum Abfragen vorhandener Luftdatenbloecke.
	 * 
	 * @return true, wenn diese vorhanden sind.
	 */
	public boolean isTankOn() {

		// Tank data counts as present only if the first sample is non-zero.
		if (tank_trend.length > 0) {
			if (tank_trend[0] == 0)
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * Methode zum Lesen des Starttankdrucks.
	 */
	public int solveStartPressure() {

		if (tank_trend.length == 0)
			return 0;

		return tank_trend[0];
	}

	/**
	 * Methode zum Lesen des Endtankdrucks.
	 */
	public int solveEndPressure() {

		if (tank_trend.length == 0)
			return 0;

		return tank_trend[getEndTimePosition()];
	}

	public int getTankWarningPressure() {
		return tank_warning;
	}

	public void setTankWarningPressure(int pv_int) {
		tank_warning = pv_int;
	}

	/**
	 * Methode zum Abfragen, ob die RBT gerade verlaessliche Werte liefert.
	 * 
	 * @param pos
	 *            aktuelle Position.
	 * @return true, wenn die Position groesser als 22 ist.
	 */
	public boolean isRBTReliableAtPos(int pos) {
		// Positions 0 to 22 are never reliable, so the display shows no RBT there.
		return pos > 22 ? true : false;
	}

}
