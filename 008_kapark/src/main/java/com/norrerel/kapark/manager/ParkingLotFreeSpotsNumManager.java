package com.norrerel.kapark.manager;

import static com.norrerel.kapark.demo.settings.DemoSettings.FAKE_WAITING;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.exception.XmlParserException;
import com.norrerel.kapark.listener.DownloadListener;
import com.norrerel.kapark.listener.SimpleListener;
import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.kapark.task.download.DownloadTask;
import com.norrerel.kapark.task.download.DownloadTaskFactory;
import com.norrerel.kapark.web.KAParkWebServiceUrlCreator;
import com.norrerel.kapark.xlet.KAParkXlet;
import com.norrerel.kapark.xml.parser.kxml2.ParkingLotFreeSpotsNumXmlParser;

/**
 * <p>
 * Manager class that retrieves and parses parking lot free spots number.
 * </p>
 * 
 */
public class ParkingLotFreeSpotsNumManager {

	/**
	 * Listener that can be notify on result or failure
	 */
	private final SimpleListener listener;
	
	/**
	 * Parking lot where try to get number of free spots
	 */
	private ParkingLot parkingLot;
	
	/**
	 * Inner class that listen to parking lot free spots number XML data download
	 */
	private class ParkingFreeSpotsNumberDownloadListener extends DownloadListener {

		/**
		 * When free spots number download has terminated sucessfully, it creates the objects representung this data
		 */
		public void operationCompleted(String downloadedURL, Object downloadedObject) {
			byte[] parkingFreeSpotsNumXMLRawData = null;
			if (!(downloadedObject instanceof byte[])) {
				operationFailed(new Exception("cannot download free spots data (type not supported)."));
			} else {
				try {
					// parse free spots number data
					parkingFreeSpotsNumXMLRawData = (byte[]) downloadedObject;
					ParkingLotFreeSpotsNumXmlParser parser = new ParkingLotFreeSpotsNumXmlParser(parkingFreeSpotsNumXMLRawData);
					int freeParkingSpotsNum = parser.parse();
					parkingLot.setFreeSpots(freeParkingSpotsNum);
					
					listener.operationCompleted();
				} catch (XmlParserException xpEx) {
					reportDownloadParkingLotFreeSpotsNumExceptionToListener(xpEx, "cannot parse free spots data (" + xpEx.getMessage() + ").");
				} catch (Exception ex) {
					reportDownloadParkingLotFreeSpotsNumExceptionToListener(ex, "cannot handle free spots data (" + ex.getMessage() + ").");
				}
			}
		}

		/**
		 * In case of failure it will reported it
		 */
		public void operationFailed(Exception downloadEx) {
			reportDownloadParkingLotFreeSpotsNumExceptionToListener(downloadEx);
		}
	}
	
	/**
	 * It creates an instance of this manager using another class, which implements ListenerInterface, as listener
	 * @param listener listener that can be notified on result success or failure
	 */
	public ParkingLotFreeSpotsNumManager(SimpleListener listener) {
		// The listener is fixed for the manager's lifetime. Every retrieval reports back to it,
		// both on success and on failure.
		this.listener = listener;
	}
		
	/**
	 * It start to retrieve. In demo mode it emulates the download, otherwise it starts a download task to
	 * download parking lot free spots number from KA Park API through XML files.
	 * @param parkingLot parking lot whose free spots number is retrieved
	 */
	public void retrieveParkingLotFreeSpotsNum(ParkingLot parkingLot) {
		// Only one lot is tracked at a time. A second call before the first finishes replaces this
		// field, so the earlier result is written into the newer lot.
		this.parkingLot = parkingLot;
		// Set before any work starts so the lot reads as "updating" straight away. No failure path
		// resets it, so after a failure the lot stays FREE_SPOTS_NUM_UPDATING.
		parkingLot.setFreeSpots(ParkingLot.FREE_SPOTS_NUM_UPDATING); 	// I setup this value to unknown number of free spots (downloading)
		
		try {
			if (KAParkXlet.demoMode) {
				TaskEngine.getInstance().executeTask(new Runnable() {
					public void run() {		
						// The emulation runs on the task engine, so its busy-wait delay does not
						// block the caller.
						emulateParkingLotFreeSpotsNumDownload();
					}
				});
			} else {
				String url = KAParkWebServiceUrlCreator.createParkingLotFreeSpotsNumURL(parkingLot.getParkingLotContacts().getUrl());
				// get free spots number from KA Park server through HTTP connection
				DownloadTask parkingFreeNumDownload = DownloadTaskFactory.create(url, new ParkingFreeSpotsNumberDownloadListener());
				TaskEngine.getInstance().executeTask(parkingFreeNumDownload);
			}
		} catch (Exception e) {
			// Errors raised synchronously, such as URL creation or task submission, reach the same
			// listener as asynchronous ones. The listener may therefore be called on the caller's
			// thread or on a task thread.
			reportDownloadParkingLotFreeSpotsNumExceptionToListener(e, e.getMessage());
		}
	}
	
	private void emulateParkingLotFreeSpotsNumDownload() {
		
		System.out.print("generating random parking lot free spots number... ");
		
		// Emulate delay
		for (int i=0; i < FAKE_WAITING; i++) {
		}
		
		int randomParkingFreeNumber = generateFakeParkingLotFreeSpotsNumber();

		System.out.println("... done");

		parkingLot.setFreeSpots(randomParkingFreeNumber); 
		listener.operationCompleted();
		
	}
	
	private int generateFakeParkingLotFreeSpotsNumber() {
		
		int parkingLotCapacity = Integer.valueOf(parkingLot.getCapacity());

		// Create a random free spots number between 0 and the capacity number
		int fakeParkingLotFreeSpotsNumber = (int) (Math.random() * parkingLotCapacity);
		
		return fakeParkingLotFreeSpotsNumber;
	}

	/**
	 * Report the exception to listener
	 * @param ex occurred exception
	 */
	private void reportDownloadParkingLotFreeSpotsNumExceptionToListener(Exception ex) {
		listener.operationFailed(ex);
	}
	
	/**
	 * Report the exception to listener
	 * @param ex occurred exception
	 * @param message exception message
	 */
	private void reportDownloadParkingLotFreeSpotsNumExceptionToListener(Exception ex, String message) {
		// Wraps with the given message and keeps the original exception as its cause.
		listener.operationFailed(new Exception(message, ex));
	}
}
