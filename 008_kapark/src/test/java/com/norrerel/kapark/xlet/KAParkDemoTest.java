/*
 * Drives KAParkXlet in demo mode through the screen, using KAParkGui's helpers to start the Xlet,
 * wait for forms and dialogs, post mouse and key events, and read rendered rows or pixels. Each
 * test starts a fresh runner with a temporary home folder. The base class's @After destroys that
 * runner and drains both the event queue and the task engine, so nothing carries over to the next
 * test. Several tests block or queue work on the shared TaskEngine singleton to control when the
 * Xlet's own tasks may run. The static helpers at the end read the lots list model directly.
 */
package com.norrerel.kapark.xlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.norrerel.kapark.entity.GoogleDistanceMatrixRow;
import com.norrerel.kapark.entity.ParkingLot;
import com.norrerel.kapark.settings.Settings;
import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.kapark.xml.parser.kxml2.GoogleDistanceMatrixXmlParser;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.TabbedPane;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.list.ListModel;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** KAPark in demo mode: lots from the class-path database, distances from the recorded answer. */
public class KAParkDemoTest extends KAParkGui {
    /**
     * The main form's title in demo mode; the waits below must match it exactly.
     */
    private static final String MAIN = "KAPark main menu (demo mode)";

    @Test(timeout = 60000)
    public void startShowsLoadingThenTheLotsAndCreatesTheSettingsFile() throws Exception {
        CountDownLatch network = new CountDownLatch(1);
        // A task queued before start holds the task engine until the latch opens, so the Xlet's
        // queued work waits behind it and the loading form stays up long enough to be checked.
        TaskEngine.getInstance().executeTask(() -> {
            try {
                network.await(); // the "download" waits behind this
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            start(null);
            Form loading = waitForForm("KAPark");
            assertEquals("Loading...", ((Label) loading.getComponentAt(0)).getText());
        } finally {
            // The latch opens in finally, so a failed assertion still frees the engine for the
            // later steps and for the @After drain.
            network.countDown();
        }
        List lots = lots(waitForForm(MAIN));
        // By the time the main menu shows, the settings file has been written into the temporary
        // home folder.
        assertTrue(new File(home.getRoot(), "settings.properties").isFile());
        assertEquals(6, lots.size());
        // Free-spot numbers arrive after the list, and the wait treats any negative count as not
        // yet known.
        waitFor("free spots", () -> freeSpotsKnown(lots.getModel()));
        String first = row(lots, 0);
        // row joins the rendered cell's label texts with '|', so the pattern reads: status label,
        // free count, lot name, then distance and time from the recorded answer.
        assertTrue(first, first.matches("Free\\|\\d+\\|Parkhaus Marktplatz\\|2\\.1 km / 9 mins"));
        int free = ((ParkingLot) lots.getModel().getItemAt(0)).getFreeSpots();
        assertTrue(free + " of 420", free < 420);
        assertTrue(row(lots, 5), row(lots, 5).endsWith("|Parkhaus Hauptbahnhof Sued|3.9 km / 5 mins"));
    }

    @Test(timeout = 60000)
    public void aFailingTaskDoesNotStopTheTasksAfterIt() throws Exception {
        TaskEngine.getInstance().executeTask(() -> {
            throw new IllegalStateException("a failing task");
        });
        // The first task throws, and this second task must still run on the same engine within 20
        // seconds.
        CountDownLatch next = new CountDownLatch(1);
        TaskEngine.getInstance().executeTask(next::countDown);
        assertTrue("the next task ran", next.await(20, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void sortByEtaAndDistanceAndRefresh() throws Exception {
        start(Boolean.TRUE);
        Form main = waitForForm(MAIN);
        Container header = (Container) main.getComponentAt(0);
        // The header's first child holds the sort combo box as its second component; the header's
        // second child is the Refresh button clicked below.
        ComboBox sort = (ComboBox) ((Container) header.getComponentAt(0)).getComponentAt(1);
        List lots = lots(main);

        // Index 1 sorts by ETA, and index 0, chosen afterwards, brings back the order the start
        // test sees, with Hauptbahnhof Sued last.
        choose(sort, 1);
        assertEquals("ETA", sort.getSelectedItem());
        assertEquals("[Parkhaus Hauptbahnhof Sued, Parkhaus Ettlinger Tor, Tiefgarage Schlossplatz, "
                + "Parkhaus Kongresszentrum, Parkhaus Marktplatz, Tiefgarage Karlstor]", names(lots.getModel()));
        choose(sort, 0);
        assertEquals("[Parkhaus Marktplatz, Tiefgarage Schlossplatz, Parkhaus Ettlinger Tor, "
                + "Parkhaus Kongresszentrum, Tiefgarage Karlstor, Parkhaus Hauptbahnhof Sued]", names(lots.getModel()));

        waitFor("free spots", () -> freeSpotsKnown(lots.getModel()));
        // Refresh is clicked only once the free spots are known. The wait then looks for a new
        // model object, not just a repaint, while the main form stays current.
        ListModel before = lots.getModel();
        click(header.getComponentAt(1)); // Refresh
        waitFor("reloaded list", () -> lots.getModel() != before && current() == main);
        assertEquals(6, lots.size());
        waitFor("free spots again", () -> freeSpotsKnown(lots.getModel()));
    }

    @Test
    public void aDestinationWithoutRouteKeepsTheOthers() throws Exception {
        // A recorded answer with two destinations: the first has no route (ZERO_RESULTS), the
        // second has 540 s and 2100 m.
        String answer = "<DistanceMatrixResponse><status>OK</status><origin_address>A</origin_address>"
                + "<destination_address>B</destination_address><destination_address>C</destination_address>"
                + "<row><element><status>ZERO_RESULTS</status></element><element><status>OK</status>"
                + "<duration><value>540</value><text>9 mins</text></duration>"
                + "<distance><value>2100</value><text>2.1 km</text></distance></element></row></DistanceMatrixResponse>";
        GoogleDistanceMatrixRow row = new GoogleDistanceMatrixXmlParser(answer.getBytes("UTF-8")).parse()
                .getDistanceMatrixRow(1);
        assertEquals(2, row.destinations());
        // The element without a route yields "n.a." for both texts instead of being dropped, so
        // the second destination stays at index 1.
        assertEquals("n.a. / n.a.", row.get(0).getDistanceText() + " / " + row.get(0).getTimeText());
        assertEquals("2.1 km / 9 mins", row.get(1).getDistanceText() + " / " + row.get(1).getTimeText());
    }

    @Test(timeout = 60000)
    public void idleListIsNotPaintedAgain() throws Exception {
        start(null);
        List lots = lots(waitForForm(MAIN));
        waitFor("free spots", () -> freeSpotsKnown(lots.getModel()));
        // Tasks and queued events are flushed first, and the sleep lets the requested paints
        // finish, so only paints that the idle list would start on its own are counted.
        drainTasks();
        onScreen(() -> null);
        Thread.sleep(200); // the paints asked for so far are done
        AtomicInteger paints = new AtomicInteger();
        AWTEventListener counter = e -> paints.incrementAndGet();
        // AWT paint events are counted for half a second; any count above zero means the idle
        // screen keeps repainting.
        Toolkit.getDefaultToolkit().addAWTEventListener(counter, AWTEvent.PAINT_EVENT_MASK);
        Thread.sleep(500);
        Toolkit.getDefaultToolkit().removeAWTEventListener(counter);
        assertEquals("paints while idle", 0, paints.get());
    }

    @Test(timeout = 60000)
    public void selectingALotShowsItsFactsAndBackReturns() throws Exception {
        start(null);
        List lots = lots(waitForForm(MAIN));
        // A point 50 pixels right of and 10 below the list's corner falls on the first row, which
        // opens that lot's facts form.
        click(lots.getAbsoluteX() + 50, lots.getAbsoluteY() + 10);
        Form facts = waitForForm("Parkhaus Marktplatz (demo mode)");
        TabbedPane tabs = (TabbedPane) facts.getComponentAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabTitle(i)).append(';');
        }
        assertEquals("Inform.;Route map;Open. hrs.;Rates;Contacts;", titles.toString());
        String info = row((List) tabs.getTabComponentAt(0), 0);
        assertTrue(info, info.startsWith("GENERAL INFORMATION|Free parking spots|FACILITIES|"));
        // The opening-hours renderer is called on the event thread with the lot selected in the
        // main list, and its TextArea holds one line per day range, separated by newlines.
        TextArea hours = (TextArea) onScreen(() -> ((List) tabs.getTabComponentAt(2)).getRenderer()
                .getListCellRendererComponent((List) tabs.getTabComponentAt(2), lots.getSelectedItem(), 0, false));
        assertEquals("Mo-Sa 6:00-1:00\nSo 8:00-1:00", hours.getText());

        // The tab titles sit in a row at the top of the pane, and a point 100 pixels in falls on
        // the second title.
        click(facts.getComponentAt(0).getAbsoluteX() + 100, facts.getComponentAt(0).getAbsoluteY() + 10); // "Route map"
        assertEquals(1, tabs.getSelectedIndex());
        List map = (List) tabs.getTabComponentAt(1);
        // Masking with 0xffffff drops the alpha byte before the comparison with the expected map
        // colour.
        int mapColour = screenshot().getRGB(map.getAbsoluteX() + 100, map.getAbsoluteY() + 100) & 0xffffff;
        assertEquals("the static map's colour", 0xe5e3df, mapColour);

        // Character 27 is ESC, which the Xlet is expected to take as the back key.
        typeKey((char) 27); // the back key
        waitFor("main menu again", () -> current() != facts && MAIN.equals(current().getTitle()));
    }

    @Test(timeout = 60000)
    public void exitPausesTheXlet() throws Exception {
        start(null);
        waitForForm(MAIN);
        // clickCommand clicks 8 pixels above the form's bottom edge, at three quarters of its
        // width, where the Exit soft button is expected.
        clickCommand(0.75); // "Exit"
        waitFor("paused", () -> runner.getState().equals("paused"));
        assertFalse(runner.getFrame().isVisible());
        // Calling start on the paused runner must show the frame and the main form again.
        runner.start();
        assertTrue(runner.getFrame().isVisible());
        waitForForm(MAIN);
    }

    @Test(timeout = 60000)
    public void settingsFileNamesAMalformedDatabase() throws Exception {
        // The settings file exists before start and names a malformed database on the class path.
        try (Writer settings = new FileWriter(new File(home.getRoot(), "settings.properties"))) {
            settings.write(Settings.PARKING_LOTS_DB_XML + "=com/norrerel/kapark/xlet/malformedDB.xml\n");
        }
        try {
            start(null);
            Dialog error = waitForDialog();
            assertEquals("An error occurred", error.getTitle());
            TextArea body = (TextArea) error.getComponentAt(0);
            String text = body.getText();
            assertTrue(text, text.startsWith("Error in loading parking lots data: cannot parse parking lots data"));
            BufferedImage shot = screenshot();
            // lastInk ends as the greatest y in the body that holds a pure-white pixel, or -1 if
            // there is none. For example, a body at y=200 with height 60 and white text down to
            // y=245 gives 245, which must lie above 260 minus the bottom padding.
            int bottom = body.getAbsoluteY() + body.getHeight(), lastInk = -1; // lowest row of white text
            for (int y = body.getAbsoluteY(); y < bottom; y++) {
                for (int x = body.getAbsoluteX(); x < body.getAbsoluteX() + body.getWidth(); x++) {
                    lastInk = (shot.getRGB(x, y) & 0xffffff) == 0xffffff ? y : lastInk;
                }
            }
            // the wrapped text's last line ("The application will be terminated.") is whole, above the bottom padding
            assertTrue(lastInk + " in " + bottom, lastInk >= 0 && lastInk < bottom - body.getStyle().getPadding(Component.BOTTOM));
            // OK is the middle soft button, and confirming the error must destroy the Xlet.
            clickCommand(0.5); // "OK"
            waitFor("destroyed", () -> runner.getState().equals("destroyed"));
        } finally {
            // setSettingValue is a static call, so the database path is set back to the standard
            // one for the tests that follow.
            Settings.setSettingValue(Settings.PARKING_LOTS_DB_XML, "com/norrerel/kapark/parkingLotsDB/parkingLotsDB.xml");
        }
    }

    /** Opens the combo box and picks the item at the index in its pop-up. */
    private void choose(ComboBox combo, int index) throws Exception {
        click(combo);
        List choices = (List) waitForDialog().getComponentAt(0);
        // The offset (2*index+1)/4 of the height is the middle of row index when the pop-up holds
        // two rows. For example, a height of 40 gives 10 for index 0 and 30 for index 1.
        click(choices.getAbsoluteX() + 20, choices.getAbsoluteY() + choices.getHeight() * (2 * index + 1) / 4);
        waitFor("pop-up closed", () -> !(current() instanceof Dialog));
        onScreen(() -> null); // the choice is handled once the pop-up's show() has returned
    }

    /**
     * True only when every lot has a non-negative free-spots number; an empty model gives true.
     */
    static boolean freeSpotsKnown(ListModel lots) {
        for (int i = 0; i < lots.getSize(); i++) {
            if (((ParkingLot) lots.getItemAt(i)).getFreeSpots() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the names in model order as "[a, b]"; an empty model gives "]".
     */
    static String names(ListModel lots) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < lots.getSize(); i++) {
            names.append(i == 0 ? "[" : ", ").append(((ParkingLot) lots.getItemAt(i)).getName());
        }
        return names.append(']').toString();
    }
}
