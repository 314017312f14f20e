package com.norrerel.kapark.manager;

import com.norrerel.kapark.demo.location.FakeLocationManager;
import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.entity.ParkingLotDirections;
import com.norrerel.kapark.entity.ParkingLotMapData;
import com.norrerel.kapark.exception.CurrentPositionException;
import com.norrerel.kapark.exception.DownloadParkingLotMapDataException;
import com.norrerel.kapark.exception.HttpDownloadException;
import com.norrerel.kapark.exception.XmlParserException;
import com.norrerel.kapark.listener.DownloadListener;
import com.norrerel.kapark.listener.ListenerWithResult;
import com.norrerel.kapark.settings.Settings;
import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.kapark.task.download.DownloadTask;
import com.norrerel.kapark.task.download.DownloadTaskFactory;
import com.norrerel.kapark.web.GoogleApiUrlCreator;
import com.norrerel.kapark.web.KAParkWebServiceUrlCreator;
import com.norrerel.kapark.xml.parser.kxml2.ParkingLotDirectionsXmlParser;
import com.openlapi.QualifiedCoordinates;
import com.sun.lwuit.geom.Dimension;

/**
 * Builds the map for one parking lot in a chain: current position, then a directions download from
 * the KA Park server, then a Google Static Map download drawing the returned polyline. On success
 * the listener receives a ParkingLotMapData holding only the map image bytes. Any failure along
 * the chain reaches the listener as a DownloadParkingLotMapDataException.
 */
public class ParkingLotMapDataManager {

	/**
	 * <p>
	 * Percentage resize of screen, in which appear Google Static Map (from top to bottom screen).
	 * </p>
	 */
	private static final double GOOGLE_STATIC_MAP_RESIZE_RATIO = 0.21;

	/**
	 * Listener that can be notify on result or failure
	 */
	private final ListenerWithResult listener;

	/**
	 * While the Location Manager is retrieving current position, this variable keep reference to request Parking Lot
	 */
	private ParkingLot destinationParkingLot;

	/**
	 * While the Location Manager is retrieving current position, this variable keep reference to last mobile current location
	 */
	private QualifiedCoordinates currentPosition;

	/**
	 * Inner class that listen to Google directions XML directions data download
	 */
	private class ParkingDirectionsDataDownloadListener extends DownloadListener {

		/** Google directions XML raw data downloaded */
		byte[] parkingDirectionsXMLRawData = null;

		/**
		 * When directions data download has terminated sucessfully, it creates the objects representung this data
		 */
		@Override
		public void operationCompleted(String downloadedURL, Object downloadedObject) {

			try {
				if (!(downloadedObject instanceof byte[])) {
					// The exception carries no message of its own, so the text is supplied
					// separately.
					reportDownloadParkingMapDataExceptionToListener(new HttpDownloadException(), "cannot download directions (type not supported).");

				} else {
					// parse Google directions
					parkingDirectionsXMLRawData = (byte[]) downloadedObject;
					ParkingLotDirectionsXmlParser parser = new ParkingLotDirectionsXmlParser(parkingDirectionsXMLRawData);
					ParkingLotDirections parkingDirections = parser.parse();

					// get Google Static Map
					downloadGoogleStaticMap(parkingDirections.getGoogleStaticMapsPolyline());
				}
			} catch (XmlParserException xpEx) {
				reportDownloadParkingMapDataExceptionToListener(xpEx, "cannot parse directions (" + xpEx.getMessage() + ").");
			} catch (Exception ex) {
				reportDownloadParkingMapDataExceptionToListener(ex, "cannot handle directions (" + ex.getMessage() + ").");
			}
		}

		/**
		 * In case of failure it will reported it to listener
		 * @param downloadEx occurred exception
		 */
		@Override
		public void operationFailed(Exception downloadEx) {
			reportDownloadParkingMapDataExceptionToListener(downloadEx, "cannot download directions (" + downloadEx.getMessage() + ").");
		}
	}

	/**
	 * Inner class that listen to Google Static Map download
	 */
	private class GoogleStaticMapDownloadListener extends DownloadListener {

		/**
		 * When map download has terminated sucessfully, it creates the objects representung this data
		 */
		@Override
		public void operationCompleted(String downloadedURL, Object downloadedObject) {
			if (!(downloadedObject instanceof byte[])) {
				// The single-argument report reuses this exception's own message.
				reportDownloadParkingMapDataExceptionToListener(new HttpDownloadException("cannot download map (type not supported)."));

			} else {
				byte[] mapImageData = (byte[]) downloadedObject;

				ParkingLotMapData parkingMapData = new ParkingLotMapData();

				parkingMapData.setGoogleStaticMapBytes(mapImageData);

				listener.operationCompleted(parkingMapData);
			}
		}

