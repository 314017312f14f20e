/*
 * Tests binding an AsyncEvent to SIGUSR2. The process sends the signal to itself with the kill
 * command, each bound event releases its handler, and once one event is unbound only the other
 * still fires. A semaphore per event counts releases, so a missing or extra release shows up in
 * tryAcquire or in the permit count.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** AsyncEvent.bindTo a POSIX signal on the VM stand-in: the process signals itself with kill. */
public class PosixSignalTest {

    /**
     * Adds a handler that releases one permit per run and returns the semaphore it releases.
     */
    private static Semaphore handled(AsyncEvent event) {
        Semaphore s = new Semaphore(0);
        event.addHandler(new AsyncEventHandler() {
            @Override
            public void handleAsyncEvent() {
                s.release();
            }
        });
        return s;
    }

    private static void sigusr2() throws Exception {
        // Needs a kill command on the path; inheritIO sends its errors to the test output.
        Process kill = new ProcessBuilder("kill", "-USR2", Long.toString(ProcessHandle.current().pid()))
            .inheritIO().start();
        // Exit status 0 means kill reported the signal as sent.
        assertEquals(0, kill.waitFor());
    }

    @Test(timeout = 30000)
    public void boundEventFiresOnTheSignalAndUnbindStopsIt() throws Exception {
        AsyncEvent event = new AsyncEvent();
        AsyncEvent keeper = new AsyncEvent(); // keeps SIGUSR2 caught after event is unbound
        Semaphore fired = handled(event);
        Semaphore kept = handled(keeper);
        event.bindTo("SIGUSR2");
        keeper.bindTo("SIGUSR2");
        try {
            sigusr2();
            assertTrue(fired.tryAcquire(20, TimeUnit.SECONDS));
            assertTrue(kept.tryAcquire(20, TimeUnit.SECONDS));
            event.unbindTo("SIGUSR2");
            sigusr2();
            assertTrue(kept.tryAcquire(20, TimeUnit.SECONDS));
            // No permit left shows that the unbound event stayed silent for the second signal.
            assertEquals(0, fired.availablePermits());
        } finally {
            // Unbinding in finally runs even when an assertion fails.
            keeper.unbindTo("SIGUSR2");
        }
    }
}
