/*
 * Supplies a fixed location through the location manager interface in place of a real positioning
 * source, so callers always receive the same coordinates without any device lookup.
 */
package com.norrerel.kapark.demo.location;

import com.norrerel.kapark.exception.CurrentPositionException;
import com.norrerel.kapark.manager.LocationManagerInterface;
import com.openlapi.QualifiedCoordinates;

/**
 * It provides a fake position.
 */
public class FakeLocationManager implements LocationManagerInterface {

    /**
     * Fake position.
     */
    private static final QualifiedCoordinates NORREREL_GMBH_POSITION = new QualifiedCoordinates(49.012660d, 8.427510d, Float.NaN, Float.NaN, Float.NaN);
    /**
     * Second fixed coordinate pair; altitude and both accuracies are NaN, meaning unknown.
     */
    private static final QualifiedCoordinates PERSIAN_RESTAURANT_POSITION = new QualifiedCoordinates(49.007728, 8.387460, Float.NaN, Float.NaN, Float.NaN);
    @Override
    public QualifiedCoordinates retrieveCurrentPosition() throws CurrentPositionException {
        // Each call returns this same constant and never throws CurrentPositionException.
        return NORREREL_GMBH_POSITION;
    }
}
