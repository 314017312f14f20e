package com.norrerel.kapark.gui.list.view;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.listener.SimpleListener;
import com.norrerel.kapark.manager.ParkingLotFreeSpotsNumManager;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;

/**
 * A single instance draws every row, so each call must overwrite every value it shows or the
 * previous row's data stays visible.
 */
public class ParkingLotsListCellRenderer extends Container implements ListCellRenderer {

  // listener passed to the free spots manager
  private final SimpleListener listener;

  // container
  private final Container infoContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
  private final Container freeContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
  // parking lot related
  private ParkingLot parkingLot;

  // components
  private final Label nameLabel = new Label("");
  private final Label distanceLabel = new Label("");
  private final Label freeLabel = new Label("Free");
  private final Label freeParkingSpotsNumLabel = new Label("n.a.");

  public ParkingLotsListCellRenderer(SimpleListener _listener) {
    listener = _listener;
    // init component cell
    initCell();
  }

  @Override
  public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {

    // use the list parent's foreground color as background color
    int listBgColor = list.getParent().getStyle().getFgColor();

    // set containers styles
    infoContainer.getStyle().setBgColor(listBgColor);
    freeContainer.getStyle().setBgColor(listBgColor);

    // get parking lot
    parkingLot = (ParkingLot) value;
    // fill cell
    fillCell();

    // set focus and transparency based on selection
    if (isSelected) {
      // The selected row is shown only through this branch, since no separate focus component is
      // supplied.
      setFocus(true);
      getStyle().setBgTransparency(100);
    } else {
      setFocus(false);
    }

    return this;
  }

  @Override
  public Component getListFocusComponent(List list) {
    // Returning null means no separate focus component; selection is drawn by the isSelected
    // branch above.
    return null;
  }

  private void initCell() {

    // set layout
    setLayout(new BorderLayout());

    // set component transparency
    nameLabel.getStyle().setBgTransparency(0);
    distanceLabel.getStyle().setBgTransparency(0);
    freeLabel.getStyle().setBgTransparency(0);
    freeParkingSpotsNumLabel.getStyle().setBgTransparency(0);
    freeLabel.setAlignment(Component.CENTER);
    freeParkingSpotsNumLabel.setAlignment(Component.CENTER);

    // set containers transparency
    infoContainer.getStyle().setBgTransparency(100);
    freeContainer.getStyle().setBgTransparency(100);

    // add components
    infoContainer.addComponent(nameLabel);
    infoContainer.addComponent(distanceLabel);
    freeContainer.addComponent(freeLabel);
    freeContainer.addComponent(freeParkingSpotsNumLabel);
    // The free-spots column sits on the right and the name and distance fill the remaining width.
    addComponent(BorderLayout.EAST, freeContainer);
    addComponent(BorderLayout.CENTER, infoContainer);
  }

  private void fillCell() {

    nameLabel.setText(parkingLot.getName());
    distanceLabel.setText(parkingLot.getDistanceFromCurrentPosition() + " / " + parkingLot.getTimeFromCurrentPosition());

    int freeParkingSpots = parkingLot.getFreeSpots();
    // Zero is a real count and is shown; any negative value shows as "n.a.".
    if (freeParkingSpots >= 0) {
      freeParkingSpotsNumLabel.setText(String.valueOf(freeParkingSpots));
    } else {
      // Only the unknown marker starts a request; other negative values just show "n.a.". A new
      // request starts on every render while the count stays unknown.
      freeParkingSpotsNumLabel.setText("n.a.");
      /* GET PARKING FREE SPOTS ***********************************************/
      // -1 means the free spots number has not been retrieved yet
      if (freeParkingSpots == ParkingLot.FREE_SPOTS_NUM_UNKNOWN) {
        // create a new manager
        ParkingLotFreeSpotsNumManager manager = new ParkingLotFreeSpotsNumManager(listener);
        // ask for result num
        manager.retrieveParkingLotFreeSpotsNum(parkingLot);
      }
      /************************************************************************/
    }
  }
}
