/*
 * Reads a byte array holding an XML reply and returns the free spot count found in query, results,
 * parkingLotFreeSpots, num. The constructor binds a new KXmlParser to the bytes. parse() then
 * checks each start and end tag in order, closes the stream, and turns any failure into an
 * XmlParserException.
 */
package com.norrerel.kapark.xml.parser.kxml2;

import static com.norrerel.kapark.xml.KaParkXmlConstants.*;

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
 * XML-Parser which maps XML-raw-data (byte[]) to the number of free spots of
 * a parking lot.
 */
public class ParkingLotFreeSpotsNumXmlParser extends Kxml2XmlParser {

    private final InputStream inputStream;

    public ParkingLotFreeSpotsNumXmlParser(byte[] parkingFreeNumRawData)
            throws XmlParserException {
        super();

        inputStream = new ByteArrayInputStream(parkingFreeNumRawData);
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

    public int parse() throws XmlParserException {
        // -1 is only a start value. If anything fails an exception is thrown, so any returned
        // value comes from the num element.
        int parkingLotFreeSpots = -1;

        try {
            try {
                // read all data/tokens until the first start tag is found
                parser.nextTag();

                parkingLotFreeSpots = parseYQLResponse();
            } finally {
                // Sits in finally so the stream is closed even when require or parseInt throws.
                inputStream.close();
            }

        } catch (Exception ex) {
            XmlParserException xpEx = new XmlParserException(ex.getMessage());
            xpEx.initCause(ex);
            throw xpEx;
        }

        return parkingLotFreeSpots;
    }

    /**
     * Each level must appear exactly in this order, with parkingLotFreeSpots as the only child of
     * results, or a require call throws.
     */
    private int parseYQLResponse() throws XmlPullParserException, IOException {
        int parkingLotFreeSpots = -1;

        parser.require(XmlPullParser.START_TAG, null, ELEMENT_QUERY);

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, ELEMENT_RESULTS);

        parser.nextTag();
        parkingLotFreeSpots = parseParkingLotFreeSpotsTag();

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_RESULTS);

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, ELEMENT_QUERY);

        return parkingLotFreeSpots;
    }

    /**
     * post condition: parser.current == parser.END_TAG of
     * ELEMENT_PARKING_LOT_FREE_SPOTS
     */
    private int parseParkingLotFreeSpotsTag()
            throws XmlPullParserException, IOException {
        int parsedParkingLotFreeSpots = -1;

        parser.require(XmlPullParser.START_TAG, null,
                ELEMENT_PARKING_LOT_FREE_SPOTS);

        parser.nextTag();
        // Integer.parseInt needs a plain decimal integer: "42" gives 42, while "42 " or "n/a"
        // throw NumberFormatException, which parse() wraps as an XmlParserException.
        parsedParkingLotFreeSpots = Integer.parseInt(parseLeafNode(ELEMENT_NUM));

        parser.nextTag();
        // After the num leaf, the next tag must be the closing parkingLotFreeSpots tag, so num
        // must be that element's only child.
        parser.require(XmlPullParser.END_TAG, null,
                ELEMENT_PARKING_LOT_FREE_SPOTS);

        return parsedParkingLotFreeSpots;
    }
}
