package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Async events on the VM stand-in: fire() releases each added handler, bound handlers keep their thread. */
public class AsyncEventTest {

    @Test(timeout = 20000)
    public void fireReleasesAddedHandlersUntilRemoved() throws Exception {
        final BlockingQueue<Integer> counts = new LinkedBlockingQueue<>();
        final BlockingQueue<Thread> boundThreads = new LinkedBlockingQueue<>();
        AsyncEventHandler h = new AsyncEventHandler() {
            public void handleAsyncEvent() {
                counts.add(getPendingFireCount());
            }
        };
        BoundAsyncEventHandler b = new BoundAsyncEventHandler() {
            public void handleAsyncEvent() {
                boundThreads.add(Thread.currentThread());
            }
        };
        AsyncEvent e = new AsyncEvent();
        e.addHandler(h);
        e.addHandler(b);
        assertTrue(e.handledBy(h));
        e.fire();
        assertTrue(counts.poll(10, TimeUnit.SECONDS) >= 1);
        Thread first = boundThreads.poll(10, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), first);

        e.removeHandler(h);
        e.fire();
        assertSame(first, boundThreads.poll(10, TimeUnit.SECONDS));
        assertNull(counts.poll(300, TimeUnit.MILLISECONDS));
        e.removeHandler(b);
        assertEquals(0, counts.size());
    }

    @Test
    public void setHandlerReleasesTheReplacedHandler() {
        AsyncEventHandler h = new AsyncEventHandler();
        AsyncEvent e = new AsyncEvent();
        e.setHandler(h);
        e.setHandler(new AsyncEventHandler());
        h.setDaemon(false); // refused while h still counts as added to an event
    }
}
