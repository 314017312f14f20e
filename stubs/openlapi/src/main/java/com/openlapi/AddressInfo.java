/*
 * Stand-in for com.openlapi.AddressInfo of OpenLAPI (JSR-179 AddressInfo): a textual address
 * of 17 optional fields.
 */
package com.openlapi;

public class AddressInfo {

    public static final int EXTENSION = 1;
    public static final int STREET = 2;
    public static final int POSTAL_CODE = 3;
    public static final int CITY = 4;
    public static final int COUNTY = 5;
    public static final int STATE = 6;
    public static final int COUNTRY = 7;
    public static final int COUNTRY_CODE = 8;
    public static final int DISTRICT = 9;
    public static final int BUILDING_NAME = 10;
    public static final int BUILDING_FLOOR = 11;
    public static final int BUILDING_ROOM = 12;
    public static final int BUILDING_ZONE = 13;
    public static final int CROSSING1 = 14;
    public static final int CROSSING2 = 15;
    public static final int URL = 16;
    public static final int PHONE_NUMBER = 17;

    private final String[] fields = new String[PHONE_NUMBER];

    public AddressInfo() {
    }

    /** The field's value, null when it is not set. */
    public String getField(int field) {
        return fields[index(field)];
    }

    public void setField(int field, String value) {
        fields[index(field)] = value;
    }

    private static int index(int field) {
        if (field < EXTENSION || field > PHONE_NUMBER) {
            throw new IllegalArgumentException("unknown address field: " + field);
        }
        return field - 1;
    }
}
