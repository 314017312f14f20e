/*
 * Checks three unrelated pieces of the realtime API: the scheduler trace constants and
 * thread-state names, an application-defined ActiveEventDispatcher that refuses to deregister a
 * source it does not hold, and the preemption latency of a collector class reached only by
 * reflection.
 */
package com.norrerel.jamaica.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import javax.realtime.ActiveEventDispatcher;
import javax.realtime.DeregistrationException;
import javax.realtime.PriorityParameters;
import javax.realtime.RelativeTime;

import org.junit.Test;

import com.norrerel.jamaica.lang.Debug;

public class TraceAndApiTest {

    @Test
    public void traceConstantsDispatcherAndGcDescriptor() throws Exception {
        // scheduler trace constants: every event kind belongs to one mask; states have names
        int all = Event.REQUIRED_EVENTS_MASK | Event.THREAD_EVENTS_MASK | Event.MONITOR_EVENTS_MASK
            | Event.GC_EVENTS_MASK | Event.MEMORY_EVENTS_MASK | Event.ATOMIC_EVENTS_MASK
            | Event.USER_EVENTS_MASK | Event.EXTENDED_EVENTS_MASK;
        // All event masks combined by OR must equal ALL_EVENTS_MASK.
        assertEquals(Event.ALL_EVENTS_MASK, all);
        assertEquals("SLEEPING", ThreadState.threadStateToString(ThreadState.SLEEPING));
        // SLEEPING maps to its name, while for 1 the expected text is just the number in decimal.
        assertEquals("1", ThreadState.threadStateToString(1));
        // traceEvent must answer true for a USER event with a text.
        assertTrue(Debug.traceEvent(Event.USER, "user event"));
        // active-event dispatcher: an application's dispatcher refuses to deregister a stranger
        ActiveEventDispatcher<Object> d = new ActiveEventDispatcher<Object>(new PriorityParameters(5)) {
            // Registered sources live in a HashSet; deregister relies on remove returning false
            // for a source that is absent.
            private final Set<Object> sources = new HashSet<Object>();

            public void register(Object source) {
                sources.add(source);
            }

            public void deregister(Object source) {
                if (!sources.remove(source)) {
                    throw new DeregistrationException("not registered: " + source);
                }
            }

            public void destroy() {
                sources.clear();
            }
        };
        d.register("a");
        d.deregister("a");
        try {
            // The previous call already removed "a", so this one must throw with the source named
            // in the message.
            d.deregister("a");
            fail();
        } catch (DeregistrationException e) {
            assertEquals("not registered: a", e.getMessage());
        }
        // GC descriptor: no public type names it, so it is reached reflectively
        Constructor<?> gc = Class.forName("javax.realtime.MarkAndSweepCollector").getConstructor();
        // setAccessible lets reflection call the constructor and method even where the class
        // itself is not accessible from this package.
        gc.setAccessible(true);
        Object collector = gc.newInstance();
        java.lang.reflect.Method latency = collector.getClass().getMethod("getPreemptionLatency");
        latency.setAccessible(true);
        // The collector's preemption latency is expected to be zero: a RelativeTime of 0 ms and 0
        // ns.
        assertEquals(new RelativeTime(0, 0), latency.invoke(collector));
    }
}
