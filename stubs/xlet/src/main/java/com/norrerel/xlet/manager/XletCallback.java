/*
 * Stand-in of the platform Xlet manager's callback context (com.norrerel.xlet.manager.XletCallback):
 * the manager dispatches callbacks that other threads make into an Xlet through it.
 */
package com.norrerel.xlet.manager;

/**
 * Runs tasks for one Xlet: one at a time, with the Xlet's context class loader, and with
 * a task's failure reported instead of reaching the calling thread.
 */
public class XletCallback {
    private static final XletCallback NO_XLET = new XletCallback(null, null);

    private final ThreadGroup group;
    private final ClassLoader loader;

    XletCallback(ThreadGroup group, ClassLoader loader) {
        this.group = group;
        this.loader = loader;
    }

    /** The callback context of the Xlet whose thread calls this; outside any Xlet, one that just runs the task. */
    public static XletCallback get() {
        for (ThreadGroup g = Thread.currentThread().getThreadGroup(); g != null; g = g.getParent()) {
            if (g instanceof XletRunner.XletThreadGroup) {
                return ((XletRunner.XletThreadGroup) g).callback;
            }
        }
        return NO_XLET;
    }

    /** Runs task for this Xlet; name says which callback it is. */
    public synchronized void action(String name, Runnable task) {
        Thread current = Thread.currentThread();
        ClassLoader saved = current.getContextClassLoader();
        if (loader != null) {
            current.setContextClassLoader(loader);
        }
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            System.err.println(name + " failed in " + (group == null ? "no xlet" : group.getName()) + ": " + e);
            e.printStackTrace();
        } finally {
            current.setContextClassLoader(saved);
        }
    }
}
