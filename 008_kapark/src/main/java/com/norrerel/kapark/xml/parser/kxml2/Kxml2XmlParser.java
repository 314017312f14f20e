package com.norrerel.kapark.xml.parser.kxml2;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for the kXML-based parsers.
 *
 * The XML documents are parsed top-down: after each call of
 * KXmlParser.nextTag() the tag that is processed next is checked immediately.
 */
public abstract class Kxml2XmlParser {

    protected KXmlParser parser;

    protected String parseLeafNode(String leafNodeElement) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, leafNodeElement);
        String parsedString = parser.nextText();

        parser.require(XmlPullParser.END_TAG, null, leafNodeElement);

        return parsedString;
    }
}
