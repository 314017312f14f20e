package com.norrerel.kapark.manager;

import com.norrerel.kapark.demo.location.FakeLocationManager;
import com.norrerel.kapark.entity.GoogleDistanceMatrix;
import com.norrerel.kapark.exception.CurrentPositionException;
import com.norrerel.kapark.exception.DownloadParkingLotDistanceDataException;
import com.norrerel.kapark.exception.HttpDownloadException;
import com.norrerel.kapark.exception.XmlParserException;
import com.norrerel.kapark.listener.DownloadListener;
import com.norrerel.kapark.listener.ListenerWithResult;
import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.kapark.task.download.DownloadTask;
import com.norrerel.kapark.task.download.DownloadTaskFactory;
import com.norrerel.kapark.web.GoogleApiUrlCreator;
import com.norrerel.kapark.xml.parser.kxml2.GoogleDistanceMatrixXmlParser;
import com.openlapi.Coordinates;
import com.openlapi.QualifiedCoordinates;

import java.util.List;

/**
 * <p>
 * Manager class that retrieves and parses parking lots distance data.
 * </p>
 */
public class ParkingLotDistanceDataManager {

	/**
	 * Listener that can be notify on result or failure
	 */
	private final ListenerWithResult listener;

	/**
	 * Inner class that listen to distance matrix XML distance data download
	 */
	private class DistanceMatrixDowloadListener extends DownloadListener {

		/** distance matrix XML raw data downloaded */
		byte[] distanceMatrixXMLRawData;

		/**
		 * When distance matrix data download has terminated sucessfully, it creates the objects representung this data
		 */
		@Override
		public void operationCompleted(String downloadedURL, Object downloadedObject) {
			try {
				if (!(downloadedObject instanceof byte[])) {
					reportDownloadParkingDistanceDataExceptionToListener(new HttpDownloadException(), "cannot download distance data (type not supported).");
				} else {
					// parse distance data
					distanceMatrixXMLRawData = (byte[])downloadedObject;
					GoogleDistanceMatrixXmlParser parser = new GoogleDistanceMatrixXmlParser(
							distanceMatrixXMLRawData);
					GoogleDistanceMatrix distanceMatrix = parser.parse();

					listener.operationCompleted(distanceMatrix);
				}

			} catch (XmlParserException xpEx) {
				reportDownloadParkingDistanceDataExceptionToListener(xpEx, "cannot parse distance data (" + xpEx.getMessage() + ").");
			}
		}

		/**
		 * In case of failure it will reported it to listener
		 */
		@Override
		public void operationFailed(Exception downloadEx) {
			reportDownloadParkingDistanceDataExceptionToListener(downloadEx, "cannot download distance data (" + downloadEx.getMessage() + ").");
		}
	}

	/**
	 * It creates an instance of this manager using another class, which implements ListenerInterface, as listener
	 * @param listener listener that can be notified on result success or failure
	 */
	public ParkingLotDistanceDataManager(ListenerWithResult listener) {
		this.listener = listener;
	}

	/**
	 * It start to retrieve. First of all, it gets current location from the location manager, then it starts a download task to
	 * download parkings distance data from Google API through XML files.
	 * @param parkingLotsCoordinates coordinates of each parking lot
	 */
	public void retrieveParkingLotsDistanceMatrix(List<Coordinates> parkingLotsCoordinates) {

		QualifiedCoordinates currentPosition = null;
		try {
			// get current position from the (fake) location manager
			LocationManagerInterface locationManager = new FakeLocationManager();
			currentPosition = locationManager.retrieveCurrentPosition();

			String url = GoogleApiUrlCreator.createGoogleDistanceMatrixAPIURL(currentPosition, parkingLotsCoordinates, false);

			// get destinations list from Google API throught HTTP connection
			DownloadTask distanceMatrixXMLDownload = DownloadTaskFactory.create(url, new DistanceMatrixDowloadListener());
			TaskEngine.getInstance().executeTaskASAP(distanceMatrixXMLDownload);

		} catch (CurrentPositionException cpEx) {
			reportDownloadParkingDistanceDataExceptionToListener(cpEx, "an error occourred while retrieving the current position (" + cpEx.getMessage() + ")");
		}
	}

	/**
	 * Report the exception to listener
	 * @param cause occurred exception
	 * @param message exception message
	 */
	private void reportDownloadParkingDistanceDataExceptionToListener(Exception cause, String message) {
		DownloadParkingLotDistanceDataException dddEx = new DownloadParkingLotDistanceDataException(message);
		dddEx.initCause(cause);
		listener.operationFailed(dddEx);
	}
}
