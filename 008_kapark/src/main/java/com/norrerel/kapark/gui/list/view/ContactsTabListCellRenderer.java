/*
 * Builds one shared vertical container of contact fields and refills it for each parking lot the
 * list asks to draw. The renderer reuses the same labels, text areas and container across rows, so
 * each call to getListCellRendererComponent overwrites the previous row's text before the
 * container is returned for painting. Telephone and e-mail rows are dropped from the container
 * when their value is an empty string.
 */
package com.norrerel.kapark.gui.list.view;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.entity.ParkingLotContacts;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;

public class ContactsTabListCellRenderer implements ListCellRenderer {

  // container
  private final Container contactsContainer = new Container();
  // parking lot related
  private ParkingLot parkingLot;

  // components
  private final Label addressLabel = new Label("Address");
  private final Label telephoneLabel = new Label("Tel.");
  private final Label websiteLabel = new Label("Website");
  private final Label mailtoLabel = new Label("E-mail");

  private final TextArea addressTextArea = new TextArea();
  /**
   * Read-only areas typed for phone number, URL and e-mail input, each starting at one row and one
   * column.
   */
  private final TextArea telephoneTextArea = new TextArea(null, 1, 1, TextArea.PHONENUMBER);
  private final TextArea websiteTextArea = new TextArea(null, 1, 1, TextArea.URL);
  private final TextArea mailtoTextArea = new TextArea(null, 1, 1, TextArea.EMAILADDR);

  public ContactsTabListCellRenderer() {
    // init component cell
    initCell();
  }

  @Override
  public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {

    // get parking lot
    parkingLot = (ParkingLot) value;
    // fill cell
    fillCell();
    return contactsContainer;
  }

  @Override
  public Component getListFocusComponent(List list) {
    return null;
  }

  /**
   * Adds the label and area pairs in a fixed order, so the cell reads top to bottom as address,
   * telephone, website, e-mail.
   */
  private void initCell() {

    // set box layout
    contactsContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    // set not editable
    addressTextArea.setEditable(false);
    telephoneTextArea.setEditable(false);
    websiteTextArea.setEditable(false);
    mailtoTextArea.setEditable(false);

    contactsContainer.addComponent(addressLabel);
    contactsContainer.addComponent(addressTextArea);
    contactsContainer.addComponent(telephoneLabel);
    contactsContainer.addComponent(telephoneTextArea);
    contactsContainer.addComponent(websiteLabel);
    contactsContainer.addComponent(websiteTextArea);
    contactsContainer.addComponent(mailtoLabel);
    contactsContainer.addComponent(mailtoTextArea);
  }

  private void fillCell() {

    // Needs a non-null lot with non-null contacts, telephone and e-mail, since equals is called on
    // both strings.
    ParkingLotContacts parkingContacts = parkingLot.getParkingLotContacts();
    String parkingTelephone = parkingContacts.getTelephone();
    String parkingEmail = parkingContacts.getEmail();
    addressTextArea.setText(parkingContacts.getAddress());
    // An empty telephone removes its label and area from the container rather than showing a blank
    // row.
    if (parkingTelephone.equals("")) {
      contactsContainer.removeComponent(telephoneLabel);
      contactsContainer.removeComponent(telephoneTextArea);
    } else {
      telephoneTextArea.setText(parkingContacts.getTelephone());
    }
    websiteTextArea.setText(parkingContacts.getUrl());
    if (parkingEmail.equals("")) {
      contactsContainer.removeComponent(mailtoLabel);
      contactsContainer.removeComponent(mailtoTextArea);
    } else {
      mailtoTextArea.setText(parkingContacts.getEmail());
    }
  }
}
