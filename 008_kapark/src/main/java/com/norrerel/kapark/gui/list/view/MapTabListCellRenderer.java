/*
 * Renders a parking lot as a centred label that shows the static map image decoded from the lot's
 * stored bytes, or a notice when no bytes exist.
 */
package com.norrerel.kapark.gui.list.view;

import com.norrerel.kapark.entity.ParkingLot;
import com.sun.lwuit.Component;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListCellRenderer;

public class MapTabListCellRenderer extends Label implements ListCellRenderer {

  // parking lot related
  private ParkingLot parkingLot;

  public MapTabListCellRenderer() {
    // init component cell
    initCell();
  }

  @Override
  public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
    
    // get parking lot
    parkingLot = (ParkingLot) value;
    // fill cell
    fillCell();
    return this;
  }

  @Override
  public Component getListFocusComponent(List list) {
    return null;
  }

  private void initCell() {
    // Centres whatever icon or text is set later.
    setAlignment(Component.CENTER);
  }

  private void fillCell() {
    
    // get map bytes
    byte[] mapBytes = parkingLot.getParkingLotMapData().getGoogleStaticMapBytes();
    // Null bytes select the text notice; otherwise the whole array, from offset 0 to its length,
    // is decoded into one image.
    if (mapBytes != null) {
      // create map image
      Image mapImage = Image.createImage(mapBytes,0, mapBytes.length);
      // set map image
      setIcon(mapImage);
    } else {
      setText("Route map not available.");
    }
  }
}
