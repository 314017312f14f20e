/*
 * Stand-in for the GPS receiver device that OpenLAPI reads positions from: it plays back a route
 * file named by the system property openlapi.route, one "latitude longitude [altitude]" per line
 * (degrees, metres; blank lines and lines starting with # are skipped), one position per fix, in
 * order; once the route is over it stays at the last position.
 */
package com.openlapi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class GpsReceiver {

    static final String ROUTE_PROPERTY = "openlapi.route";

    private static GpsReceiver current;

    private final String fileName;
    private final double[][] route;
    private int next;
    private int listeners;

    private GpsReceiver(String fileName, double[][] route) {
        this.fileName = fileName;
        this.route = route;
    }

    /** The receiver for the route the system property names now (the same one while the name stays). */
    static synchronized GpsReceiver open() throws LocationException {
        String name = System.getProperty(ROUTE_PROPERTY);
        if (name == null) {
            throw new LocationException("no GPS receiver: system property " + ROUTE_PROPERTY + " names no route file");
        }
        if (current == null || !current.fileName.equals(name)) {
            current = new GpsReceiver(name, read(name));
        }
        return current;
    }

    static synchronized GpsReceiver current() {
        return current;
    }

    private static double[][] read(String name) throws LocationException {
        List<double[]> positions = new ArrayList<double[]>();
        int lineNumber = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(name))) {
            for (String line; (line = in.readLine()) != null; ) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts.length < 2 || parts.length > 3) {
                    throw new IllegalArgumentException("expected \"latitude longitude altitude\"");
                }
                double[] p = {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    parts.length == 3 ? Double.parseDouble(parts[2]) : Double.NaN};
                new Coordinates(p[0], p[1], (float) p[2]); // range check
                positions.add(p);
            }
        } catch (IOException e) {
            throw new LocationException("cannot read route file " + name + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new LocationException(name + ":" + lineNumber + ": " + e.getMessage());
        }
        if (positions.isEmpty()) {
            throw new LocationException("route file " + name + " has no positions");
        }
        return positions.toArray(new double[0][]);
    }

    /** Takes the next fix of the route. */
    Location fix() {
        Location location;
        synchronized (this) {
            double[] p = route[Math.min(next, route.length - 1)];
            next++;
            location = new Location(new QualifiedCoordinates(p[0], p[1], (float) p[2], Float.NaN, Float.NaN));
        }
        LocationProvider.delivered(location);
        return location;
    }

    synchronized void listenerStarted() {
        listeners++;
    }

    synchronized void listenerStopped() {
        listeners--;
    }

    /** True when no location listener takes fixes, so proximity monitoring must take them itself. */
    synchronized boolean idle() {
        return listeners == 0;
    }
}
