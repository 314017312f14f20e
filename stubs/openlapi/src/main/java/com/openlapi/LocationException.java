/*
 * Stand-in for com.openlapi.LocationException of OpenLAPI (JSR-179 LocationException):
 * checked; thrown when no location can be had.
 */
package com.openlapi;

public class LocationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocationException() {
        super();
    }

    public LocationException(String message) {
        super(message);
    }
}
