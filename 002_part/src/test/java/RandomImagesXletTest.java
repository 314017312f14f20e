/*
 * Runs RandomImagesXlet through an XletRunner with a temporary home folder and compares screen
 * captures of its display component over time. While started, the picture must reach at least five
 * colours and keep changing; while paused it must stay fixed; once restarted it must change again.
 * After destroy, the test reads the xlet's painter threads by reflection and requires all of them
 * to have ended. A second test destroys the xlet straight after init.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrerel.xlet.manager.XletRunner;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs RandomImagesXlet under the Xlet runner and reads the pixels on the (X server's) screen. */
public class RandomImagesXletTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test(timeout = 60000)
    public void paintsChangingRectanglesUntilPaused() throws Exception {
        XletRunner runner = new XletRunner("RandomImagesXlet", null, home.getRoot());
        runner.init();
        runner.start();
        Thread[] painters;
        try {
            java.awt.Component screen = runner.getFrame().getComponent(0);
            Set<Integer> colours = new HashSet<>();
            // Takes a fresh capture every 50 ms for up to 5 s, counting the distinct colours of
            // the latest capture only, until at least five appear.
            for (long end = System.currentTimeMillis() + 5000; colours.size() < 5 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                colours.clear();
                for (int p : shot(screen)) {
                    colours.add(p);
                }
            }
            assertTrue("colours: " + colours.size(), colours.size() >= 5);
            int[] a = shot(screen);
            Thread.sleep(300);
            assertFalse("changing", Arrays.equals(a, shot(screen)));

            runner.pause();
            // The 200 ms wait lets any paint already under way finish before the paused picture is
            // taken.
            Thread.sleep(200);
            int[] paused = shot(screen);
            Thread.sleep(500);
            assertTrue("frozen while paused", Arrays.equals(paused, shot(screen)));

            runner.start();
            Thread.sleep(300);
            assertFalse("changing again", Arrays.equals(paused, shot(screen)));
        } finally {
            runner.destroy();
            // The painter threads are fetched after destroy whatever happened in the checks above,
            // and are tested once the finally block is done.
            java.lang.reflect.Field f = RandomImagesXlet.class.getDeclaredField("painterThreads_");
            f.setAccessible(true);
            painters = (Thread[]) f.get(runner.getXlet());
        }
        for (Thread t : painters) {
            assertFalse(t.isAlive());
        }
    }

    @Test(timeout = 60000)
    public void destroyedBeforeItWasStarted() throws Exception {
        XletRunner runner = new XletRunner("RandomImagesXlet", null, home.getRoot());
        runner.init();
        try {
            // destroyXlet(true) is called directly on an xlet that has only been through init, and
            // then the runner is told it is destroyed; the test passes if neither call throws.
            runner.getXlet().destroyXlet(true); // no painter thread was started yet
        } finally {
            runner.notifyDestroyed();
        }
    }

    private static int[] shot(java.awt.Component screen) throws Exception {
        Point p = screen.getLocationOnScreen();
        // Captures the component's area in screen coordinates and returns its pixels as packed
        // ARGB ints, row by row, with the component width as the scan size.
        return new Robot().createScreenCapture(new Rectangle(p.x, p.y, screen.getWidth(), screen.getHeight()))
                .getRGB(0, 0, screen.getWidth(), screen.getHeight(), null, 0, screen.getWidth());
    }
}
