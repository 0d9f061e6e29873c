package de.dalsavik.jtrak.dc.base;

/**
 * Plain data holder for the measured heart rate of a dive: the trend and its average, maximum and
 * minimum. The setters store values unchecked.
 */
public class HeartBeat {
    private int[] heartTrend = null;

    private int avgHeartRate = 0;

    private int maxHeartRate = 0;

    private int minHeartRate = 0;

    public int[] getHeartTrend() {
        return heartTrend;
    }

    public void setHeartTrend(int[] heartTrend) {
        this.heartTrend = heartTrend;
    }

    /**
     * Number of trend values, 0 when no trend is set
     */
    public int getHeartLength() {
        return heartTrend == null ? 0 : heartTrend.length;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }
}
