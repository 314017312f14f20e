package com.norrerel.kapark.entity;

/**
 * A Google Map Distance Matrix Element.<br><br>
 * It represents an element in a 2D distance matrix having an origin as row and a destination as column.<br>
 * Origin starts from 1 but array indexing starts from 0 in Java.
 */
public class GoogleDistanceMatrixElement {

    /**
     * The time value. In seconds
     */
    private int timeValue;

    /**
     * The time text. Example: "2 hours 32 min"
     */
    private String timeText;

    /**
     * The distance value. In meters.
     */
    private int distanceValue;

    /**
     * The distance as a text. Example: "1.1 km".
     */
    private String distanceText;

    /**
     * Gets the time value in seconds.
     *
     * @return the timeValue
     */
    public int getTimeValue() {
        return timeValue;
    }

    /**
     * Gets the time text representation.
     * For example "1 h 30 min" for one hour and a half.
     *
     * @return the timeText
     */
    public String getTimeText() {
        return timeText;
    }

    /**
     * Gets the distance value in meters.
     *
     * @return the distanceValue
     */
    public int getDistanceValue() {
        return distanceValue;
    }

    /**
     * Gets a textual distance representation. Example: "1.2 km" for one km and 200 meters.
     *
     * @return the distanceText
     */
    public String getDistanceText() {
        return distanceText;
    }

    /**
     * Sets the time value in seconds.
     *
     * @param timeValue - the timeValue to set
     */
    public void setTimeValue(int timeValue) {
        this.timeValue = timeValue;
    }

    /**
     * Sets the time text representation.
     *
     * @param timeText - the timeText to set
     */
    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    /**
     * Sets the distance value in meters.
     *
     * @param distanceValue - the distanceValue to set
     */
    public void setDistanceValue(int distanceValue) {
        this.distanceValue = distanceValue;
    }

    /**
     * Sets the distance text representation.
     *
     * @param distanceText - the distanceText to set
     */
    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }
}
