/*
 * Stand-in for the Jamaica VM's scheduler hooks com.norrerel.jamaica.lang.Scheduler,
 * written for a plain JDK from the callers in 001_javax (RealtimeThread,
 * ProcessingGroupParameters). HotSpot has no fine-grained priorities, so
 * "least eligible" is modelled with java.lang.Thread priorities.
 */
package com.norrerel.jamaica.lang;

import java.util.Map;
import java.util.WeakHashMap;

public final class Scheduler {

    /** Priority each demoted thread had before setLeastEligible(t, true). */
    private static final Map<Thread, Integer> demoted = new WeakHashMap<Thread, Integer>();

    private Scheduler() {
    }

    /**
     * Marks thread t as least eligible (it runs only when nothing else
     * wants the CPU, e.g. a processing group overran its budget) or
     * restores its former eligibility.
     */
    public static void setLeastEligible(Thread t, boolean leastEligible) {
        synchronized (demoted) {
            if (leastEligible) {
                if (!demoted.containsKey(t)) {
                    demoted.put(t, t.getPriority());
                    t.setPriority(Thread.MIN_PRIORITY);
                }
            } else {
                Integer p = demoted.remove(t);
                if (p != null) {
                    t.setPriority(p);
                }
            }
        }
    }

    /**
     * Fine adjustment of the current thread's position within its priority
     * level. HotSpot has no such sub-levels: the thread only yields, so that
     * threads of the same priority go first.
     */
    public static void microAdjustPriority(int microPriority) {
        Thread.yield();
    }
}
