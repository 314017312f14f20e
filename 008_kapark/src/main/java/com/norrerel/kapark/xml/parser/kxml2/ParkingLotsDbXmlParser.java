/*
 * Reads a parking lot database XML document from raw bytes into a list of ParkingLot entities, one
 * per child of the root database element. parse() walks the tree top-down: the root method loops
 * over the lot elements, and each lot is read field by field in one fixed child order, with nested
 * helpers for contacts, facilities and geo position. Every helper starts on its element's start
 * tag and leaves the parser on its end tag, so each caller calls nextTag() before its next
 * require. A missing, extra or reordered child, or an unparsable coordinate, makes parse() throw
 * XmlParserException.
 */
package com.norrerel.kapark.xml.parser.kxml2;

import static com.norrerel.kapark.xml.KaParkXmlConstants.*;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.entity.ParkingLotContacts;
import com.norrerel.kapark.entity.ParkingLotFacilities;
import com.norrerel.kapark.exception.XmlParserException;
import com.openlapi.Coordinates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML-Parser which maps XML-raw-data (byte[]) to a list of entities
 * ({@link ParkingLot}).
 */
public class ParkingLotsDbXmlParser extends Kxml2XmlParser {

    /**
     * Kept so that parse() can close it once parsing ends or fails.
     */
    private final InputStream inputStream;

    public ParkingLotsDbXmlParser(byte[] parkingLotsXMLRawData)
            throws XmlParserException {
        super();

        inputStream = new ByteArrayInputStream(parkingLotsXMLRawData);
        parser = new KXmlParser();
        try {
            // A null encoding lets the XmlPull parser detect the encoding from the document
            // itself, unlike a Reader, which fixes the decoding in advance.
            parser.setInput(inputStream, null);
        } catch (XmlPullParserException xppEx) {
            XmlParserException xpEx = new XmlParserException("error initializing XML parser");
            xpEx.initCause(xppEx);
            throw xpEx;
        }
    }

    /**
     * Returns an empty list for a root with no children. The stream is closed before any exception
     * is wrapped into an XmlParserException with the original message and cause, so unchecked
     * errors such as NumberFormatException reach the caller the same way.
     */
    public List<ParkingLot> parse() throws XmlParserException {
        List<ParkingLot> parkingLots = null;

        try {
            try {
                // read all data/tokens until the first start tag is found
                parser.nextTag();
                parkingLots = parseKAParkDBTag();
            } finally {
                inputStream.close();
            }

        } catch (Exception ex) {
            XmlParserException xpEx = new XmlParserException(ex.getMessage());
            xpEx.initCause(ex);
            throw xpEx;
        }

        return parkingLots;
    }

