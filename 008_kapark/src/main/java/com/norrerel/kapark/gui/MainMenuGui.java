package com.norrerel.kapark.gui;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.entity.ParkingLotMapData;
import com.norrerel.kapark.entity.comparator.ParkingLotByDistanceComparator;
import com.norrerel.kapark.entity.comparator.ParkingLotByTimeComparator;
import com.norrerel.kapark.exception.DownloadParkingLotMapDataException;
import com.norrerel.kapark.gui.list.ScrollableList;
import com.norrerel.kapark.gui.list.view.ParkingLotsListCellRenderer;
import com.norrerel.kapark.listener.ListenerWithResult;
import com.norrerel.kapark.listener.SimpleListener;
import com.norrerel.kapark.manager.ParkingLotFreeSpotsNumManager;
import com.norrerel.kapark.manager.ParkingLotManager;
import com.norrerel.kapark.manager.ParkingLotMapDataManager;
import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.kapark.xlet.KAParkXlet;
import com.sun.lwuit.Button;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.DefaultListModel;

import java.util.Collections;

import javax.microedition.xlet.XletContext;

/**
 * This is the GUI class for the main menu, it shows the list of parking lots in different
 * type of order.
 * 
 */
// The design goal of this class is to follow some concepts of the MVC pattern.
// MainMenuGui is the class which implements the "View" and partially the "Controller".
// It has a private inner class "ParkingLotManagerListener" which can react to "Model" (ParkingLotManager) changes 
// (by registering itself as a listener)
public class MainMenuGui implements Runnable  {
	
