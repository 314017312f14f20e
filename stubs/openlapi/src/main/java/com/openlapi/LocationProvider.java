/*
 * Stand-in for com.openlapi.LocationProvider of OpenLAPI (JSR-179 LocationProvider): hands out
 * the provider of the GPS receiver stand-in and monitors proximity to registered coordinates.
 */
package com.openlapi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    /** Seconds between updates when a listener asks for the default interval (-1). */
    static final int DEFAULT_INTERVAL = 1;

    private static final class Proximity {
        final ProximityListener listener;
        final Coordinates coordinates;
        final float radius;

        Proximity(ProximityListener listener, Coordinates coordinates, float radius) {
            this.listener = listener;
            this.coordinates = coordinates;
            this.radius = radius;
        }
    }

    private static final List<Proximity> proximities = new ArrayList<Proximity>();
    private static Thread monitor;
    private static volatile Location lastKnown;

    protected LocationProvider() {
    }

    public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;

    public abstract int getState();

    public abstract void reset();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);

    /**
     * A provider of the GPS receiver, or null when the criteria ask for what it cannot give (an address).
     * Throws when there is no receiver (no readable route).
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        GpsReceiver receiver = GpsReceiver.open();
        if (criteria != null && criteria.isAddressInfoRequired()) {
            return null;
        }
        return new ReceiverLocationProvider(receiver);
    }

    /** The last fix any provider took, null when there was none. */
    public static Location getLastKnownLocation() {
        return lastKnown;
    }

    /** The listener is told once, when a fix lies within radius (plus its accuracy) of the coordinates. */
    public static void addProximityListener(ProximityListener listener, Coordinates coordinates,
                                            float proximityRadius) throws LocationException {
        if (listener == null || coordinates == null) {
            throw new NullPointerException("listener or coordinates is null");
        }
        if (!(proximityRadius > 0)) {
            throw new IllegalArgumentException("bad radius: " + proximityRadius);
        }
        GpsReceiver.open();
        synchronized (proximities) {
            // This stub never calls monitoringStateChanged; a JSR-179 implementation calls it when
            // proximity monitoring becomes active or inactive.
            proximities.add(new Proximity(listener, coordinates, proximityRadius));
            if (monitor == null) {
                monitor = new Thread(new Runnable() {
                    public void run() {
                        monitor();
                    }
                }, "openlapi proximity monitor");
                monitor.setDaemon(true);
                monitor.start();
            }
        }
    }

    /** Removes every registration whose listener equals the given one. */
    public static void removeProximityListener(ProximityListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        synchronized (proximities) {
            for (Iterator<Proximity> i = proximities.iterator(); i.hasNext(); ) {
                if (i.next().listener.equals(listener)) {
                    i.remove();
                }
            }
        }
    }

    /** Takes fixes itself while proximity is monitored and no location listener takes them. */
    private static void monitor() {
        while (true) {
            try {
                Thread.sleep(DEFAULT_INTERVAL * 1000L);
            } catch (InterruptedException e) {
                // go on monitoring
            }
            synchronized (proximities) {
                if (proximities.isEmpty()) {
                    monitor = null;
                    return;
                }
            }
            GpsReceiver receiver = GpsReceiver.current();
            if (receiver != null && receiver.idle()) {
                receiver.fix();
            }
        }
    }

    /** Called for every fix taken: remembers it and fires the proximity registrations it reaches. */
    static void delivered(Location location) {
        lastKnown = location;
        QualifiedCoordinates here = location.getQualifiedCoordinates();
        float accuracy = here.getHorizontalAccuracy();
        List<Proximity> reached = new ArrayList<Proximity>();
        synchronized (proximities) {
            for (Iterator<Proximity> i = proximities.iterator(); i.hasNext(); ) {
                Proximity p = i.next();
                if (here.distance(p.coordinates) <= p.radius + (Float.isNaN(accuracy) ? 0 : accuracy)) {
                    i.remove();
                    reached.add(p);
                }
            }
        }
        for (Proximity p : reached) {
            try {
                p.listener.proximityEvent(p.coordinates, location);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
