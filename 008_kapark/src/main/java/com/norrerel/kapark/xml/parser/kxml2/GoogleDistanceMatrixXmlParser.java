/*
 * Turns a Google Distance Matrix API XML response, given as raw bytes, into a GoogleDistanceMatrix
 * that holds the origin and destination address lists and one row of per-destination elements for
 * each row tag. The constructor binds a KXmlParser to the bytes, and parse() then descends
 * top-down through the response, row and element tags. Each private method starts on its element's
 * start tag and leaves the parser on that element's end tag. Any failure in parse(), including a
 * non-OK status or a non-numeric value, reaches the caller as an XmlParserException.
 */
package com.norrerel.kapark.xml.parser.kxml2;

import static com.norrerel.kapark.xml.GoogleDistanceMatrixXmlConstants.*;

import com.norrerel.kapark.entity.GoogleDistanceMatrix;
import com.norrerel.kapark.entity.GoogleDistanceMatrixElement;
import com.norrerel.kapark.entity.GoogleDistanceMatrixRow;
import com.norrerel.kapark.exception.APIResponseException;
import com.norrerel.kapark.exception.XmlParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML-Parser which maps XML-raw-data (byte[]) to an entity
 * ({@link GoogleDistanceMatrix}).
 */
public class GoogleDistanceMatrixXmlParser extends Kxml2XmlParser {

    /**
     * Held so that parse() can close it once parsing ends or fails.
     */
    private final InputStream inputStream;

    public GoogleDistanceMatrixXmlParser(byte[] distanceMatrixXMLRawData)
            throws XmlParserException {
        super();

        inputStream = new ByteArrayInputStream(distanceMatrixXMLRawData);
        // An InputStreamReader built without a charset decodes with the platform default encoding,
        // not with the encoding declared in the XML.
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

    /**
     * The stream is closed in the inner finally before the outer catch runs, so it is closed on
     * success and on failure alike. Every exception, checked or unchecked such as
     * NumberFormatException, is rethrown as an XmlParserException carrying the original message
     * and cause.
     */
    public GoogleDistanceMatrix parse() throws XmlParserException {
        GoogleDistanceMatrix distanceMatrix = new GoogleDistanceMatrix();

        try {
            try {
                // read all data/tokens until the first start tag is found
                parser.nextTag();

                distanceMatrix = parseDistanceMatrixResponseTag();
            } finally {
                inputStream.close();
            }

        } catch (Exception ex) {
            XmlParserException xpEx = new XmlParserException(ex.getMessage());
            xpEx.initCause(ex);
            throw xpEx;
        }

        return distanceMatrix;
    }

    /**
     * An empty response element yields an empty matrix, because the loop body never runs and the
     * parser already stands on the closing tag. Otherwise the body runs once, since it ends in
     * break, and expects a status leaf, then any mix of origin and destination address leaves,
     * then at least one row.
     */
    private GoogleDistanceMatrix parseDistanceMatrixResponseTag()
            throws XmlPullParserException, IOException, APIResponseException {
        GoogleDistanceMatrix distanceMatrix = new GoogleDistanceMatrix();

        parser.require(XmlPullParser.START_TAG, null,
                ELEMENT_DISTANCE_MATRIX_RESPONSE);

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String statusCode = parseLeafNode(ELEMENT_STATUS);
            // The comparison is case-sensitive, and any status other than OK aborts the whole
            // parse through APIResponseException.
            if (!statusCode.equals("OK")) {
                throw new APIResponseException("Google Distance Matrix API error: " + statusCode);
            }

            List<String> originAddresses = new ArrayList<String>();
            List<String> destinationAddresses = new ArrayList<String>();

            // collect the addresses until the first row tag is reached
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(ELEMENT_ORIGIN_ADDRESS)) {
                    originAddresses.add(parseLeafNode(ELEMENT_ORIGIN_ADDRESS));
                } else if (parser.getName().equals(ELEMENT_DESTINATION_ADDRESS)) {
                    destinationAddresses.add(parseLeafNode(ELEMENT_DESTINATION_ADDRESS));
                } else {
                    // Leaves the parser on the first tag that is not an address, and parseRowTag
                    // requires that tag to be a row start tag, so a response with addresses but no
                    // row fails.
                    break;
                }
            }

            distanceMatrix.setOriginAddresses(originAddresses);
            distanceMatrix.setDestinationAddresses(destinationAddresses);

            GoogleDistanceMatrixRow row = parseRowTag();
            distanceMatrix.addDistanceMatrixRow(row);
            // the rows of further origins follow the first one
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // The loop stops when nextTag reaches the response end tag; any other start tag
                // here fails the require in parseRowTag.
                distanceMatrix.addDistanceMatrixRow(parseRowTag());
            }
            // The response is read in a single pass, so the outer while only serves to tell an
            // empty response apart.
            break;
        }

        parser.require(XmlPullParser.END_TAG, null,
                ELEMENT_DISTANCE_MATRIX_RESPONSE);

        return distanceMatrix;
    }

    /**
     * post condition: parser.current == parser.END_TAG of ELEMENT_ROW
     */
    private GoogleDistanceMatrixRow parseRowTag()
            throws XmlPullParserException, IOException, APIResponseException {
        GoogleDistanceMatrixRow parsedRow = new GoogleDistanceMatrixRow();

        parser.require(XmlPullParser.START_TAG, null,
                ELEMENT_ROW);

        GoogleDistanceMatrixElement element = null;

        // Each child of the row becomes one element and is added to the row in document order.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            element = new GoogleDistanceMatrixElement();

            parser.require(XmlPullParser.START_TAG, null,
                    ELEMENT_ELEMENT);

            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // On a non-OK element status only the two n.a. texts are set; continue returns to
                // the loop, whose next nextTag must then reach the element end tag.
                if (!parseLeafNode(ELEMENT_STATUS).equals("OK")) {
                    // no route to this destination: no duration and distance follow
                    element.setTimeText("n.a.");
                    element.setDistanceText("n.a.");
                    continue;
                }

                // An OK status must be followed by duration and then distance, in that order.
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null,
                        ELEMENT_DURATION);
                // Each pass reads a value leaf and then a text leaf; for
                // <value>600</value><text>10 mins</text> it sets timeValue to 600 and timeText to
                // "10 mins". A value that Integer.parseInt rejects ends the parse with an error.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    element.setTimeValue(Integer.parseInt(parseLeafNode(ELEMENT_VALUE)));
                    parser.nextTag();
                    element.setTimeText(parseLeafNode(ELEMENT_TEXT));
                }
                parser.require(XmlPullParser.END_TAG, null,
                        ELEMENT_DURATION);

                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null,
                        ELEMENT_DISTANCE);
                // Uses the same value-then-text pairing as duration; for example, value 5000 and
                // text "5.0 km" set distanceValue to 5000 and distanceText to "5.0 km".
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    element.setDistanceValue(Integer.parseInt(parseLeafNode(ELEMENT_VALUE)));
                    parser.nextTag();
                    element.setDistanceText(parseLeafNode(ELEMENT_TEXT));
                }
                parser.require(XmlPullParser.END_TAG, null,
                        ELEMENT_DISTANCE);
            }

            parser.require(XmlPullParser.END_TAG, null,
                    ELEMENT_ELEMENT);

            parsedRow.addDestination(element);
        }

        parser.require(XmlPullParser.END_TAG, null,
                ELEMENT_ROW);

        return parsedRow;
    }
}
