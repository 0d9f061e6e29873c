/*
 * Lets display code such as ApneaDisplay read and set a dive's apnea values without knowing its
 * concrete class. Each value has a getter and a setter, and isApneaOn and setApnea handle the mode
 * flag.
 */
package de.dalsavik.jtrak.dc.base;

public interface ApneaInterface
{

	// Apnea
	int getDepthLimit();
	void setDepthLimit(int depthLimit);
	int getLongestImmersion();
	void setLongestImmersion(int longestImmersion);
	int getNumberOfImmersions();
	void setNumberOfImmersions(int numberOfImmersions);
	short getWaterDensity();
	void setWaterDensity(short waterDensity);
	
	boolean isApneaOn();
	void setApnea();

	
	int getMaxDescentSpeed();	
	void setMaxDescentSpeed(int maxDescentSpeed);

	int getMaxAscentSpeed();
	void setMaxAscentSpeed( int maxAscentSpeed );
		
	int getSurfaceInterval();
	void setSurfaceInterval(int surfaceInterval);

} /* interface ApneaInterface */
