/*
 * Plain mutable holder for apnea-mode values: a depth limit, longest immersion, immersion count,
 * water density, an on/off flag, maximum descent and ascent speeds and a surface interval, each
 * starting at 0 or false and read and written through a getter and setter with no checks or
 * conversion.
 */
package de.dalsavik.jtrak.dc.base;

public class Apnea {
    private int depthLimit = 0;

    private int longestImmersion = 0;

    private int numberOfImmersions = 0;

    /**
     * Held as a short, unlike the int fields, so callers pass a short to setWaterDensity.
     */
    private short waterDensity = 0;

    private boolean isApnea = false;

    private int maxDescentSpeed = 0;

    private int maxAscentSpeed = 0;

    private int surfaceInterval = 0;

    public int getDepthLimit() {
        return depthLimit;
    }

    public void setDepthLimit(int depthLimit) {
        this.depthLimit = depthLimit;
    }

    public int getSurfaceInterval() {
        return surfaceInterval;
    }

    public void setSurfaceInterval(int surfaceInterval) {
        this.surfaceInterval = surfaceInterval;
    }

    public int getLongestImmersion() {
        return longestImmersion;
    }

    public void setLongestImmersion(int longestImmersion) {
        this.longestImmersion = longestImmersion;
    }

    public int getNumberOfImmersions() {
        return numberOfImmersions;
    }

    public void setNumberOfImmersions(int numberOfImmersions) {
        this.numberOfImmersions = numberOfImmersions;
    }

    public short getWaterDensity() {
        return waterDensity;
    }

    public void setWaterDensity(short waterDensity) {
        this.waterDensity = waterDensity;
    }

    /**
     * The flag's getter is named isApneaOn while its setter is setApnea.
     */
    public boolean isApneaOn() {
        return isApnea;
    }

    public void setApnea(boolean isApnea) {
        this.isApnea = isApnea;
    }

    public int getMaxDescentSpeed() {
        return maxDescentSpeed;
    }

    public void setMaxDescentSpeed(int maxDescentSpeed) {
        this.maxDescentSpeed = maxDescentSpeed;
    }

    public int getMaxAscentSpeed() {
        return maxAscentSpeed;
    }

    public void setMaxAscentSpeed(int maxAscentSpeed) {
        this.maxAscentSpeed = maxAscentSpeed;
    }
}
