/*
 * Runs MemMonLazyPause through an XletRunner. Its label must start counting free memory at init,
 * before any form is shown, and start must show a form that holds that same label. Updates must go
 * on after pause, and the update thread must end on destroy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norrerel.xlet.manager.XletRunner;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs MemMonLazyPause under the Xlet runner and reads its label. */
public class MemMonLazyPauseTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test(timeout = 60000)
    public void showsAtStartAndKeepsUpdatingWhilePaused() throws Exception {
        XletRunner runner = new XletRunner("MemMonLazyPause", null, home.getRoot());
        runner.init();
        MemMonLazyPause xlet = (MemMonLazyPause) runner.getXlet();
        try {
            Label label = xlet.label_;
            // Waits up to 5 s for the first text, while the runner has only been through init.
            for (long end = System.currentTimeMillis() + 5000; label.getText().isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertTrue("counting since init: " + label.getText(), label.getText().matches("Free memory \\(slow\\): \\d+"));
            // There is no current form yet, even though the label is already updating.
            assertNull("nothing shown before start", Display.getInstance().getCurrent());
            runner.start();
            Form form = Display.getInstance().getCurrent();
            assertEquals("Memory Usage Monitor", form.getTitle());
            // The form's first component must be the label taken from the xlet before start.
            assertEquals(label, form.getComponentAt(0));

            runner.pause();
            String paused = label.getText();
            byte[][] garbage = new byte[8][];
            int n = 0;
            // Loops until the text differs from the paused value or 2.5 s pass, allocating 256 KiB
            // every 10 ms into an eight-slot ring; n only picks the slot.
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end && label.getText().equals(paused); n++) {
                garbage[n % 8] = new byte[256 * 1024]; // moves the free memory figure
                Thread.sleep(10);
            }
            assertTrue("updates go on while paused", !label.getText().equals(paused));
        } finally {
            runner.destroy();
        }
        assertFalse(xlet.updateThread_.isAlive());
    }
}