    /**
     * Parse the whole KA-Park's parking lot database. Process the tag:
     * //KAParkDB /...postcond.: current=ELEMENT_KAPARK_DB, END_TAG
     */
    private List<ParkingLot> parseKAParkDBTag()
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_KAPARK_DB);

        List<ParkingLot> parsedParkingLots = new ArrayList<ParkingLot>();

        // Every child start tag is parsed as a lot, and parseParkingTag rejects any child that is
        // not a lot element.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parsedParkingLots.add(parseParkingTag());
        }

        parser.require(XmlPullParser.END_TAG, null, ELEMENT_KAPARK_DB);

        return parsedParkingLots;
    }

    /**
     * post condition: parser.current == parser.END_TAG of ELEMENT_PARKING_LOT
     */
    private ParkingLot parseParkingTag()
            throws XmlPullParserException, IOException {
        ParkingLot parsedParkingLot = new ParkingLot();

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_PARKING_LOT);

        // Capacity comes from the first attribute by position, not by name, and is stored as the
        // raw string, so the attribute order in the document matters.
        parsedParkingLot.setCapacity(parser.getAttributeValue(0));

        // The children must appear exactly in this order: name, contacts, opening hours, rates,
        // facilities, geo. Each nextTag() moves onto the next expected start tag.
        parser.nextTag();
        parsedParkingLot.setName(parseLeafNode(ELEMENT_NAME));

        parser.nextTag();
        parsedParkingLot.setParkingLotContacts(parseContactsTag());

        parser.nextTag();
        parsedParkingLot.setOpeningHours(parseLeafNode(ELEMENT_OPENING_HOURS));

        parser.nextTag();
        parsedParkingLot.setRates(parseLeafNode(ELEMENT_RATES));

        parser.nextTag();
        parsedParkingLot.setParkingLotFacilities(parseFacilitiesTag());

        parser.nextTag();
        parsedParkingLot.setParkingLotPosition(parseGeoTag());

        // Any further child after geo makes this require fail, because the next tag is then a
        // start tag.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_PARKING_LOT);

        return parsedParkingLot;
    }

    /**
     * Latitude must come before longitude. For <lat>49.0</lat> and <lng>8.4</lng> it returns
     * Coordinates(49.0, 8.4, NaN), where NaN is the JSR 179 marker for an unknown altitude.
     */
    private Coordinates parseGeoTag()
            throws XmlPullParserException, IOException {
        String parsedLat = "";
        String parsedLng = "";

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_GEO);

        parser.nextTag();
        parsedLat = parseLeafNode(ELEMENT_LAT);

        parser.nextTag();
        parsedLng = parseLeafNode(ELEMENT_LNG);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_GEO);

        // Double.parseDouble throws NumberFormatException for non-numeric text, and Coordinates
        // rejects latitudes or longitudes outside their valid ranges; parse() wraps both.
        return new Coordinates(
                Double.parseDouble(parsedLat),
                Double.parseDouble(parsedLng),
                Float.NaN);
    }

    /**
     * post condition: parser.current == parser.END_TAG of ELEMENT_CONTACTS
     */
    private ParkingLotContacts parseContactsTag()
            throws XmlPullParserException, IOException {
        // Contacts are read in the fixed order address, telephone, url, email, and each is stored
        // as the leaf's text.
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_CONTACTS);
        ParkingLotContacts parsedParkingContacts = new ParkingLotContacts();

        parser.nextTag();
        parsedParkingContacts.setAddress(parseLeafNode(ELEMENT_ADDRESS));

        parser.nextTag();
        parsedParkingContacts.setTelephone(parseLeafNode(ELEMENT_TELEPHONE));

        parser.nextTag();
        parsedParkingContacts.setUrl(parseLeafNode(ELEMENT_URL));

        parser.nextTag();
        parsedParkingContacts.setEmail(parseLeafNode(ELEMENT_EMAIL));

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_CONTACTS);

        return parsedParkingContacts;
    }

    /**
     * post condition: parser.current == parser.END_TAG of ELEMENT_FACILITIES
     * Parse: facilities/shortTerm, longTerm, woman, disabled, elevator, vClearance
     */
    private ParkingLotFacilities parseFacilitiesTag()
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_FACILITIES);
        ParkingLotFacilities parsedParkingLotFacilities = new ParkingLotFacilities();

        // All six facility values are kept as the raw leaf text with no numeric conversion, so a
        // non-number here does not fail the parse.
        parser.nextTag();
        parsedParkingLotFacilities.setShortTermParkingSpots(parseLeafNode(ELEMENT_SHORT_TERM));

        parser.nextTag();
        parsedParkingLotFacilities.setLongTermParkingSpots(parseLeafNode(ELEMENT_LONG_TERM));

        parser.nextTag();
        parsedParkingLotFacilities.setWomanParkingSpots(parseLeafNode(ELEMENT_WOMAN));

        parser.nextTag();
        parsedParkingLotFacilities.setDisabledParkingSpots(parseLeafNode(ELEMENT_DISABLED));

        parser.nextTag();
        parsedParkingLotFacilities.setElevator(parseLeafNode(ELEMENT_ELEVATOR));

        parser.nextTag();
        parsedParkingLotFacilities.setVerticalClearance(parseLeafNode(ELEMENT_VERTICAL_CLEARANCE));

        // Leaves the parser on the facilities end tag, from which parseParkingTag advances to geo.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_FACILITIES);

        return parsedParkingLotFacilities;
    }
}
