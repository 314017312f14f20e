/*
 * Shows one parking lot's details in a five-tab form and returns to the main menu when Back is
 * chosen. Calling run builds the form and then shows it. Each tab is a one-item list holding the
 * same ParkingLot, and each tab's cell renderer decides which facts to draw. Choosing Back shows
 * the loading screen and then asks Display to run the MainMenuGui serially.
 */
package com.norrerel.kapark.gui;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.gui.list.ScrollableList;
import com.norrerel.kapark.gui.list.view.ContactsTabListCellRenderer;
import com.norrerel.kapark.gui.list.view.InfoTabListCellRenderer;
import com.norrerel.kapark.gui.list.view.MapTabListCellRenderer;
import com.norrerel.kapark.gui.list.view.OpeningHoursTabListCellRenderer;
import com.norrerel.kapark.gui.list.view.RatesTabListCellRenderer;
import com.norrerel.kapark.xlet.KAParkXlet;
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.List;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;

/**
 * This is the GUI class for a single parking lot, it shows info about the 
 * selected parking lot: rates, map, position, etc. 
 * 
 */
// The design goal of this class is to follow some concepts of the MVC pattern.
// ParkingLotFactsGui is the class which implements the "View" and partially the "Controller".
public class ParkingLotFactsGui implements Runnable {

	private class ParkingLotFactsFormCommandListener implements ActionListener {
		
		public void actionPerformed(ActionEvent actionEvent) {
			Command backCommand = actionEvent.getCommand();
			// Matches against the shared static BACK_COMMAND, so the blank command and any other
			// command do nothing here.
			if(backCommand.equals(BACK_COMMAND)) {
				LoadingScreen.show();
				// The loading screen is shown first, and the main menu runs later through
				// callSerially instead of being called directly inside this handler.
				Display.getInstance().callSerially(mainMenuGui);
			}
		}


	}

	private static final Command BACK_COMMAND = new Command("Back");

	private final MainMenuGui mainMenuGui;

	private final ParkingLot parkingLot;

	private Form parkingLotFactsForm;

	public ParkingLotFactsGui(ParkingLot parkingLot, MainMenuGui mainMenuGui) {
		this.mainMenuGui = mainMenuGui;
		this.parkingLot = parkingLot;
	}

	public void run() {
		// The field must be assigned before showParkingLotFactsForm, which reads it.
		parkingLotFactsForm = createParkingLotFactsForm();
		showParkingLotFactsForm();
	}

	private Form createParkingLotFactsForm() {
		Form parkingLotFactsForm = new Form();
		parkingLotFactsForm.setLayout(new BorderLayout());
		// The static demo flag only changes the title by appending a marker; the tabs are built
		// the same way.
		if(KAParkXlet.demoMode)
			parkingLotFactsForm.setTitle(parkingLot.getName() + " (demo mode)");
		else 
			parkingLotFactsForm.setTitle(parkingLot.getName());

		TabbedPane parkingLotFactsPane = new TabbedPane();

		parkingLotFactsForm.setScrollable(false);
		
		parkingLotFactsPane.addTab("Inform.", createTabList(new InfoTabListCellRenderer()));
		parkingLotFactsPane.addTab("Route map", createTabList(new MapTabListCellRenderer()));
		parkingLotFactsPane.addTab("Open. hrs.", createTabList(new OpeningHoursTabListCellRenderer()));
		parkingLotFactsPane.addTab("Rates", createTabList(new RatesTabListCellRenderer()));
		parkingLotFactsPane.addTab("Contacts", createTabList(new ContactsTabListCellRenderer()));

		// Adds an empty-labelled command before Back; the listener ignores it.
		parkingLotFactsForm.addCommand(new Command(""));

		parkingLotFactsForm.addCommand(BACK_COMMAND);
		// Registering the same instance as back command sends the device back key through the
		// listener's equality check too.
		parkingLotFactsForm.setBackCommand(BACK_COMMAND);
		parkingLotFactsForm.addCommandListener(new ParkingLotFactsFormCommandListener());

		parkingLotFactsForm.addComponent(BorderLayout.CENTER, parkingLotFactsPane);
		return parkingLotFactsForm;
	}

	private List createTabList(ListCellRenderer listCellRenderer) {
		// A new model per tab keeps every list independent, each with its own copy of the single
		// item.
		List lwuitList = new ScrollableList(new DefaultListModel());
		lwuitList.setListCellRenderer(listCellRenderer);

		lwuitList.getStyle().setMargin(2, 2, 0, 0);

		// The whole ParkingLot is the only item, so each renderer draws its tab from that one
		// object.
		lwuitList.addItem(parkingLot);

		return lwuitList;
	}

	private void showParkingLotFactsForm() {
		parkingLotFactsForm.show();
	}

}
