/*
 * Stand-in for com.openlapi.ProximityListener of OpenLAPI (JSR-179 ProximityListener):
 * told once when the terminal comes within a radius of some coordinates.
 */
package com.openlapi;

public interface ProximityListener {

    void monitoringStateChanged(boolean isMonitoringActive);

    void proximityEvent(Coordinates coordinates, Location location);
}
