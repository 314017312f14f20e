/*
 * Holds provider selection preferences by forwarding each getter and setter to a
 * com.openlapi.Criteria created in the constructor. No value is stored or checked locally.
 * LocationProvider.getInstance reads the package-visible field and passes the OpenLAPI object to
 * the provider lookup, so only settings made before that call can take part in the selection.
 */
package javax.microedition.location;

public class Criteria {

    /**
     * Assigned once per instance and never replaced; all of the state lives in this object.
     */
    final com.openlapi.Criteria wrapped;

    public Criteria()
    {
	wrapped = new com.openlapi.Criteria();
    }

    public int getHorizontalAccuracy()
    {
	return wrapped.getHorizontalAccuracy();
    }

    public int getPreferredPowerConsumption ()
    {
	return wrapped.getPreferredPowerConsumption();
    }

    public int getPreferredResponseTime()
    {
	return wrapped.getPreferredResponseTime();
    }

    public int getVerticalAccuracy()
    {
	return wrapped.getVerticalAccuracy();
    }

    public boolean isAddressInfoRequired()
    {
	return wrapped.isAddressInfoRequired();
    }

    public boolean isAllowedToCost()
    {
	return wrapped.isAllowedToCost();
    }

    public boolean isAltitudeRequired()
    {
	return wrapped.isAltitudeRequired();
    }

    public boolean isSpeedAndCourseRequired()
    {
	return wrapped.isSpeedAndCourseRequired();
    }

    public void setAddressInfoRequired(boolean addressInfo)
    {
	wrapped.setAddressInfoRequired(addressInfo);
    }

    public void setAltitudeRequired(boolean altitude)
    {
	wrapped.setAltitudeRequired(altitude);
    }

    public void setCostAllowed(boolean costAllowed)
    {
	wrapped.setCostAllowed(costAllowed);
    }

    public void setHorizontalAccuracy(int horizontalAccuracy)
    {
	wrapped.setHorizontalAccuracy(horizontalAccuracy);
    }

    public void setPreferredPowerConsumption(int preferredPowerConsumption)
    {
	wrapped.setPreferredPowerConsumption(preferredPowerConsumption);
    }

    public void setPreferredResponseTime(int preferredResponseTime)
    {
	wrapped.setPreferredResponseTime(preferredResponseTime);
    }

    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired)
    {
	wrapped.setSpeedAndCourseRequired(speedAndCourseRequired);
    }

    public void setVerticalAccuracy(int verticalAccuracy)
    {
	wrapped.setVerticalAccuracy(verticalAccuracy);
    }

    /**
     * Constants for the int preferences: the power levels run from 1 (low) to 3 (high) and
     * NO_REQUIREMENT is 0. Setters pass them to the OpenLAPI object unchanged.
     */
    public static final int NO_REQUIREMENT   = 0;
    public static final int POWER_USAGE_HIGH = 3;
    public static final int POWER_USAGE_LOW  = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
}
