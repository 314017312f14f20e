package com.norrerel.kapark.manager;

import com.norrerel.kapark.entity.GoogleDistanceMatrix;
import com.norrerel.kapark.entity.GoogleDistanceMatrixElement;
import com.norrerel.kapark.entity.GoogleDistanceMatrixRow;
import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.exception.DownloadParkingLotDistanceDataException;
import com.norrerel.kapark.exception.FileReaderException;
import com.norrerel.kapark.exception.RetrieveParkingLotsDataException;
import com.norrerel.kapark.exception.XmlParserException;
import com.norrerel.kapark.listener.ListenerWithResult;
import com.norrerel.kapark.settings.Settings;
import com.norrerel.kapark.task.fileRead.ClassLoaderFileRead;
import com.norrerel.kapark.xml.parser.kxml2.ParkingLotsDbXmlParser;
import com.openlapi.Coordinates;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Manager class that retrieves and parses parking lots.
 * </p>
 */
public class ParkingLotManager {

	/**
	 * Listener that can be notify on result or failure
	 */
	private final ListenerWithResult listener;

	/**
	 * List of parking lots. Each object keeps reference to all parking infos (like coordinates, current distance and so on).
	 */
	private List<ParkingLot> parkingLotsList;

	/**
	 * Inner class that listen to distance matrix XML distance data download
	 */
	private class ParkingLotDistanceDataManagerListener extends ListenerWithResult {

		/**
		 * When distance matrix data download has terminated successfully, it creates the objects representing this data
		 */
		@Override
		public void operationCompleted(Object downloadResult) {
			if (!(downloadResult instanceof GoogleDistanceMatrix)) {
				operationFailed(new DownloadParkingLotDistanceDataException("cannot download parking lots distance data (type not supported)."));
			} else {
				// fill parking lots with last distance data infos
				GoogleDistanceMatrix distanceMatrix = (GoogleDistanceMatrix)downloadResult;
				fillParkingLotsWithDistanceInfos(distanceMatrix);
				returnParkingLotsListToListener();
			}
		}

		/**
		 * In case of failure it will tries to return local parking lots list to listener
		 * @param ex occurred exception
		 */
		@Override
		public void operationFailed(Exception ex) {
			// A distance failure is not passed on as a failure. The listener still receives the
			// list, carrying whatever distance values the lots already had.
			ex.printStackTrace();

			returnParkingLotsListToListener();
		}
	}

	/**
	 * It creates an instance of this manager using another class, which implements ListenerInterface, as listener
	 * @param listener listener that can be notified on result success or failure
	 */
	public ParkingLotManager(ListenerWithResult listener) {
		this.listener = listener;

		// Starts empty so the first retrieveParkingLotsList call loads the local XML.
		parkingLotsList = new ArrayList<ParkingLot>();
	}

	/**
	 * It loads parking lots data from local XML file. Then it gets updated lots distance data from another Google server (Distance Matrix API).
	 */
	public void retrieveParkingLotsList() {

		// Local data is parsed only once. Later calls reuse the same ParkingLot objects and
		// refresh only the distances. If the parsed list is empty, every call parses the file
		// again.
		if (parkingLotsList.isEmpty()) {
			try {
				// parking lots data
				parkingLotsList = loadParkingLotsLocalData();
			} catch (XmlParserException xpEx) {
				reportRetrieveParkingLotsDataExceptionToListener(xpEx, "cannot parse parking lots data (" + xpEx.getMessage() + ").");
				// On a load failure, distance retrieval is skipped and only the failure is
				// reported.
				return;
			} catch (Exception ex) {
				reportRetrieveParkingLotsDataExceptionToListener(ex, "cannot load parking lots data (" + ex.getMessage() + ").");
				return;
			}
		}
		retrieveParkingLotsDistanceData();
	}

