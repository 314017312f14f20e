package com.norrerel.kapark.entity;

/**
 * Facilities for the parking lot.
 *
 * All facilities have "n.a." as default value.
 */
public class ParkingLotFacilities {
    /**
     * Short term parking places.
     */
    private String shortTermParkingSpots = "n.a.";

    /**
     * Long term parking places.
     */
    private String longTermParkingSpots = "n.a.";

    /**
     * Parking places reserved for woman.
     */
    private String womanParkingSpots = "n.a.";

    /**
     * Parking places reserved for physically disabled.
     */
    private String disabledParkingSpots = "n.a.";

    /**
     * Elevator available and working state.
     */
    private String elevator = "n.a.";

    /**
     * The effective clearance from the floor to the construction's lowest point for that parking lot.
     */
    private String verticalClearance = "n.a.";

    //-----------------------------------------------------------------------------------
    // Setter Methods
    //-----------------------------------------------------------------------------------

    /**
     * Sets the short term parking spots facility.
     * For example: "10 spots"
     *
     * @param shortTermParkingSpots - the shortTermParkingSpots to set
     */
    public void setShortTermParkingSpots(String shortTermParkingSpots) {
        this.shortTermParkingSpots = shortTermParkingSpots;
    }

    /**
     * Sets the long term parking spots facility.
     * For example: "n.a."
     *
     * @param longTermParkingSpots - the longTermParkingSpots to set
     */
    public void setLongTermParkingSpots(String longTermParkingSpots) {
        this.longTermParkingSpots = longTermParkingSpots;
    }

    /**
     * Sets the parking place reserved for woman facility.
     * For example: "n.a."
     *
     * @param womanParkingSpots - the womanParkingSpots to set
     */
    public void setWomanParkingSpots(String womanParkingSpots) {
        this.womanParkingSpots = womanParkingSpots;
    }

    /**
     * Sets the parking places reserved for physically handicaped facility.
     * For example: "2 spots"
     *
     * @param disabledParkingSpots - the disabledParkingSpots to set
     */
    public void setDisabledParkingSpots(String disabledParkingSpots) {
        this.disabledParkingSpots = disabledParkingSpots;
    }

    /**
     * Sets the elevator facility status.
     *
     * @param elevator - the elevator to set
     */
    public void setElevator(String elevator) {
        this.elevator = elevator;
    }

    /**
     * Sets the vertical clearance facility for this parking lot.
     *
     * @param verticalClearance - the verticalClearance to set
     */
    public void setVerticalClearance(String verticalClearance) {
        this.verticalClearance = verticalClearance;
    }

    //-----------------------------------------------------------------------------------
    // Getter Methods
    //-----------------------------------------------------------------------------------

    /**
     * @return the shortTermParkingSpots
     */
    public String getShortTermParkingSpots() {
        return shortTermParkingSpots;
    }

    /**
     * @return the longTermParkingSpots
     */
    public String getLongTermParkingSpots() {
        return longTermParkingSpots;
    }

    /**
     * @return the womanParkingSpots
     */
    public String getWomanParkingSpots() {
        return womanParkingSpots;
    }

    /**
     * @return the disabledParkingSpots
     */
    public String getDisabledParkingSpots() {
        return disabledParkingSpots;
    }

    /**
     * @return the elevator
     */
    public String getElevator() {
        return elevator;
    }

    /**
     * @return the verticalClearance
     */
    public String getVerticalClearance() {
        return verticalClearance;
    }
}
