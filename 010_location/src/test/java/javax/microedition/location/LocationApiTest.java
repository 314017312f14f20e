package javax.microedition.location;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocationApiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocationProvider providerOnRoute(String... lines) throws Exception {
        File route = tmp.newFile();
        Files.write(route.toPath(), java.util.Arrays.asList(lines));
        System.setProperty("openlapi.route", route.getPath());
        return LocationProvider.getInstance(null);
    }

    @Test
    public void getLocationReturnsTheRoutePosition() throws Exception {
        Location location = providerOnRoute("# start", "49.0094 8.4037 115").getLocation(5);
        assertTrue(location.isValid());
        QualifiedCoordinates qc = location.getQualifiedCoordinates();
        assertEquals(49.0094, qc.getLatitude(), 0);
        assertEquals(8.4037, qc.getLongitude(), 0);
        assertEquals(115f, qc.getAltitude(), 0);
        assertEquals(49.0094, LocationProvider.getLastKnownLocation().getQualifiedCoordinates().getLatitude(), 0);
    }

    @Test
    public void listenerReceivesSuccessivePositions() throws Exception {
        LocationProvider provider = providerOnRoute("1 2 3", "4 5 6", "7 8 9");
        final BlockingQueue<Location> received = new LinkedBlockingQueue<Location>();
        provider.setLocationListener(new LocationListener() {
            public void locationUpdated(LocationProvider p, Location l) {
                received.add(l);
            }

            public void providerStateChanged(LocationProvider p, int s) {
            }
        }, 1, 1, -1);
        try {
            for (int i = 1; i <= 7; i += 3) {
                Location l = received.poll(5, TimeUnit.SECONDS);
                assertEquals(i, l.getQualifiedCoordinates().getLatitude(), 0);
                assertEquals(i + 2, l.getQualifiedCoordinates().getAltitude(), 0);
            }
        } finally {
            provider.setLocationListener(null, -1, -1, -1);
        }
    }

    @Test
    public void proximityListenerFiresWhenRouteEntersRadius() throws Exception {
        LocationProvider provider = providerOnRoute("10 10 0", "5 5 0", "1 1 0", "0.5 0.5 0");
        final BlockingQueue<Location> events = new LinkedBlockingQueue<Location>();
        LocationProvider.addProximityListener(new ProximityListener() {
            public void monitoringStateChanged(boolean active) {
            }

            public void proximityEvent(Coordinates c, Location l) {
                events.add(l);
            }
        }, new Coordinates(0, 0, Float.NaN), 200000);
        for (int i = 0; i < 4; i++) {
            provider.getLocation(-1);
        }
        assertEquals(1, events.poll(5, TimeUnit.SECONDS).getQualifiedCoordinates().getLatitude(), 0);
        assertNull("fires once", events.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void convertWorksBothWays() {
        assertEquals("61:30:36", Coordinates.convert(61.51, Coordinates.DD_MM_SS));
        assertEquals("61:30.6", Coordinates.convert(61.51, Coordinates.DD_MM));
        assertEquals("-3:04:12.34", Coordinates.convert(-3.07009444444, Coordinates.DD_MM_SS));
        assertEquals(61.51, Coordinates.convert("61:30:36"), 1e-9);
        assertEquals(-61.51, Coordinates.convert("-61:30.6"), 1e-9);
    }

    @Test
    public void distanceAndAzimuthOnWgs84() {
        // Land's End to John o' Groats, Vincenty's inverse on WGS84: 969954.166 m, 9.1418 degrees
        Coordinates from = new Coordinates(Coordinates.convert("50:03:58.76"), -Coordinates.convert("5:42:53.1"), 0);
        Coordinates to = new Coordinates(Coordinates.convert("58:38:38.48"), -Coordinates.convert("3:04:12.34"), 0);
        assertEquals(969954.166, from.distance(to), 0.5);
        assertEquals(9.1418, from.azimuthTo(to), 0.001);
        assertEquals(0, from.azimuthTo(from), 0);
    }

    @Test
    public void locationPermissionParsesAndImplies() {
        LocationPermission store = new LocationPermission("landmark_store", "write,read");
        assertEquals("read,write", store.getActions());
        assertTrue(store.implies(new LocationPermission("javax.microedition.location.LandmarkStore.read")));
        assertFalse(new LocationPermission("landmark_store", "read").implies(store));
        assertEquals(new LocationPermission("location", "location"),
                     new LocationPermission("javax.microedition.location.Location"));
        try {
            new LocationPermission("location", "fly");
            fail("unknown action accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void landmarkWithoutCoordinatesOrAddressKeepsBothNull() {
        Landmark landmark = new Landmark("a", null, null, null);
        landmark.setQualifiedCoordinates(null);
        landmark.setAddressInfo(null);
        assertNull(landmark.getQualifiedCoordinates());
        assertNull(landmark.getAddressInfo());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unparsableCoordinateIsRejected() {
        Coordinates.convert("61:30:3x");
    }
}
