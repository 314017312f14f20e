/*
 * Stand-in for com.openlapi.LocationListener of OpenLAPI (JSR-179 LocationListener):
 * receives the periodic locations of a provider.
 */
package com.openlapi;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
