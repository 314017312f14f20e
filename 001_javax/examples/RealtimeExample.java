import javax.realtime.AsyncEvent;
import javax.realtime.AsyncEventHandler;
import javax.realtime.OneShotTimer;
import javax.realtime.PeriodicParameters;
import javax.realtime.RealtimeThread;
import javax.realtime.RelativeTime;

/**
 * A periodic realtime thread (period 100 ms) fires an async event on each of its
 * 5 releases; the event's handler prints the pending fire count; a one-shot timer
 * ends the program after 1 s. Run through the VM stand-in (see README.md):
 * stubs/jamaica-vm/jamaicavm -cp 001_javax/target/classes 001_javax/examples/RealtimeExample.java
 */
public class RealtimeExample {

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        final long t0 = System.nanoTime();
        final AsyncEvent tick = new AsyncEvent();
        AsyncEventHandler handler = new AsyncEventHandler() {
            public void handleAsyncEvent() {
                System.out.printf("%5d ms  handler runs, pending fires: %d%n",
                                  (System.nanoTime() - t0) / 1000000, getPendingFireCount());
            }
        };
        tick.addHandler(handler);

        RealtimeThread periodic = new RealtimeThread(null, new PeriodicParameters(new RelativeTime(100, 0))) {
            public void run() {
                for (int i = 1; i <= 5; i++) {
                    RealtimeThread.waitForNextPeriod();
                    System.out.printf("%5d ms  period %d released, firing the event%n",
                                      (System.nanoTime() - t0) / 1000000, i);
                    tick.fire();
                }
            }
        };

        final Object done = new Object();
        OneShotTimer timer = new OneShotTimer(new RelativeTime(1000, 0), new AsyncEventHandler(() -> {
            System.out.printf("%5d ms  one-shot timer fired%n", (System.nanoTime() - t0) / 1000000);
            synchronized (done) {
                done.notify();
            }
        }));
        synchronized (done) {
            timer.start();
            periodic.start();
            done.wait();
        }
        periodic.join();
        tick.removeHandler(handler);
        timer.destroy();
        System.out.println("done");
    }
}
