/*
 * Element names of the parking lot XML format, kept as constants: lot details, contacts, location,
 * the query and results wrapper, free spot counts, opening hours, rates, facilities and a path
 * polyline. The kxml2 parsers static-import them and pass them to require and parseLeafNode.
 */
package com.norrerel.kapark.xml;

/**
 * Static strings which can be easily updated, when KAPark-XML-Schema changes.
 */
public interface KaParkXmlConstants {

    static final String ELEMENT_KAPARK_DB = "KAParkDB";
    static final String ELEMENT_PARKING_LOT = "parkingLot";
    static final String ELEMENT_NAME = "name";
    static final String ELEMENT_CONTACTS = "contacts";
    static final String ELEMENT_ADDRESS = "address";
    static final String ELEMENT_TELEPHONE = "telephone";
    static final String ELEMENT_URL = "URL";
    /**
     * The tag is "mailto", not "email", so lookups must use this constant rather than guess from
     * its name.
     */
    static final String ELEMENT_EMAIL = "mailto";
    static final String ELEMENT_GEO = "geo";
    static final String ELEMENT_LAT = "lat";
    static final String ELEMENT_LNG = "lng";
    static final String ATTRIBUTE_CAPACITY = "capacity";

    // Yahoo Query Language XML-Elements
    static final String ELEMENT_QUERY = "query";
    /**
     * The free spots and directions parsers require query and then results as the two outermost
     * start tags before they read their data element.
     */
    static final String ELEMENT_RESULTS = "results";
    static final String ELEMENT_PARKING_LOT_DIRECTIONS_DATA = "parkingLotDirectionsData";
    static final String ELEMENT_PARKING_LOT_FREE_SPOTS = "parkingLotFreeSpots";
    static final String ELEMENT_FREE = "free";
    static final String ELEMENT_NUM = "num";

    static final String ELEMENT_OPENING_HOURS = "openingHours";
    static final String ELEMENT_RATES = "rates";
    static final String ELEMENT_FACILITIES = "facilities";
    static final String ELEMENT_SHORT_TERM = "shortTerm";
    static final String ELEMENT_LONG_TERM = "longTerm";
    static final String ELEMENT_WOMAN = "woman";
    static final String ELEMENT_DISABLED = "disabled";
    static final String ELEMENT_ELEVATOR = "elevator";
    /**
     * The tag is written in the short form "vClearance".
     */
    static final String ELEMENT_VERTICAL_CLEARANCE = "vClearance";

    static final String ELEMENT_GOOGLE_MAPS_PATH_POLYLINE = "googleMapsPathPolyline";
}
