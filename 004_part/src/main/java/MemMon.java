/*
 * Shows the JVM's free memory in an LWUIT form as an Xlet, refreshed by a background thread.
 * initXlet builds the display, theme and form and starts the updater thread. startXlet and
 * pauseXlet set or clear label_, and the thread checks this through active() to choose between a
 * timed wait and an indefinite one. Shared fields are guarded by the MemMon monitor, and each
 * state change calls notifyAll so the waiting thread re-checks them.
 */
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.awt.Container;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class MemMon implements Xlet {
    boolean          exit_ = false;
    boolean          fast_ = false;
	Command          speedCommand_;
	Label            label_;
    Thread           updateThread_;
    Display          display_;
    /**
     * True while a queued refresh has not yet run, so at most one Runnable sits in the LWUIT queue
     * at a time; the Runnable clears it.
     */
    boolean          callPending_;
    Hashtable        theme_;
    private com.sun.lwuit.Form form;
	private com.sun.lwuit.Label memoryLabel;
	private com.sun.lwuit.Command fastSlowCommand;
	private Container xletContainer_ ;
    
    /**
     * label_ is non-null only between startXlet and pauseXlet or destroyXlet, so this means the
     * Xlet is started.
     */
    synchronized boolean active() { return label_ != null; }

	public void initXlet(XletContext context) throws XletStateChangeException {
        try { xletContainer_ = context.getContainer(); }
        catch(UnavailableContainerException uce) {
			XletStateChangeException sce = new XletStateChangeException();
            sce.initCause(uce);
            throw sce;
        }
        xletContainer_.setVisible(true);
		Display.init(xletContainer_);
		display_ = Display.getInstance();
		display_.setPureTouch(true);
        
        try {
            Resources resources = Resources.open("/javaTheme.res");
            theme_ = resources.getTheme("javaTheme");
        } catch(IOException ioe) { }
        updateThread_ = new Thread() {
            @Override
            public void run() {
                synchronized(MemMon.this) {
                    while(!exit_) {
                        try {
                            if(active()) {
                                // wait releases the monitor while sleeping; it returns after 300
                                // ms in fast mode or 1000 ms in slow mode, or sooner on notifyAll.
                                MemMon.this.wait(fast_ ? 300 : 1000);
                            } else {
                                // While paused, the thread blocks with no timeout until startXlet
                                // or destroyXlet notifies it.
                                MemMon.this.wait();
                            }
                        } catch(InterruptedException ie) { }
                        if(active() && !callPending_) {
                            callPending_ = true;
                            display_.callSerially(new Runnable() {
                                public void run() {
                                    synchronized(MemMon.this) {
                                        // Checked again because pauseXlet may have cleared label_
                                        // after this update was queued but before it ran.
                                        if(label_ != null) {
                                            label_.setText("Free memory (" +
                                                    (fast_ ? "fast" : "slow") + "): " +
                                                    Runtime.getRuntime().freeMemory());
                                        }
                                        callPending_ = false;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        updateThread_.start();

		UIManager.getInstance().setThemeProps(theme_);
		form = new com.sun.lwuit.Form("Memory Usage Monitor");
		form.setLayout(new com.sun.lwuit.layouts.BorderLayout());
		memoryLabel = new com.sun.lwuit.Label("");
		form.addComponent("Center", memoryLabel);
		fastSlowCommand = new com.sun.lwuit.Command("fast / slow");
		form.addCommand(fastSlowCommand);
		form.addCommandListener(new com.sun.lwuit.events.ActionListener() {

			public void actionPerformed(com.sun.lwuit.events.ActionEvent ev) {
				if(ev.getCommand() == fastSlowCommand) {
					synchronized(MemMon.this) {
						fast_ = !fast_;
						// Waking the updater makes the new interval apply at once instead of after
						// the old wait expires.
						MemMon.this.notifyAll();
					}
				}
			}
		});
		form.show();

    }

	public synchronized void startXlet() {
        label_ = memoryLabel;
        speedCommand_ = fastSlowCommand;
        MemMon.this.notifyAll();
    }

    public synchronized void pauseXlet() {
        synchronized(MemMon.this) {
            label_ = null;
            speedCommand_ = null;
            MemMon.this.notifyAll();
        }
    }

    public void destroyXlet(boolean unconditional) {
        synchronized(MemMon.this) {
            label_ = null;
            exit_ = true;
            MemMon.this.notifyAll();
        }
        // join is retried after interrupts until the updater has seen exit_ and left its loop.
        while(updateThread_.isAlive()) {
            try { updateThread_.join(); } catch(InterruptedException ie) { }
        }
    }
}
