/*
 * Part of the Jamaica VM stand-in: the VM starts a javax.realtime.RealtimeThread
 * by running the thread's target (RealtimeThread.Logic, which waits for the
 * start time, enters the inherited memory areas and then calls the thread's
 * run()). HotSpot calls run() itself, so NativesTransformer makes each run()
 * of RealtimeThread and its subclasses ask here first.
 */
package com.norrerel.jamaica.vm;

import java.lang.reflect.Field;

import com.norrerel.jamaica.vm.natives.VmThread;

public final class ThreadStart {

    private ThreadStart() {
    }

    private static volatile Field target;

    /**
     * Called at the start of run(): on the thread's first run() on itself (its
     * entry) runs the target instead and returns true; otherwise false.
     */
    public static boolean enter(Thread t) throws IllegalAccessException {
        if (t != Thread.currentThread() || !VmThread.current().enterOnce()) {
            return false;
        }
        Field f = target;
        if (f == null) {
            try {
                f = Thread.class.getDeclaredField("target");
            } catch (NoSuchFieldException e) {
                throw new InternalError(e);
            }
            f.setAccessible(true); // java.lang is opened to the stand-in by Agent
            target = f;
        }
        Runnable r = (Runnable) f.get(t);
        if (r == null) {
            return false;
        }
        r.run();
        return true;
    }
}
