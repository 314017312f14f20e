/*
 * Runs CpuMon through an XletRunner and reads the text of the first label on its current form.
 * After init the label is empty. Once started, it must show percentages between 0 and 100 and gain
 * a further figure, and it must stop changing while paused. After destroy, both of the xlet's
 * threads must have ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrerel.xlet.manager.XletRunner;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs CpuMon under the Xlet runner and reads its label. */
public class CpuMonTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test(timeout = 60000)
    public void showsCpuFiguresEachSecondUntilPaused() throws Exception {
        XletRunner runner = new XletRunner("CpuMon", null, home.getRoot());
        runner.init();
        CpuMon xlet = (CpuMon) runner.getXlet();
        try {
            Form form = Display.getInstance().getCurrent();
            assertEquals("CPU Usage Monitor", form.getTitle());
            Label label = (Label) form.getComponentAt(0);
            assertEquals("", label.getText());

            runner.start();
            String[] first = figures(label, 1);
            for (String f : first) {
                double percent = Double.parseDouble(f);
                assertTrue(f, percent >= 0 && percent <= 100);
            }
            // Waiting for two figures shows that figures build up in the label instead of
            // replacing one another.
            figures(label, 2); // one more figure a second later

            runner.pause();
            // The 200 ms wait lets an update in progress land, and the 1.5 s wait that follows is
            // longer than a one-second update period.
            Thread.sleep(200);
            String paused = label.getText();
            Thread.sleep(1500);
            assertEquals("no updates while paused", paused, label.getText());
        } finally {
            runner.destroy();
        }
        // Both thread fields are read directly; destroy must have ended both threads.
        assertFalse(xlet.updateThread_.isAlive());
        assertFalse(xlet.monitorThread_.isAlive());
    }

    /** Waits until the label reads "CPU Usasge %: " and n figures; gives the figures. */
    private static String[] figures(Label label, int n) throws InterruptedException {
        // Polls every 20 ms for up to 5 s; the prefix is 14 characters, so splitting the rest on
        // spaces gives the figures, and a label that still ends in the colon has no figures yet
        // and is skipped.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String text = label.getText();
            if (text.startsWith("CPU Usasge %: ") && !text.trim().endsWith(":")) {
                String[] f = text.substring(14).trim().split(" ");
                if (f.length >= n) {
                    return f;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below it is never reached.
        fail("label: " + label.getText());
        return null;
    }
}