	/**
	 * It load parking lots data with coordinates and other info from local data file (XML), read through the class loader.
	 * @return list of parking lots with some information (like their coordinates)
	 * @throws FileReaderException
	 * @throws XmlPullParserException
	 * @throws XmlParserException
	 */
	private List<ParkingLot> loadParkingLotsLocalData() throws FileReaderException, XmlPullParserException, XmlParserException {

		// Get parking lots landmarks data from local xml
		byte[] parkingLotsXMLRawData = ClassLoaderFileRead.readFile(Settings.getSettingValue(Settings.PARKING_LOTS_DB_XML));

		// Parse parking lots landmarks data
		ParkingLotsDbXmlParser parkingLotsDbParser = new ParkingLotsDbXmlParser(parkingLotsXMLRawData);
		List<ParkingLot> parkingLots = parkingLotsDbParser.parse();

		return parkingLots;
	}

	/**
	 * It start to retrieve distance data related to local parking lots list, from Google API through HTTP connection.
	 */
	private void retrieveParkingLotsDistanceData() {

		// collect all parking lot coordinate in one list (for Google Distance Matrix URL creation)
		List<Coordinates> parkingLotsCoordinates = new ArrayList<Coordinates>();
		// Coordinates are added in list order. fillParkingLotsWithDistanceInfos relies on this,
		// matching matrix element i to parking lot i.
		for (int i=0; i < parkingLotsList.size(); i++) {
			ParkingLot parking = parkingLotsList.get(i);
			parkingLotsCoordinates.add(parking.getParkingLotPosition());
		}

		ParkingLotDistanceDataManager distanceManager = new ParkingLotDistanceDataManager(new ParkingLotDistanceDataManagerListener());
		distanceManager.retrieveParkingLotsDistanceMatrix(parkingLotsCoordinates);
	}

	/**
	 * It returns parking lots list to initial listener. before that, it resets parking lots free spots number.
	 */
	private void returnParkingLotsListToListener() {

		// Every returned list has free spots reset to UNKNOWN, including lots that a free-spots
		// download had already filled in.
		resetParkingLotFreeSpotsNum();

		// shallow copy of the list
		List<ParkingLot> resettedParkingLotsList = new ArrayList<ParkingLot>(parkingLotsList);
		listener.operationCompleted(resettedParkingLotsList);
	}

	/**
	 * It fills parking lots list with last distance information
	 * @param distanceMatrix distance matrix
	 */
	private void fillParkingLotsWithDistanceInfos(GoogleDistanceMatrix distanceMatrix) {

		GoogleDistanceMatrixElement distanceElement = null;
		// Only the row at index 1 is read. Its elements follow the destination order of the
		// coordinates list.
		GoogleDistanceMatrixRow distanceMatrixRow = distanceMatrix.getDistanceMatrixRow(1);
		ParkingLot parking = null;
		for (int i = 0; i < distanceMatrixRow.destinations(); i++) {
			distanceElement = distanceMatrixRow.get(i);
			// If the row has more destinations than the list has lots, get(i) throws. Lots beyond
			// the row's destination count keep their old distance data.
			parking = parkingLotsList.get(i);

			parking.setDistanceFromCurrentPosition(distanceElement.getDistanceText());
			parking.setTimeFromCurrentPosition(distanceElement.getTimeText());
			parking.setDistanceValueFromCurrentPosition(distanceElement.getDistanceValue());
			parking.setTimeValueFromCurrentPosition(distanceElement.getTimeValue());
		}
	}

	/**
	 * It resets all information related to parking lots free spots number
	 */
	private void resetParkingLotFreeSpotsNum() {

		// set free spots number to unknown before returning it to listener, ParkingLotFreeSpotsNumManager gets this value from KA Park API
		ParkingLot parking = null;
		for (int i=0; i < parkingLotsList.size(); i++) {
			parking = parkingLotsList.get(i);
			parking.setFreeSpots(ParkingLot.FREE_SPOTS_NUM_UNKNOWN); // I setup this value to unknown number of free spots (not downloaded yet)
		}
	}
	
	/**
	 * Report the exception to listener
	 * @param ex occurred exception
	 * @param message exception message
	 */
	private void reportRetrieveParkingLotsDataExceptionToListener(Exception ex, String message) {
		RetrieveParkingLotsDataException rpdEx = new RetrieveParkingLotsDataException(message);
		// The cause is attached separately because the exception is built from a message only.
		rpdEx.initCause(ex);
		listener.operationFailed(rpdEx);
	}
}
