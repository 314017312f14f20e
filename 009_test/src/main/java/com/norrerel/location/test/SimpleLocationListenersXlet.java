/*
 * Xlet that gets the default location provider when initialized, then on start requests one fix,
 * registers a periodic location listener and a proximity listener around latitude 0, longitude 0,
 * prints what they report for a minute, and unregisters both. initXlet must run first, since
 * startXlet uses the provider it stores.
 */
package com.norrerel.location.test;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.ProximityListener;
import javax.microedition.location.QualifiedCoordinates;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class SimpleLocationListenersXlet implements Xlet {
    private LocationProvider provider;

    public void initXlet(XletContext context) throws XletStateChangeException {
        try {
            // Null criteria asks for a provider with no requirements; a LocationException fails
            // initialization as an XletStateChangeException.
            provider = LocationProvider.getInstance(null);
        } catch (LocationException e) {
            e.printStackTrace();
            throw new XletStateChangeException(e.getMessage());
        }
    }

    private class SimpleLocationListener implements LocationListener {
        public void locationUpdated(LocationProvider provider, Location location) {
            // Only valid, non-null locations have their coordinates read and printed.
            if( location != null && location.isValid() ) {
                QualifiedCoordinates qc = location.getQualifiedCoordinates();
                System.out.println("Received location with: "+
                        qc.getLatitude()+" "+qc.getLongitude()+" "+
                        qc.getAltitude()+" "+location.isValid());
            }
        }

        public void providerStateChanged(LocationProvider provider, int newState) {
        }
    }

    private class SimpleProximityListener implements ProximityListener {

        public void monitoringStateChanged(boolean isMonitoringActive) {
        }

        public void proximityEvent(Coordinates coordinates, Location location) {
            QualifiedCoordinates qc = location.getQualifiedCoordinates();
            System.out.println("Proximity: "+
                    qc.getLatitude()+" "+qc.getLongitude()+" "+
                    qc.getAltitude()+" "+location.isValid());
        }

    }

    public void startXlet() throws XletStateChangeException {
        try {
            // JSR-179 takes this timeout in seconds; the returned fix is discarded, and any
            // failure is printed without stopping startup.
            provider.getLocation(10);
        }catch(Exception e) {
            e.printStackTrace();
        }

        SimpleLocationListener sll = new SimpleLocationListener();
        // Updates are requested every 1 second with a 1 second timeout, and -1 selects the default
        // maximum age.
        provider.setLocationListener(sll, 1, 1, -1);

        Coordinates coordinates = new Coordinates(0,0,Float.NaN);
        // JSR-179 takes this radius in metres.
        float proximityRadius = 3189068;

        SimpleProximityListener spl = new SimpleProximityListener();

        try {
            LocationProvider.addProximityListener(spl, coordinates, proximityRadius);
        }catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // Blocks the calling thread, so startXlet returns only after the minute passes or an
            // interrupt.
            Thread.sleep(60*1000); //wait for updates for a minute
        } catch (InterruptedException e) {}

        // A null listener cancels the periodic updates registered above.
        provider.setLocationListener(null,-1,-1,-1);
        LocationProvider.removeProximityListener(spl);
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
    }

}
