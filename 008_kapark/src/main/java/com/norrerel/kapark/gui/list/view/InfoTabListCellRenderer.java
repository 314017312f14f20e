/*
 * Renders one parking lot as a two-column form of labels and read-only values, grouped under
 * general information and facilities headings. The constructor builds the components and a
 * GroupLayout once; each render call only replaces the text of the value areas and returns the
 * same container, so every row shares these components. The free-spots line is formatted from the
 * lot's counts, while facility values are shown as returned.
 */
package com.norrerel.kapark.gui.list.view;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.entity.ParkingLotFacilities;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.GroupLayout;
import com.sun.lwuit.layouts.LayoutStyle;
import com.sun.lwuit.list.ListCellRenderer;

public class InfoTabListCellRenderer implements ListCellRenderer {

  // container
  private final Container infoContainer = new Container();
  // parking lot related
  private ParkingLot parkingLot;

  // components
  private final Label generalInfoLabel = new Label("GENERAL INFORMATION");
  private final Label freeParkingSpotsLabel = new Label("Free parking spots");
  private final Label facilitiesLabel = new Label("FACILITIES");
  private final Label shortTermParkingSpotsLabel = new Label("Short term parking spots");
  private final Label longTermParkingSpotsLabel = new Label("Long term parking spots");
  private final Label womanParkingSpotsLabel = new Label("Woman parking spots");
  private final Label disabledParkingSpotsLabel = new Label("Disabled parking spots");
  private final Label elevatorLabel = new Label("Elevator");
  private final Label verticalClearanceLabel = new Label("Vert. clearance");
      
  private final TextArea freeParkingSpotsTextArea = new TextArea();
  private final TextArea shortTermParkingSpotsTextArea = new TextArea();
  private final TextArea longTermParkingSpotsTextArea = new TextArea();
  private final TextArea womanParkingSpotsTextArea = new TextArea();
  private final TextArea disabledParkingSpotsTextArea = new TextArea();
  private final TextArea elevatorTextArea = new TextArea();
  private final TextArea verticalClearanceTextArea = new TextArea();
  
  public InfoTabListCellRenderer() {
    // init component cell
    initCell();
  }

  /**
   * Fills and returns the one shared container, so its contents reflect only the lot passed in the
   * latest call.
   */
  @Override
  public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {

    // get parking lot
    parkingLot = (ParkingLot) value;
    // fill cell
    fillCell();
    return infoContainer;
  }

  @Override
  public Component getListFocusComponent(List list) {
    // No separate component is supplied for drawing the focused row.
    return null;
  }

  private void initCell() {

    // set not editable
    freeParkingSpotsTextArea.setEditable(false);
    shortTermParkingSpotsTextArea.setEditable(false);
    longTermParkingSpotsTextArea.setEditable(false);
    womanParkingSpotsTextArea.setEditable(false);
    disabledParkingSpotsTextArea.setEditable(false);
    elevatorTextArea.setEditable(false);
    verticalClearanceTextArea.setEditable(false);
    
    // set single line
    freeParkingSpotsTextArea.setSingleLineTextArea(true);
    verticalClearanceTextArea.setSingleLineTextArea(true);
     
    // create layout
    GroupLayout layout = new GroupLayout(infoContainer);
    layout.setLayoutStyle(new LayoutStyle());
    
    // create horizontal group
    GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
    hGroup.add(layout.createParallelGroup().
      add(generalInfoLabel).add(freeParkingSpotsLabel).add(facilitiesLabel).add(shortTermParkingSpotsLabel).
      add(longTermParkingSpotsLabel).add(womanParkingSpotsLabel).add(disabledParkingSpotsLabel).
      add(elevatorLabel).add(verticalClearanceLabel));
    hGroup.add(layout.createParallelGroup().
      add(freeParkingSpotsTextArea).add(shortTermParkingSpotsTextArea).add(longTermParkingSpotsTextArea).
      add(womanParkingSpotsTextArea).add(disabledParkingSpotsTextArea).add(elevatorTextArea).
      add(verticalClearanceTextArea));
    layout.setHorizontalGroup(hGroup);

    // create vertical group
    GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(generalInfoLabel));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(freeParkingSpotsLabel).add(freeParkingSpotsTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(facilitiesLabel));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(shortTermParkingSpotsLabel).add(shortTermParkingSpotsTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(longTermParkingSpotsLabel).add(longTermParkingSpotsTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(womanParkingSpotsLabel).add(womanParkingSpotsTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(disabledParkingSpotsLabel).add(disabledParkingSpotsTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(elevatorLabel).add(elevatorTextArea));
    vGroup.add(layout.createParallelGroup(GroupLayout.BASELINE).
      add(verticalClearanceLabel).add(verticalClearanceTextArea));
    
    layout.setVerticalGroup(vGroup);
    // Container gaps add margins between the outer components and the container's edges.
    layout.setAutocreateContainerGaps(true);
    
    // add layout
    infoContainer.setLayout(layout);
  }

  private void fillCell() {

    // Requires a non-null lot whose facilities are non-null.
    ParkingLotFacilities parkingFacilities = parkingLot.getParkingLotFacilities();
    int parkingFreeLots = parkingLot.getFreeSpots();
    // A negative free count marks the value as unknown: 12 free of 40 gives "12 out of 40", 0
    // gives "0 out of 40", and -1 gives "n.a. (total 40)".
    if (parkingFreeLots >= 0) {
      freeParkingSpotsTextArea.setText(parkingLot.getFreeSpots() + " out of " + parkingLot.getCapacity());
    } else {
      freeParkingSpotsTextArea.setText("n.a. (total " + parkingLot.getCapacity() + ")");
    }
    // Facility values are strings shown exactly as returned; no formatting or empty check is done
    // here.
    shortTermParkingSpotsTextArea.setText(parkingFacilities.getShortTermParkingSpots());
    longTermParkingSpotsTextArea.setText(parkingFacilities.getLongTermParkingSpots());
    womanParkingSpotsTextArea.setText(parkingFacilities.getWomanParkingSpots());
    disabledParkingSpotsTextArea.setText(parkingFacilities.getDisabledParkingSpots());
    elevatorTextArea.setText(parkingFacilities.getElevator());
    verticalClearanceTextArea.setText(parkingFacilities.getVerticalClearance());
  }
}
