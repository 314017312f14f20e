package com.norrerel.kapark.demo.settings;

import com.openlapi.QualifiedCoordinates;

/**
 * Settings for demo mode.
 */
public interface DemoSettings {

    /**
     * The KaPark demo data folder.
     */
    public static final String KAPARK_FAKE_DATA_DIR = "com/norrerel/kapark/demo/fakeData/";

    /**
     * The number of busy-loop iterations used to simulate waiting before loading data from the "network".
     */
    public static final int FAKE_WAITING = 1310987;

    /**
     * File name for the fake parking lot directions data.
     */
    public static final String PARKING_LOT_DIRECTIONS_RESPONSE_XML = KAPARK_FAKE_DATA_DIR + "parkingLotDirectionsResponse.xml";

    /**
     * File name for the fake distance matrix data.
     */
    public static final String DISTANCE_MATRIX_RESPONSE_XML = KAPARK_FAKE_DATA_DIR + "distanceMatrixResponse.xml";

    /**
     * File name for the fake Google static map data.
     */
    public static final String GOOGLE_STATIC_MAP_PNG = KAPARK_FAKE_DATA_DIR + "staticmap.png";

    /**
     * The location of the Marktplatz.
     */
    public static final QualifiedCoordinates MARKTPLATZ_POSITION = new QualifiedCoordinates(49.008135, 8.403755, Float.NaN, Float.NaN, Float.NaN);
}
