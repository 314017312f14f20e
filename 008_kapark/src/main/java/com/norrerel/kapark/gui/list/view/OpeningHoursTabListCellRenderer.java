/*
 * Renders a lot's opening hours in the renderer itself, a read-only text area whose row count is
 * resized to fit the text on each call.
 */
package com.norrerel.kapark.gui.list.view;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.util.StringUtils;
import com.sun.lwuit.Component;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.list.ListCellRenderer;

public class OpeningHoursTabListCellRenderer extends TextArea implements ListCellRenderer {

  // parking lot related
  private ParkingLot parkingLot;

  public OpeningHoursTabListCellRenderer() {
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
    setEditable(false);
  }

  private void fillCell() {

    // get opening hours
    String openingHours = parkingLot.getOpeningHours();
    // Rows follow the counted lines, so hours written on three lines give a three-row area.
    int lines = StringUtils.countTextLines(openingHours);
    // set number of rows
    setRows(lines);
    // set text
    setText(openingHours);
  }
}
