/*
 * Stand-in for com.openlapi.Criteria of OpenLAPI (JSR-179 Criteria): what a caller asks of a
 * location provider; a plain bean.
 */
package com.openlapi;

public class Criteria {

    public static final int NO_REQUIREMENT = 0;
    public static final int POWER_USAGE_LOW = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
    public static final int POWER_USAGE_HIGH = 3;

    private int horizontalAccuracy = NO_REQUIREMENT;
    private int verticalAccuracy = NO_REQUIREMENT;
    private int preferredResponseTime = NO_REQUIREMENT;
    private int preferredPowerConsumption = NO_REQUIREMENT;
    private boolean costAllowed = true;
    private boolean speedAndCourseRequired;
    private boolean altitudeRequired;
    private boolean addressInfoRequired;

    public Criteria() {
    }

    public int getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public int getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public int getPreferredResponseTime() {
        return preferredResponseTime;
    }

    public int getPreferredPowerConsumption() {
        return preferredPowerConsumption;
    }

    public boolean isAllowedToCost() {
        return costAllowed;
    }

    public boolean isSpeedAndCourseRequired() {
        return speedAndCourseRequired;
    }

    public boolean isAltitudeRequired() {
        return altitudeRequired;
    }

    public boolean isAddressInfoRequired() {
        return addressInfoRequired;
    }

    public void setHorizontalAccuracy(int horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setVerticalAccuracy(int verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public void setPreferredResponseTime(int preferredResponseTime) {
        this.preferredResponseTime = preferredResponseTime;
    }

    public void setPreferredPowerConsumption(int preferredPowerConsumption) {
        this.preferredPowerConsumption = preferredPowerConsumption;
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
        this.speedAndCourseRequired = speedAndCourseRequired;
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }

    public void setAddressInfoRequired(boolean addressInfoRequired) {
        this.addressInfoRequired = addressInfoRequired;
    }
}
