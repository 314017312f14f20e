/*
 * Turns a byte array holding an XML reply into a ParkingLotDirections in which only the map path
 * polyline is set. The constructor wraps the bytes in a reader and binds it to a new KXmlParser
 * stored in the inherited parser field. parse() then walks the fixed nesting query, results,
 * parkingLotDirectionsData, googleMapsPathPolyline, checking each start and end tag in order. It
 * closes the stream and rethrows every failure as an XmlParserException.
 */
package com.norrerel.kapark.xml.parser.kxml2;

import static com.norrerel.kapark.xml.KaParkXmlConstants.*;

import com.norrerel.kapark.entity.ParkingLotDirections;
import com.norrerel.kapark.exception.XmlParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML-Parser which maps XML-raw-data (byte[]) to an entity
 * ({@link ParkingLotDirections}).
 */
public class ParkingLotDirectionsXmlParser extends Kxml2XmlParser {

    /**
     * Kept as a field so parse() can close it after reading.
     */
    private final InputStream inputStream;

    public ParkingLotDirectionsXmlParser(byte[] parkingLotDirectionsDataXMLRawData)
            throws XmlParserException {
        super();

        inputStream = new ByteArrayInputStream(parkingLotDirectionsDataXMLRawData);
        // No charset is given, so the bytes are decoded with the platform default charset.
        Reader reader = new InputStreamReader(inputStream);

        parser = new KXmlParser();

        try {
            parser.setInput(reader);
        } catch (XmlPullParserException xppEx) {
            XmlParserException xpEx = new XmlParserException("error initializing XML parser");
            xpEx.initCause(xppEx);
            throw xpEx;
        }
    }

    public ParkingLotDirections parse() throws XmlParserException {
        // A placeholder that the parsed result replaces; on any failure an exception is thrown
        // instead, so it is never returned unfilled.
        ParkingLotDirections parkingLotDirections = new ParkingLotDirections();

        try {
            try {
                // read all data/tokens until the first start tag is found
                parser.nextTag();

                parkingLotDirections = parseYQLResponse();
            } finally {
                // Runs whether parsing succeeded or threw, before the outer catch wraps the error.
                inputStream.close();
            }

        } catch (Exception ex) {
            XmlParserException xpEx = new XmlParserException(ex.getMessage());
            xpEx.initCause(ex);
            throw xpEx;
        }

        return parkingLotDirections;
    }

    private ParkingLotDirections parseYQLResponse()
            throws XmlPullParserException, IOException {
        // A null namespace lets require match any namespace, but the element name must match
        // exactly or an XmlPullParserException is thrown.
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_QUERY);

        // nextTag skips whitespace but fails on text or other events, so no content may sit
        // between these wrapper tags.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_RESULTS);

        parser.nextTag();
        ParkingLotDirections parkingLotDirections = parseParkingDirectionsDataTag();

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_RESULTS);

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_QUERY);

        return parkingLotDirections;
    }

    /**
     * post condition: parser.current == parser.END_TAG of
     * ELEMENT_PARKING_LOT_DIRECTIONS_DATA
     */
    private ParkingLotDirections parseParkingDirectionsDataTag()
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null,
                ELEMENT_PARKING_LOT_DIRECTIONS_DATA);

        ParkingLotDirections parsedParkingLotDirections = new ParkingLotDirections();

        parser.nextTag();
        // The polyline text is stored as parseLeafNode returns it. The next nextTag must land on
        // the closing directions tag, so the polyline must be that element's only child.
        parsedParkingLotDirections.setGoogleMapPolyline(parseLeafNode(ELEMENT_GOOGLE_MAPS_PATH_POLYLINE));

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null,
                ELEMENT_PARKING_LOT_DIRECTIONS_DATA);

        return parsedParkingLotDirections;
    }
}
