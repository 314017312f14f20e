/*
 * Builds request URLs for two Google Maps web services by appending query parameters to fixed
 * endpoint strings in a StringBuffer. The distance-matrix builder writes one origin followed by a
 * pipe-separated list of destinations. The static-map builder writes the image size, a styled path
 * taken from an already encoded polyline, and two styled markers for origin and destination. Both
 * end with the sensor flag. The methods are static and keep no state, and no value is URL-escaped.
 */
package com.norrerel.kapark.web;

import com.openlapi.Coordinates;
import com.sun.lwuit.geom.Dimension;

import java.util.List;

public class GoogleApiUrlCreator 
{
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 *  Base URL of the Google Maps APIs.
	 */
	public static final String GOOGLE_API_BASE_URL = "http://maps.googleapis.com/maps/api";
	
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 *  URL of the Google Distance Matrix API, returning XML.
	 */
	public static final String GOOGLE_DISTANCE_MATRIX_API_URL = GOOGLE_API_BASE_URL + "/distancematrix/xml?";
	
	//////////////////////////////////////////////////////////////////////////////
	
	/**
   * 	The Google Maps Static API creates a map image from URL parameters sent through a standard
   * 	HTTP request.
	 */
	public static final String GOOGLE_STATIC_MAPS_API_URL = GOOGLE_API_BASE_URL + "/staticmap?";

	//////////////////////////////////////////////////////////////////////////////
	
	/**
   * 	Sensor parameter, telling whether the position comes from a sensor.
	 */
  private static final String SENSOR_API_PARAMETER = "sensor=";
	
	//////////////////////////////////////////////////////////////////////////////

	public static String createGoogleDistanceMatrixAPIURL(final Coordinates origin, 
														final List<Coordinates> destinations,
														final boolean sensor)
	{										
		final String ORIGINS_API_PARAMETER = "origins=";
		final String DESTINATIONS_API_PARAMETER = "destinations=";
		
		final StringBuffer URL = new StringBuffer();
		
		// service URL
		URL.append(GOOGLE_DISTANCE_MATRIX_API_URL);
		
		// origins 
		URL.append(ORIGINS_API_PARAMETER);
		// Latitude and longitude are concatenated as decimal text, e.g. 45.46 and 9.19 give
		// "45.46,9.19".
		URL.append(origin.getLatitude() + "," + origin.getLongitude());

		URL.append("&");

		// destinations
		URL.append(DESTINATIONS_API_PARAMETER);
		Coordinates nextCoordinates = null;
		// Every destination is followed by "|", so the buffer always ends with one extra separator
		// after the loop.
		for (int i=0; i< destinations.size(); i++)
		{
			nextCoordinates = destinations.get(i);
			URL.append(nextCoordinates.getLatitude() + "," + nextCoordinates.getLongitude() + "|");
		}
		// Strips that last "|" and starts the next parameter, e.g. "1.0,2.0|3.0,4.0|" becomes
		// "1.0,2.0|3.0,4.0&".
		URL.deleteCharAt(URL.length()-1).append("&");
		
		// sensor
		URL.append(SENSOR_API_PARAMETER);
		// The API expects the literal words true or false here.
		if (sensor)
		{
			URL.append("true");
		}
		else
		{
			URL.append("false");
		}
	
		return URL.toString();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public static String createGoogleStaticMapsAPIURL(final Coordinates origin,
     											      final Coordinates destination,
													  final Dimension mapDimension,
													  final String encodedPathPolyline,
													  final boolean sensor)

	{
		// initialize parameters
		final String SIZE_API_PARAMETER = "size=";
		final String PATH_API_PARAMETER = "path=";
		final String MARKERS_API_PARAMETER = "markers=";

		// Width and height form the size value, e.g. 320 and 240 give "size=320x240".
		final long mapWidth = mapDimension.getWidth();
		final long mapHeight = mapDimension.getHeight();

		// path parameter attributes
		final String pathWeight = "weight:4";
		final String pathColor = "color:navy";
		// The "enc:" prefix marks the path as an encoded polyline, which is appended exactly as
		// passed in.
		final String pathEnc = "enc:";
		
		// first marker (further syntax: <lat>,<lng>) 
		final String sourceMarkerSize = "size:small";
		final String sourceMarkerColor = "color:green";
		
		// second marker
		final String destinationMarkerSize = "size:mid";
		final String destinationMarkerColor = "color:blue";
		final String destinationMarkerLabel = "label:P";
		
		// make use of stringbuffer class
		final StringBuffer URL = new StringBuffer();
		
		// service URL
		URL.append(GOOGLE_STATIC_MAPS_API_URL);
		
		// size parameter
		URL.append(SIZE_API_PARAMETER).append(mapWidth).append("x").append(mapHeight);
  
		URL.append("&");
		
		// path parameter
		URL.append(PATH_API_PARAMETER + pathWeight + "|" + pathColor + "|" + pathEnc + encodedPathPolyline);
	
		URL.append("&");
	
		// Origin marker: small and green, with its coordinates after the last "|".
		URL.append(MARKERS_API_PARAMETER).append(sourceMarkerSize).append("|").append(sourceMarkerColor).append("|");
		URL.append(origin.getLatitude() + "," + origin.getLongitude());
		
		URL.append("&");
		
		// Destination marker: mid-sized, blue and labelled P, so it stands apart from the origin
		// marker.
		URL.append(MARKERS_API_PARAMETER).append(destinationMarkerSize).append("|").append(destinationMarkerColor).append("|").append(destinationMarkerLabel).append("|");
		URL.append(destination.getLatitude() + "," + destination.getLongitude());
		
		URL.append("&");
		
		// sensor parameter
		URL.append(SENSOR_API_PARAMETER);
		// Appending a boolean writes "true" or "false", the same text the if/else writes in the
		// distance-matrix builder.
		URL.append(sensor);
		
		return URL.toString();
		
	}

	//////////////////////////////////////////////////////////////////////////////
	
}