	private class sortComboBoxChanged implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent evt) {
			fillParkingLotsForm ( parkingLots );
			showParkingLotsForm();
		}
	
	}
	
	private class refreshButtonPressed implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent evt) {
			run();
		}
	
	}

	private class ParkingLotManagerListener extends ListenerWithResult {

		public void operationCompleted(Object object) {
			if(object instanceof java.util.List<?>) { 
				parkingLots = (java.util.List<ParkingLot>) object;
				fillParkingLotsForm(parkingLots);
				showParkingLotsForm();
			} else {
				showErrorMessage("Error in loading parking lots data: type not supported.\n" +
				"The application will be terminated.");
				xletContext.notifyDestroyed();
			}
		}
		
		public void operationFailed(Exception exception) {
			exception.printStackTrace();
			showErrorMessage("Error in loading parking lots data: " + exception.getMessage() + ".\n" +
					"The application will be terminated.");
			xletContext.notifyDestroyed();
		}

	}
	
	private class ParkingLotMapDataManagerListener extends ListenerWithResult {

		@Override
		public void operationCompleted(Object object) {
			if(object instanceof ParkingLotMapData) {
				ParkingLotMapData parkingMapData = (ParkingLotMapData) object;
				selectedParkingLot.setParkingLotMapData(parkingMapData);
				showParkingLotFactsForm(selectedParkingLot);
			} else {
				operationFailed(new DownloadParkingLotMapDataException("cannot download parking lot map data: type not supported."));
			}
		}

		@Override
		public void operationFailed(Exception exception) {
			exception.printStackTrace();
			showParkingLotFactsForm(selectedParkingLot);
		}
	}
	
	private class ParkingLotFreeSpotsNumManagerListener extends SimpleListener {

		@Override
		public void operationCompleted() {
			// update the list
			parkingLotsLwuitList.repaint();
		}

		@Override
		public void operationFailed(Exception exception) {
			exception.printStackTrace();
			// in any case, update the list
			parkingLotsLwuitList.repaint();
		}
		
	}
	
	private class ParkingLotsFormCommandListener implements ActionListener {

		public void actionPerformed(ActionEvent actionEvent) {
			Command actionEventCommand = actionEvent.getCommand();
			
			if (actionEventCommand.equals(PAUSE_COMMAND)) {
				xletContext.notifyPaused();
			}
		}

	}

	// Marks a drag so that the following list selection event is ignored
	private class ParkingLotsFormDragListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			dragMove = true;
		}

	}

	// This private class makes it possible to add an action listener for the event of
	// a listened list item selection. From the programming point of view it makes it necessary to add 
	// the list item selection action listener in which we need to request a map data
	// update for the selected parking lot and eventually then show a specific form
	// returning the list of details about the selected parking lot.
	private class ParkingLwuitListItemSelectedListener implements ActionListener {

		public void actionPerformed(ActionEvent actionEvent) {
			if(!dragMove) {
				LoadingScreen.show();
				// Get the List on which the event has been fired
				List listenedList = (List)actionEvent.getSource();

				// Get the selected parking lot (model) from the listened list
				selectedParkingLot = (ParkingLot)listenedList.getSelectedItem();

				// Now get the updated map data from the Internet
				TaskEngine.getInstance().clearTaskQueue();
				
				ParkingLotMapDataManager parkingLotMapDataManager = new ParkingLotMapDataManager(new ParkingLotMapDataManagerListener());
				parkingLotMapDataManager.retrieveParkingMapData(selectedParkingLot);
				
				ParkingLotFreeSpotsNumManager parkingLotFreeSpotsNumManager = new ParkingLotFreeSpotsNumManager(new ParkingLotFreeSpotsNumManagerListener());
				if(selectedParkingLot.getFreeSpots() < 0)
					parkingLotFreeSpotsNumManager.retrieveParkingLotFreeSpotsNum(selectedParkingLot);
			}
			dragMove = false;
			
			// For the behavior when the action has been taken please
			//  refer to the ParkingLotMapDataManagerListener class methods
		}

	}

	
	// all possible values for combo box which handle the sorting of displayed items
	private static final String PARKINGS_SORT_DISTANCE = "distance";
	private static final String PARKINGS_SORT_ETA = "ETA";
	private static final String[] SORTS = {PARKINGS_SORT_DISTANCE, PARKINGS_SORT_ETA};
	
	private static final Command PAUSE_COMMAND = new Command("Exit");

	private final XletContext xletContext;

	private final Display display;

	private Form parkingLotsForm;
	
	private List parkingLotsLwuitList;
	
	// list sort order
	private ComboBox sortComboBox = new ComboBox(SORTS);
	
	private final ParkingLotManager parkingLotManager;
	
	private java.util.List<ParkingLot> parkingLots;
	
	// selected parking lot from GUI
	private ParkingLot selectedParkingLot;
	
	private boolean dragMove = false;
	
	public MainMenuGui(XletContext xletContext) {
		this.xletContext = xletContext;
		
		display = Display.getInstance();
		parkingLotManager = new ParkingLotManager(new ParkingLotManagerListener());
		initGui();
	}
	
	// the first step is kick off the retrieveParkingLotsList() operation
	// of the model (i.e. ParkingLotManager). Once the operation is complete,
	// the ParkingLotManagerListener class will be notified.
	public void run() {
		LoadingScreen.show();
		parkingLotManager.retrieveParkingLotsList();
	}
	
	private void initGui() {
		parkingLotsForm = createParkingLotsForm();
		sortComboBox.addActionListener( new sortComboBoxChanged() );
	}

	private Form createParkingLotsForm() {
		final Form parkingLotsForm = new Form();
		parkingLotsForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		parkingLotsForm.setScrollable(false);
		if(KAParkXlet.demoMode)
			parkingLotsForm.setTitle("KAPark main menu (demo mode)");
		else 
			parkingLotsForm.setTitle("KAPark main menu");
		

		Container headerContainer = createHeaderContainer(); 
		parkingLotsLwuitList = createParkingLotsLwuitList();
		
		parkingLotsForm.addPointerDraggedListener(new ParkingLotsFormDragListener());
		parkingLotsForm.addCommandListener(new ParkingLotsFormCommandListener());

		parkingLotsForm.addCommand(new Command(""));

		parkingLotsForm.addCommand(PAUSE_COMMAND);
		
		parkingLotsForm.addComponent(headerContainer);
		parkingLotsForm.addComponent(parkingLotsLwuitList);
		
		return parkingLotsForm;
	}

	
	private Container createHeaderContainer() {
		final Container headerContainer = new Container(new BorderLayout());
		Container sortContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Button refreshButton = new Button("Refresh");
		Label sortListLabel = new Label("Sort results by: ");

		headerContainer.setPreferredH(33);
		
		refreshButton.addActionListener( new refreshButtonPressed() );
		sortContainer.addComponent(sortListLabel);
		sortContainer.addComponent(sortComboBox);
		
		headerContainer.addComponent(BorderLayout.WEST, sortContainer);
		headerContainer.addComponent(BorderLayout.EAST, refreshButton);
		
		return headerContainer;
	}
	

	private List createParkingLotsLwuitList() {
		List parkingLotsLwuitList = new ScrollableList(new DefaultListModel());
		parkingLotsLwuitList.addActionListener(new ParkingLwuitListItemSelectedListener());
		parkingLotsLwuitList.setListCellRenderer(new ParkingLotsListCellRenderer(new ParkingLotFreeSpotsNumManagerListener()));

		parkingLotsLwuitList.setFixedSelection(1);
		
		return parkingLotsLwuitList;
	}

	// Sorts the parking lots by the selected order and puts them into the list model.
	
	private void fillParkingLotsForm(java.util.List<ParkingLot> parkingLots) {
		String selectedItem =  (String)sortComboBox.getSelectedItem(); 
		if(selectedItem.compareTo(PARKINGS_SORT_ETA) == 0) {
			Collections.sort(parkingLots, new ParkingLotByTimeComparator());
		}
		else if(selectedItem.compareTo(PARKINGS_SORT_DISTANCE) == 0) {
			Collections.sort(parkingLots, new ParkingLotByDistanceComparator());
		}
		parkingLotsLwuitList.setModel(new DefaultListModel(parkingLots.toArray()));
	}
	
	private void showParkingLotFactsForm(ParkingLot parkingLot) {
		display.callSerially(new ParkingLotFactsGui(parkingLot, this));
	}
	
	private void showParkingLotsForm() {
		parkingLotsForm.show();
	}
	
	// show info message to the user
	private void showInfoMessage(String message) {
		Dialog.show("Info", message, Dialog.TYPE_INFO, null, "OK", null, 0);
	}
	
	// show error message to the user
	private void showErrorMessage(String message) {
		Dialog.show("An error occurred", message, Dialog.TYPE_ERROR, null, "OK", null, 0);
	}
	
}
