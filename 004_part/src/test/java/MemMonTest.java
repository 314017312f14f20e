/*
 * Runs MemMon through an XletRunner, reads its label text and clicks its speed command with an AWT
 * Robot. After start, the label must change between one and four times in 2.5 s in slow mode. It
 * must change at least five times once the click switches it to fast, and not at all while paused.
 * The update thread must end after destroy; label changes are counted while the test allocates
 * memory, so each update shows a new free-memory figure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrerel.xlet.manager.XletRunner;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs MemMon under the Xlet runner, reads its label and presses its command with the mouse. */
public class MemMonTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test(timeout = 60000)
    public void updatesSlowlyThenFastAndNotWhilePaused() throws Exception {
        XletRunner runner = new XletRunner("MemMon", null, home.getRoot());
        runner.init();
        MemMon xlet = (MemMon) runner.getXlet();
        try {
            Form form = Display.getInstance().getCurrent();
            assertEquals("Memory Usage Monitor", form.getTitle());
            Label label = (Label) form.getComponentAt(0);
            runner.start();
            waitFor(label, "(slow)");
            int slow = updates(label, "slow", 2500);
            assertTrue("slow updates in 2.5 s: " + slow, slow >= 1 && slow <= 4);

            java.awt.Component screen = runner.getFrame().getComponent(0);
            // The form is drawn into the first AWT component of the runner's frame, so that
            // component's screen location turns a point on the form into a point for the Robot.
            Point p = screen.getLocationOnScreen();
            Robot robot = new Robot();
            robot.mouseMove(p.x + screen.getWidth() / 2, p.y + screen.getHeight() - 5); // "fast / slow"
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            waitFor(label, "(fast)");
            int fast = updates(label, "fast", 2500);
            assertTrue("fast updates in 2.5 s: " + fast, fast >= 5);

            // The 300 ms wait lets a pending update land before counting, after which the count
            // must stay at zero for 1.5 s.
            runner.pause();
            Thread.sleep(300);
            assertEquals(0, updates(label, "fast", 1500));
        } finally {
            runner.destroy();
        }
        assertFalse(xlet.updateThread_.isAlive());
    }

    /**
     * Polls every 10 ms for up to 3 s and returns either way; a timeout shows up in the assertions
     * that follow instead.
     */
    static void waitFor(Label label, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!label.getText().contains(part) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Counts the label's changes during ms, allocating so that the free memory figure moves. */
    static int updates(Label label, String speed, long ms) throws InterruptedException {
        String last = label.getText();
        int n = 0;
        // Eight slots, each refilled in turn with 256 KiB, hold at most 2 MiB while older arrays
        // become garbage, so free memory keeps moving.
        byte[][] garbage = new byte[8][];
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            garbage[n % 8] = new byte[256 * 1024];
            String text = label.getText();
            // Every sample must show the expected mode in parentheses followed by a number, so a
            // label in the wrong mode fails at once.
            assertTrue(text, text.matches("Free memory \\(" + speed + "\\): \\d+"));
            // Only a text that differs from the previous sample counts, so an update that shows
            // the same figure goes unseen.
            if (!text.equals(last)) {
                n++;
                last = text;
            }
            Thread.sleep(10);
        }
        return n;
    }
}
