/*
 * Stand-in for com.openlapi.QualifiedCoordinates of OpenLAPI (JSR-179 QualifiedCoordinates):
 * coordinates with horizontal and vertical accuracy in metres (NaN = unknown).
 */
package com.openlapi;

public class QualifiedCoordinates extends Coordinates {

    private float horizontalAccuracy;
    /**
     * Vertical accuracy is stored but cannot be read back: this stub lacks the getVerticalAccuracy
     * that JSR-179 QualifiedCoordinates provides.
     */
    private float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        setHorizontalAccuracy(horizontalAccuracy);
        setVerticalAccuracy(verticalAccuracy);
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        if (horizontalAccuracy < 0) {
            throw new IllegalArgumentException("negative accuracy: " + horizontalAccuracy);
        }
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy < 0) {
            throw new IllegalArgumentException("negative accuracy: " + verticalAccuracy);
        }
        this.verticalAccuracy = verticalAccuracy;
    }
}
