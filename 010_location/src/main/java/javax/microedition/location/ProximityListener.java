/*
 * Callback for proximity events and for changes in whether monitoring is active.
 */
package javax.microedition.location;

public interface ProximityListener {

    public void monitoringStateChanged(boolean isMonitoringActive);

    public void proximityEvent(Coordinates coordinates, Location location);
}
