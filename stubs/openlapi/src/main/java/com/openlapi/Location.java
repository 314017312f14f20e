/*
 * Stand-in for com.openlapi.Location of OpenLAPI (JSR-179 Location): one position fix as the
 * providers of this stand-in deliver it.
 */
package com.openlapi;

public class Location {

    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    /** True when the fix has coordinates. */
    public boolean isValid() {
        return coordinates != null;
    }

    /** The coordinates, null when the fix is not valid. */
    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
