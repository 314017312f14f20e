/*
 * Estimates CPU load as an Xlet and shows it on an LWUIT form. A lowest-priority thread wakes
 * every few milliseconds and writes the current time into a circular buffer, so fewer timestamps
 * land in a second when other work keeps it from running. A second thread counts the timestamps in
 * each recent one-second window once per interval and hands a line of percentages to the display
 * thread through callSerially. Both threads share the buffer, label and flags under the Xlet's own
 * monitor. startXlet and pauseXlet switch output on and off, and destroyXlet stops and joins both
 * threads.
 */
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.awt.Container;
import java.io.IOException;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class CpuMon implements Xlet {

    private Container xletContainer_;

    private static int SAMPLING_INTERVAL = 5;          // sampling period in ms

    private static int DISPLAYED_INTERVAL_SIZE = 1000; // represents 1000 ms / 1 second

    private static int DISPLAYED_INTERVAL_COUNT = 16;  // ie. 16 seconds

    /**
     * With 1000 and 5 this is 200, the number of timestamps an idle second would produce.
     */
    private static int MAX_SAMPLES_PER_INTERVAL       // the number of samples that ideally occur, i.e. with no activity
        = DISPLAYED_INTERVAL_SIZE / SAMPLING_INTERVAL;

    boolean exit_ = false;
    boolean fast_ = false;
    Label label_;
    Thread updateThread_;
    Thread monitorThread_;

    Display display_;

    /**
     * Set while a label update is queued on the display thread, so the update thread skips a cycle
     * rather than queueing a second one.
     */
    boolean callPending_;

    /**
     * Circular buffer of timestamps; slots still zero have never been written, and the reader
     * treats them as the end of the history.
     */
    long [] sampleTimes_ =
        new long[DISPLAYED_INTERVAL_COUNT * ((DISPLAYED_INTERVAL_SIZE/SAMPLING_INTERVAL) + 1)];

    int currentSample_ = 0;

    public void initXlet(XletContext context) throws XletStateChangeException {
		try{
			try {
				xletContainer_ = context.getContainer();
			} catch (UnavailableContainerException e) {
				XletStateChangeException sce = new XletStateChangeException();
				sce.initCause(e);
				throw sce;
			}

			monitorThread_ = new Thread() {
				public void run () {
					synchronized (CpuMon.this) {
						while (!exit_) {
							try {
								CpuMon.this.wait(SAMPLING_INTERVAL);
							} catch (InterruptedException e) {
							}
							int c = currentSample_;
							sampleTimes_ [c] = System.currentTimeMillis();
							// Wraps the write index back to the first slot after the last one.
							currentSample_ = (c == sampleTimes_.length - 1) ? 0 : (c + 1);
						}
					}
				}
			};
			monitorThread_.setPriority(Thread.MIN_PRIORITY);
			monitorThread_.start();

			updateThread_ = new Thread() {
				public void run () {
					synchronized (CpuMon.this) {
						while (!exit_) {
							try {
								// While paused (label_ null) this waits with no timeout until
								// startXlet or destroyXlet notifies; otherwise it wakes once per
								// displayed interval.
								CpuMon.this.wait(label_ == null ? 0 : DISPLAYED_INTERVAL_SIZE);
							} catch (InterruptedException e) {

							}

							if (exit_ || label_ == null || callPending_) continue;

							callPending_ = true;

							StringBuffer usage = new StringBuffer("CPU Usasge %: ");

							long interval_start = 
								System.currentTimeMillis() - DISPLAYED_INTERVAL_SIZE;

							int n = 0;
							int free = 0;
							int i = currentSample_;

							while (n < DISPLAYED_INTERVAL_COUNT) {
								// Walks backwards from the newest written slot, wrapping from
								// index 0 to the last index.
								int next_i = (i == 0) ? sampleTimes_.length - 1 : i - 1;
								long sample = sampleTimes_ [next_i];

								if (sample == 0) {
									// no more samples available
									n = DISPLAYED_INTERVAL_COUNT;
								} else if (sample > interval_start) {
									// count free samples
									++free; 
									i = next_i;
								} else {
									// An older timestamp closes the current window. For example,
									// 150 timestamps inside it give 200 - 150 = 50 used, shown as
									// 25.0. The window then moves one interval back, and since i
									// is not advanced the same sample is checked again against the
									// new window.
									int used = MAX_SAMPLES_PER_INTERVAL - free;
									double percent = used * 100.0 / MAX_SAMPLES_PER_INTERVAL;

									usage.append(""+percent+" ");

									free = 0;
									++n;
									interval_start -= DISPLAYED_INTERVAL_SIZE;
								}
							}
							// we make a final copy of usage String here
							// that can be used inside the Runnable below
							final String usageString = usage.toString();

							display_.callSerially(new Runnable() {
								public void run () {
									synchronized (CpuMon.this) {
										if (label_ != null) {
											label_.setText(usageString);
										}
										callPending_ = false;
									}
								}
							});
						}
						
					}
				}
			};

			updateThread_.start();

		} catch (XletStateChangeException sce) {
			throw sce;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		xletContainer_.setVisible(true);

		// The display is initialised on the Xlet's container before getInstance and before any
		// form is built.
		Display.init(xletContainer_);
		display_ = Display.getInstance();
		display_.setPureTouch(true);
		try
		{
			Resources r = Resources.open("/javaTheme.res");
			UIManager.getInstance().setThemeProps(r.getTheme("javaTheme"));
		}
		catch(IOException io)
		{

		}
		form = new Form("CPU Usage Monitor");
		form.setLayout(new BorderLayout());
		centerLabel = new Label("");
		form.addComponent("Center",centerLabel);
		form.show();
	}

    synchronized
    public void startXlet() {
        //resume
    	label_ = centerLabel;
        notifyAll();
    }

    synchronized
    public void pauseXlet() {
        synchronized (this) {
            label_ = null;
            notifyAll();
        }
    }
    private Form form;
    private Label centerLabel;

    public void destroyXlet(boolean unconditional) {
        synchronized (this) {
            exit_ = true;
            notifyAll();
        }

        while (updateThread_.isAlive()) {
            try {
                updateThread_.join();
            } catch (InterruptedException e) {
            }
        }

        // Raising the monitor thread from minimum priority lets it get scheduled, see exit_ and
        // finish, so the join below can complete.
        monitorThread_.setPriority(Thread.currentThread().getPriority());

        while (monitorThread_.isAlive()) {
            try {
                monitorThread_.join();
            } catch (InterruptedException e) {
            }
        }
    }
}
