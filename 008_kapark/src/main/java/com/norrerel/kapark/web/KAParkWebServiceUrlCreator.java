package com.norrerel.kapark.web;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.exception.ReadUserSettingsException;
import com.norrerel.kapark.settings.Settings;
import com.openlapi.Coordinates;

import java.net.URLEncoder;

public class KAParkWebServiceUrlCreator 
{
  //////////////////////////////////////////////////////////////////////////////
	
  // Yahoo Query Language (YQL) base url.
	public static final String YQL_BASE_URL = "http://query.yahooapis.com/v1/public/yql";
	
  // Name of the KAPark Yahoo ODT file containing the parking lot directions data.
	public static final String PARK_DIRECTIONS_DATA_ODT = "parkingLotDirectionsData.xml";
	
  // Name of the KAPark Yahoo ODT file containing the free spots number.
	public static final String PARK_FREE_NUM_ODT = "parkingLotFreeSpotsNum.xml";
	
  // Query language q parameter.
	private static final String YQL_QUERY_PARAMETER = "q=";
	
  /* 
   * Query language parameters for the KAPark Yahoo ODT file containing the parking lot free spots number.
   */
	private static final String KAPARK_PARK_URL_PARAMETER = "parkURL="; 
	
	/* 
	 * Query language parameters for the KAPark Yahoo ODT file containing the parking lot directions data.
	 */
	private static final String KAPARK_ORIGIN_PARAMETER = "origin=";
	private static final String KAPARK_DESTINATION_PARAMETER = "destination=";
  
	// url of the folder containing the KAPark Yahoo! ODT files
	private static final String YAHOO_ODT_FOLDER_URL = Settings.getSettingValue(Settings.YAHOO_ODT_FOLDER_URL);
	
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates the KAPark Yahoo! ODT parking lot directions url.
	 * 
	 * @param currentPosition 
	 * @param destinationParkingLot
	 * @return url
	 * @throws Exception 
	 */
	public static String createParkingLotDirectionsDataURL(final Coordinates currentPosition,
												   final ParkingLot destinationParkingLot) throws Exception
	{
		final String currentPositionString = currentPosition.getLatitude() + "," + currentPosition.getLongitude();
		final String destinationString = destinationParkingLot.getParkingLotPosition().getLatitude() + "," +
									   destinationParkingLot.getParkingLotPosition().getLongitude();
		
		// check if the YAHOO_ODT_FOLDER_URL has been set; otherwise throw an exception.
		checkYahooODTFolderURL();
	
		final StringBuffer query = new StringBuffer();
	  
	  query.append("use '" + YAHOO_ODT_FOLDER_URL + "/" + PARK_DIRECTIONS_DATA_ODT + "' as parkingLotDirections; ");
	  query.append( "select * from parkingLotDirections where ");
	  query.append(KAPARK_ORIGIN_PARAMETER).append("'").append(currentPositionString).append("'").append("and ");
	  query.append(KAPARK_DESTINATION_PARAMETER).append("'").append(destinationString).append("'").append(";");
	  
	  final StringBuffer URL = new StringBuffer();

	  // append the YQL base url.
	  URL.append(YQL_BASE_URL);
	  
	  // append the query paramater.
	  URL.append("?").append(YQL_QUERY_PARAMETER);
	  
	  // encode the query
	  URL.append(URLEncoder.encode(query.toString(),"UTF-8"));
	  
	  return URL.toString();
	}

		//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates the KAPark Yahoo! ODT parking lot free spots number url starting from the intermediary parking lot url 
   * ODT response
	 * 
	 * @param parkingLotUrl the url of the parking lot which has free spots.
	 * @return url 
	 * @throws Exception
	 */
	public static String createParkingLotFreeSpotsNumURL(final String parkingLotUrl) throws Exception
	{
		// check if the YAHOO_ODT_FOLDER_URL has been set; otherwise throw an exception.
		checkYahooODTFolderURL();
		
		final StringBuffer query = new StringBuffer();

	  query.append("use '" + YAHOO_ODT_FOLDER_URL + "/" + PARK_FREE_NUM_ODT + "' as parkFreeNumODT; ");
	  query.append("select * from parkFreeNumODT where ");
	  query.append(KAPARK_PARK_URL_PARAMETER).append("'").append(parkingLotUrl).append("'");
	  
	  final StringBuffer URL = new StringBuffer();

	  // append the YQL base url.
	  URL.append(YQL_BASE_URL);
	  
	  // append the query paramater.
	  URL.append("?").append(YQL_QUERY_PARAMETER);
	  
	  // encode the query
	  URL.append(URLEncoder.encode(query.toString(),"UTF-8"));
	  
	  return URL.toString();
	}

	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Checks if the YAHOO_ODT_FOLDER_URL has been set; otherwise throws an exception. 
	 *
	 * @throws ReadUserSettingsException
	 */
	private static void checkYahooODTFolderURL() throws ReadUserSettingsException
	{
		if (YAHOO_ODT_FOLDER_URL == null)
		{
			throw new ReadUserSettingsException("Set the property " + Settings.YAHOO_ODT_FOLDER_URL + " in settings.properties");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
}
