/*
 * Stand-in for com.openlapi.Location of OpenLAPI (JSR-179 Location): one position fix as the
 * providers of this stand-in deliver it.
 */
package com.openlapi;

public class Location {

    public static final int MTE_SATELLITE = 0x1;
    public static final int MTE_TIMEDIFFERENCE = 0x2;
    public static final int MTE_TIMEOFARRIVAL = 0x4;
    public static final int MTE_CELLID = 0x8;
    public static final int MTE_SHORTRANGE = 0x10;
    public static final int MTE_ANGLEOFARRIVAL = 0x20;
    public static final int MTY_TERMINALBASED = 0x10000;
    public static final int MTY_NETWORKBASED = 0x20000;
    public static final int MTA_ASSISTED = 0x40000;
    public static final int MTA_UNASSISTED = 0x80000;

    private final QualifiedCoordinates coordinates;
    private final long timestamp;
    private final float speed;
    private final float course;
    private final int method;

    Location(QualifiedCoordinates coordinates, long timestamp, float speed, float course, int method) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
        this.speed = speed;
        this.course = course;
        this.method = method;
    }

    /** True when the fix has coordinates. */
    public boolean isValid() {
        return coordinates != null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The coordinates, null when the fix is not valid. */
    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /** Ground speed in m/s, NaN when unknown. */
    public float getSpeed() {
        return speed;
    }

    /** Course over ground in degrees from true north, NaN when unknown. */
    public float getCourse() {
        return course;
    }

    public int getLocationMethod() {
        return method;
    }

    /** The receiver gives no address: always null. */
    public AddressInfo getAddressInfo() {
        return null;
    }

    /** The receiver gives no extra information: always null. */
    public String getExtraInfo(String mimeType) {
        return null;
    }
}
