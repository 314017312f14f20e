package com.norrerel.kapark.entity;

/**
 * Holds the route between a starting point (eg: the current position) and the parking lot as a polyline.
 */
public class ParkingLotDirections {

    /**
     * The string containing the polyline in a format compatible with the Google Static Maps API.
     */
    private String googleStaticMapPolyline;

    /**
     * @return the  googleStaticMapsPolyline
     */
    public String getGoogleStaticMapsPolyline() {
        return googleStaticMapPolyline;
    }

    /**
     * @param encodedPolyline - the encoded polyline to set
     */
    public void setGoogleMapPolyline(String encodedPolyline) {
        this.googleStaticMapPolyline = encodedPolyline;
    }
}
