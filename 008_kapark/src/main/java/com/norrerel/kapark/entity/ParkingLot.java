package com.norrerel.kapark.entity;

import com.openlapi.Coordinates;

/**
 * <p/>
 * Holds all data belonging to a parking lot.
 */
public class ParkingLot {

    public static final int FREE_SPOTS_NUM_UNKNOWN = -1;
    public static final int FREE_SPOTS_NUM_UPDATING = -2;
    private String name;
    private String capacity;
    private ParkingLotContacts contacts = new ParkingLotContacts();
    private Coordinates coordinates;
    private String distanceFromCurrentPosition = "n.a.";
    private String timeFromCurrentPosition = "n.a.";
    private int distanceValueFromCurrentPosition;
    private int timeValueFromCurrentPosition;
    private int freeSpots = FREE_SPOTS_NUM_UNKNOWN;
    private String openingHours;
    private String rates;
    private ParkingLotFacilities facilities = new ParkingLotFacilities();
    private ParkingLotMapData mapData = new ParkingLotMapData();

    //-----------------------------------------------------------------------------------
    // Setter Methods
    //-----------------------------------------------------------------------------------

    /**
     * Sets the parking lot name.
     *
     * @param name - the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the parking lot's contacts.
     *
     * @param parkingLotContacts - the parkingLotContacts to set
     */
    public void setParkingLotContacts(ParkingLotContacts parkingLotContacts) {
        this.contacts = parkingLotContacts;
    }

    /**
     * Sets the parking lot's position.
     *
     * @param coordinates - the coordinates to set
     */
    public void setParkingLotPosition(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Sets the distance between the current and the parking lot.
     *
     * @param distanceFromCurrentPosition - the distanceFromCurrentPosition to set
     */
    public void setDistanceFromCurrentPosition(String distanceFromCurrentPosition) {
        this.distanceFromCurrentPosition = distanceFromCurrentPosition;
    }

    /**
     * Sets the estimated travel time between the current and the parking lot.
     *
     * @param timeFromCurrentPosition - the timeFromCurrentPosition to set
     */
    public void setTimeFromCurrentPosition(String timeFromCurrentPosition) {
        this.timeFromCurrentPosition = timeFromCurrentPosition;
    }

    /**
     * Sets the parking lot capacity.
     *
     * @param capacity - the capacity to set
     */
    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    /**
     * Sets a representation of a distance in meters from the current position.
     *
     * @param distanceValueFromCurrentPosition - the distanceValueFromCurrentPosition to set
     */
    public void setDistanceValueFromCurrentPosition(int distanceValueFromCurrentPosition) {
        this.distanceValueFromCurrentPosition = distanceValueFromCurrentPosition;
    }

    /**
     * Sets a representation of a time in seconds from the current position.
     *
     * @param timeValueFromCurrentPosition - the timeValueFromCurrentPosition to set
     */
    public void setTimeValueFromCurrentPosition(int timeValueFromCurrentPosition) {
        this.timeValueFromCurrentPosition = timeValueFromCurrentPosition;
    }

    /**
     * Sets the free spots as number.
     *
     * @param freeSpots - the real number for the free spots
     */
    public void setFreeSpots(int freeSpots) {
        this.freeSpots = freeSpots;
    }

    /**
     * Sets the parking lot opening hours.
     *
     * @param openingHours - the openingHours to set
     */
    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * Sets the parking lot rates.
     *
     * @param rates - the rates to set
     */
    public void setRates(String rates) {
        this.rates = rates;
    }

    /**
     * Sets the parking lot facilities.
     *
     * @param parkingLotFacilities - the parkingLotFacilities to set
     */
    public void setParkingLotFacilities(ParkingLotFacilities parkingLotFacilities) {
        this.facilities = parkingLotFacilities;
    }

    /**
     * Sets map data for this parking lot.
     *
     * @param parkingLotMapData - the parkingLotMapData to set
     */
    public void setParkingLotMapData(ParkingLotMapData parkingLotMapData) {
        this.mapData = parkingLotMapData;
    }

    //-----------------------------------------------------------------------------------
    // Getter Methods
    //-----------------------------------------------------------------------------------

    /**
     * @return the name of this parking lot
     */
    public String getName() {
        return name;
    }

    /**
     * @return the contacts of this parking lot
     */
    public ParkingLotContacts getParkingLotContacts() {
        return contacts;
    }

    /**
     * @return a copy of the coordinates of this parking lot
     */
    public Coordinates getParkingLotPosition() {
        return new Coordinates(coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getAltitude());
    }

    /**
     * Gets a textual description showing the distance between the parking lot and the current position.
     *
     * @return the distance as text. For example "12.5 km"
     */
    public String getDistanceFromCurrentPosition() {
        return distanceFromCurrentPosition;
    }

    /**
     * Gets a textual description showing the estimated travel time between the parking lot and the current position.
     *
     * @return the time as text. For example "1 h 11 min"
     */
    public String getTimeFromCurrentPosition() {
        return timeFromCurrentPosition;
    }

    /**
     * Gets the distance value between the parking lot and the current position.
     * The value is in meters.
     *
     * @return the distance in meters
     */
    public int getDistanceValueFromCurrentPosition() {
        return distanceValueFromCurrentPosition;
    }

    /**
     * Gets the travel time value between the parking lot and the current position.
     * The value is in seconds.
     *
     * @return the time in seconds
     */
    public int getTimeValueFromCurrentPosition() {
        return timeValueFromCurrentPosition;
    }

    /**
     * @return the capacity for this parking lot. For example "120 spots".
     */
    public String getCapacity() {
        return capacity;
    }

    /**
     * @return the free spots as number.
     */
    public int getFreeSpots() {
        return freeSpots;
    }

    /**
     * @return the opening hours for this parking lot. For example "All the day long".
     */
    public String getOpeningHours() {
        return openingHours;
    }

    /**
     * @return the rates for this parking lot.
     */
    public String getRates() {
        return rates;
    }

    /**
     * @return the facilities for this parking lot.
     */
    public ParkingLotFacilities getParkingLotFacilities() {
        return facilities;
    }

    /**
     * @return the map data for this parking lot
     */
    public ParkingLotMapData getParkingLotMapData() {
        return mapData;
    }
}
