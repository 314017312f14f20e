/*
 * String constants naming the XML elements of a distance matrix response: status, origin and
 * destination addresses, rows, elements, and their duration and distance values and texts.
 */
package com.norrerel.kapark.xml;

/**
 * Interface fields are implicitly public, static and final, so a static import lets callers use
 * these as unqualified names.
 */
public interface GoogleDistanceMatrixXmlConstants {

    static final String ELEMENT_DISTANCE_MATRIX_RESPONSE = "DistanceMatrixResponse";
    static final String ELEMENT_STATUS = "status";
    static final String ELEMENT_ORIGIN_ADDRESS = "origin_address";
    static final String ELEMENT_DESTINATION_ADDRESS = "destination_address";

    static final String ELEMENT_ROW = "row";
    static final String ELEMENT_ELEMENT = "element";

    static final String ELEMENT_DURATION = "duration";
    static final String ELEMENT_DISTANCE = "distance";
    static final String ELEMENT_VALUE = "value";
    static final String ELEMENT_TEXT = "text";

}
