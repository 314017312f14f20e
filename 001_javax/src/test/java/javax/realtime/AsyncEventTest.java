/*
 * Tests asynchronous events. Firing releases each handler added to the event on a thread other
 * than the firing one, and removing a handler stops its later releases. A bound handler reuses one
 * thread across releases, and a handler joining a busy worker still runs when a release was queued
 * before it joined. Results cross threads through blocking queues and latches that are polled with
 * timeouts, so a failure shows up as a null or a failed assertion rather than a hang.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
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
                // The pending fire count read during a release must be at least one, which the
                // test checks after the first fire.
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
        // The bound handler runs on its own thread, not on the test thread.
        assertNotSame(Thread.currentThread(), first);

        e.removeHandler(h);
        e.fire();
        // After h is removed, the second fire still releases b, and on the same thread as before.
        assertSame(first, boundThreads.poll(10, TimeUnit.SECONDS));
        // h must not run again, shown by 300 ms passing with nothing queued.
        assertNull(counts.poll(300, TimeUnit.MILLISECONDS));
        e.removeHandler(b);
        assertEquals(0, counts.size());
    }

    @Test(timeout = 20000)
    public void aHandlerJoiningABusySharedWorkerWithAQueuedReleaseRunsToo() throws Exception {
        // Both handlers get the same priority, two above the minimum.
        final PriorityParameters pri = new PriorityParameters(PriorityScheduler.instance().getMinPriority() + 2);
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch goOn = new CountDownLatch(1);
        final BlockingQueue<String> ran = new LinkedBlockingQueue<>();
        AsyncEventHandler a = new AsyncEventHandler(pri, null, null, null, null, null) {
            public void handleAsyncEvent() {
                running.countDown();
                try {
                    goOn.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        AsyncEventHandler b = new AsyncEventHandler(pri, null, null, null, null, null) {
            public void handleAsyncEvent() {
                ran.add("b");
            }
        };
        AsyncEvent ea = new AsyncEvent();
        AsyncEvent eb = new AsyncEvent();
        ea.addHandler(a);
        ea.fire();
        // The test waits until a is inside its handler, so the next fire is queued rather than run
        // at once.
        running.await();
        ea.fire(); // queued while the worker runs a, at the wrapped end of its queue
        eb.addHandler(b); // b shares a's worker, whose queue grows now
        // a is let go only after b has joined, so a's queued release and b's are handled after the
        // queue has grown.
        goOn.countDown();
        eb.fire();
        // If growing the queue lost or misplaced an entry, b would not run and the poll would time
        // out with null.
        assertEquals("b", ran.poll(10, TimeUnit.SECONDS));
        ea.removeHandler(a);
        eb.removeHandler(b);
    }

    @Test
    public void setHandlerReleasesTheReplacedHandler() {
        AsyncEventHandler h = new AsyncEventHandler();
        AsyncEvent e = new AsyncEvent();
        e.setHandler(h);
        e.setHandler(new AsyncEventHandler());
        // The test expects no exception here, so the second setHandler must have removed h from
        // the event.
        h.setDaemon(false); // refused while h still counts as added to an event
    }
}
