/*
 * Runs KAParkXlet in live mode against KAParkServices, a local HTTP server started before each
 * test and stopped after it. The JVM's http.proxyHost and http.proxyPort are pointed at that
 * server for the duration. Each test then checks what reaches the screen, a listener or System.err
 * when the services answer normally, send free-spot data the parser cannot read, or answer 404 for
 * the static map.
 */
package com.norrerel.kapark.xlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.listener.SimpleListener;
import com.norrerel.kapark.manager.ParkingLotFreeSpotsNumManager;
import com.norrerel.kapark.services.KAParkAnswers;
import com.norrerel.kapark.services.KAParkServices;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TabbedPane;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** KAPark in live mode, its HTTP requests sent (as to a proxy) to the replacement web services. */
public class KAParkLiveTest extends KAParkGui {
    private KAParkServices services;

    @Before
    public void startServices() throws Exception {
        // Port 0 is passed, and the port actually used is read back with getPort for the proxy
        // property.
        services = new KAParkServices(0, new KAParkAnswers(null));
        services.start();
        // These standard java.net properties send plain HTTP URL connections through the given
        // host and port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.getPort()));
    }

    @After
    public void stopServices() {
        // Both properties are cleared so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        services.stop();
    }

    @Test(timeout = 60000)
    public void listShowsComputedDistancesAndFreeSpotsAndTheServedMap() throws Exception {
        start(Boolean.FALSE);
        List lots = lots(waitForForm("KAPark main menu"));
        assertEquals("Parkhaus Marktplatz", ((ParkingLot) lots.getModel().getItemAt(0)).getName());
        // A count of exactly 0 for lot 4 marks its free-spot data as loaded.
        waitFor("free spots", () -> ((ParkingLot) lots.getModel().getItemAt(4)).getFreeSpots() == 0);
        // great-circle distance from the position 49.01266,8.42751 at 30 km/h
        assertEquals("Free|137|Parkhaus Marktplatz|1.6 km / 3 mins", row(lots, 0));
        assertEquals("Free|0|Tiefgarage Karlstor|2.4 km / 5 mins", row(lots, 4));
        // a lot the free-spots data does not know: empty YQL result, the parser fails, no number
        drainTasks();
        // The drain before this line lets the failing retrieval finish, so the row shows n.a.
        // rather than a pending value.
        assertEquals("Free|n.a.|Parkhaus Hauptbahnhof Sued|3.0 km / 6 mins", row(lots, 5));

        click(lots.getAbsoluteX() + 50, lots.getAbsoluteY() + 10);
        Form facts = waitForForm("Parkhaus Marktplatz");
        TabbedPane tabs = (TabbedPane) facts.getComponentAt(0);
        // The map tab is selected on the event thread, without a click.
        onScreen(() -> {
            tabs.setSelectedIndex(1);
            return null;
        });
        List map = (List) tabs.getTabComponentAt(1);
        int mapColour = screenshot().getRGB(map.getAbsoluteX() + 100, map.getAbsoluteY() + 100) & 0xffffff;
        assertEquals("the served map's colour", 0xe5e3df, mapColour);
    }

    @Test(timeout = 60000)
    public void freeSpotsThatCannotBeParsedAreReportedToTheListener() throws Exception {
        start(Boolean.FALSE);
        List lots = lots(waitForForm("KAPark main menu"));
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // A separate manager with its own listener retrieves lot 5 directly, and operationFailed
        // receives the parse error.
        new ParkingLotFreeSpotsNumManager(new SimpleListener() {
            public void operationCompleted() {
            }

            public void operationFailed(Exception ex) {
                failure.set(ex);
            }
        }).retrieveParkingLotFreeSpotsNum((ParkingLot) lots.getModel().getItemAt(5)); // unknown to the free-spots data
        // Waits for the retrieval task on the task engine, so the listener has run before the
        // check.
        drainTasks();
        assertTrue(String.valueOf(failure.get()), failure.get() != null
                && failure.get().getMessage().startsWith("cannot parse free spots data"));
    }

    @Test(timeout = 60000)
    public void mapServiceAnswering404IsReportedAsHttpDownloadException() throws Exception {
        // The static-map service is switched to its down state before the Xlet starts.
        services.setDown(KAParkServices.STATIC_MAP, true);
        start(Boolean.FALSE);
        List lots = lots(waitForForm("KAPark main menu"));
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured while the facts form loads, because the exception chain appears
        // only there; finally restores it.
        System.setErr(new PrintStream(errors, true));
        try {
            click(lots.getAbsoluteX() + 50, lots.getAbsoluteY() + 10);
            Form facts = waitForForm("Parkhaus Marktplatz");
            TabbedPane tabs = (TabbedPane) facts.getComponentAt(0);
            Label map = (Label) onScreen(() -> ((List) tabs.getTabComponentAt(1)).getRenderer()
                    .getListCellRendererComponent((List) tabs.getTabComponentAt(1), lots.getSelectedItem(), 0, false));
            assertEquals("Route map not available.", map.getText());
        } finally {
            System.setErr(err);
        }
        String trace = errors.toString();
        // The trace must show the whole cause chain: the map-download exception wraps
        // HttpDownloadException, which wraps the FileNotFoundException that HttpURLConnection
        // throws when reading a 404 body.
        assertTrue(trace, trace.contains("DownloadParkingLotMapDataException: cannot download map")
                && trace.contains("Caused by: com.norrerel.kapark.exception.HttpDownloadException")
                && trace.contains("Caused by: java.io.FileNotFoundException"));
    }
}