		/**
		 * In case of failure it will reported it to listener
		 */
		@Override
		public void operationFailed(Exception downloadEx) {
			reportDownloadParkingMapDataExceptionToListener(downloadEx, "cannot download map (" + downloadEx.getMessage() + ").");
		}
	}

	/**
	 * It creates an instance of this manager using another class, which implements ListenerInterface, as listener
	 * @param listener listener that can be notified on result success or failure
	 */
	public ParkingLotMapDataManager(ListenerWithResult listener) {
		this.listener = listener;
	}

	/**
	 * It start to retrieve. First of all, it gets current location from the location manager, then it starts a download task to
	 * download directions data from KA Park server through XML files.
	 */
	public void retrieveParkingMapData(ParkingLot parkingLot) {

		// These fields carry state from this call into the two download listeners. A new request
		// made before the chain ends overwrites them for the pending downloads.
		destinationParkingLot = parkingLot;
		try {
			// The position always comes from FakeLocationManager here, whatever the demo mode.
			LocationManagerInterface locationManager = new FakeLocationManager();
			currentPosition = locationManager.retrieveCurrentPosition();

			// get directions from KA Park server through HTTP connection
			String url = KAParkWebServiceUrlCreator.createParkingLotDirectionsDataURL(currentPosition, destinationParkingLot);
			DownloadTask parkingDirectionsDataXMLDownload = DownloadTaskFactory.create(url, new ParkingDirectionsDataDownloadListener());
			TaskEngine.getInstance().executeTask(parkingDirectionsDataXMLDownload);

		} catch (CurrentPositionException cpEx) {
			reportDownloadParkingMapDataExceptionToListener(cpEx, "an error occourred while retrieving the current position (" + cpEx.getMessage() + ").");

		} catch (Exception ex) {
			reportDownloadParkingMapDataExceptionToListener(ex, "cannot download map data (" + ex.getMessage() + ").");
		}
	}

	/**
	 * It gets only the returnd polyline from the the downloaded Google Directions.
	 * <p>
	 * Then it gets Google Static Map (with driving direction). Google Static Maps API allow to passes caminate string (polyline format) in the URL creation,
	 * the resulting map draw these paths over the map.
	 * </p>
	 * @param googleStaticMapPolyline polyline of the route
	 */
	private void downloadGoogleStaticMap(String googleStaticMapPolyline) {

		// get Google Static Maps from Google Server (with driving directions) through HTTP connection
		String googleStaticMapUrl = GoogleApiUrlCreator.createGoogleStaticMapsAPIURL(currentPosition, 
				destinationParkingLot.getParkingLotPosition(), calculateMapSizeFromFrame(), googleStaticMapPolyline, false);
		DownloadTask googleStaticMapDownload = DownloadTaskFactory.create(googleStaticMapUrl, new GoogleStaticMapDownloadListener());
		TaskEngine.getInstance().executeTask(googleStaticMapDownload);
	}

	/**
	 * <p>
	 * It calculates map image size from frame size, saved in Settings properties or system properties.
	 * Also, it reduces map height by GOOGLE_STATIC_MAP_RESIZE_RATIO.
	 * </p>
	 * @return map image size
	 */
	private Dimension calculateMapSizeFromFrame() {

		// parseInt throws NumberFormatException if the setting is not a plain integer.
		int screenDefHeight = Integer.parseInt(Settings.getSettingValue(Settings.LILLIPUT_FRAME_HEIGHT));
		int screenDefWidth = Integer.parseInt(Settings.getSettingValue(Settings.LILLIPUT_FRAME_WIDTH));

		// A system property, when set to a valid integer, overrides the Settings value. Otherwise
		// the Settings value is used.
		int displayHeight = Integer.getInteger("norrerel.xlet.frame.height", screenDefHeight);
		int displayWidth = Integer.getInteger("norrerel.xlet.frame.width", screenDefWidth);

		// The height is truncated after the cut. For example, 576 - 576 * 0.21 = 455.04, giving
		// 455. The width is kept unchanged.
		int mapHeight = (int) (displayHeight - (displayHeight * GOOGLE_STATIC_MAP_RESIZE_RATIO));

		return new Dimension(displayWidth, mapHeight);
	}

	/**
	 * Report the exception to listener
	 * @param ex occurred exception
	 */
	private void reportDownloadParkingMapDataExceptionToListener(Exception ex) {
		DownloadParkingLotMapDataException dmdEx = new DownloadParkingLotMapDataException(ex.getMessage());
		dmdEx.initCause(ex);
		listener.operationFailed(dmdEx);
	}

	/**
	 * Report the exception to listener
	 * @param ex occurred exception
	 * @param message exception message
	 */
	private void reportDownloadParkingMapDataExceptionToListener(Exception ex, String message) {
		DownloadParkingLotMapDataException dmdEx = new DownloadParkingLotMapDataException(message);
		dmdEx.initCause(ex);
		listener.operationFailed(dmdEx);
	}
}
