/*
 * Stand-in for OpenLAPI's GPS location provider: a com.openlapi.LocationProvider that takes its
 * fixes from the GPS receiver stand-in (GpsReceiver) and feeds a listener from a background thread.
 */
package com.openlapi;

final class ReceiverLocationProvider extends LocationProvider {

    private final GpsReceiver receiver;
    private Thread updater;

    ReceiverLocationProvider(GpsReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * The timeout is only validated, then ignored, because the fix comes at once from the route.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        if (timeout == 0 || timeout < -1) {
            throw new IllegalArgumentException("bad timeout: " + timeout);
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return receiver.fix();
    }

    /**
     * This is a fixed value, unlike a real provider, whose state can change.
     */
    public int getState() {
        return AVAILABLE;
    }

    /** A fix is taken at once, so there is never a pending request to abort. */
    public void reset() {
    }

    /**
     * Timeout and maxAge are validated, then ignored. With interval 0 nothing is registered, so
     * the listener gets no state changes, which JSR-179 still delivers.
     */
    public synchronized void setLocationListener(final LocationListener listener, int interval,
                                                 int timeout, int maxAge) {
        if (interval < -1) {
            throw new IllegalArgumentException("bad interval: " + interval);
        }
        if (interval != -1 && (timeout > interval || maxAge > interval
                || timeout < 1 && timeout != -1 || maxAge < 1 && maxAge != -1)) {
            throw new IllegalArgumentException("bad timeout or maxAge for interval " + interval);
        }
        if (updater != null) {
            updater.interrupt();
            updater = null;
            receiver.listenerStopped();
        }
        if (listener == null || interval == 0) {
            return;
        }
        final long millis = (interval == -1 ? DEFAULT_INTERVAL : interval) * 1000L;
        updater = new Thread(new Runnable() {
            public void run() {
                update(listener, millis);
            }
        }, "openlapi location listener");
        updater.setDaemon(true);
        receiver.listenerStarted();
        updater.start();
    }

    private void update(LocationListener listener, long millis) {
        Thread self = Thread.currentThread();
        while (isUpdater(self)) {
            Location location = receiver.fix();
            if (!isUpdater(self)) {
                return;
            }
            try {
                listener.locationUpdated(this, location);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized boolean isUpdater(Thread thread) {
        return updater == thread;
    }
}
