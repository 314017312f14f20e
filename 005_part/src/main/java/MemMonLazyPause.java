/*
 * Shows the JVM's free heap memory in a LWUIT form and refreshes it from a background thread every
 * 1000 ms, or every 300 ms in fast mode. A menu command flips the speed and wakes the thread. The
 * thread hands each label update to the UI thread through callSerially, and callPending_ keeps at
 * most one update queued. All shared fields are guarded by the xlet's own monitor. Pausing changes
 * nothing, and destroyXlet stops the thread and joins it.
 */
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.awt.Container;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

public class MemMonLazyPause implements Xlet {

	private Container xletContainer_;

	boolean exit_ = false;
	boolean fast_ = false;
	Command speedCommand_;
	Label label_;
	Thread updateThread_;
	Display display_;
	Form form_ = null;

	/**
	 * Set by the update thread before it posts a Runnable and cleared by that Runnable, so a slow
	 * UI thread never builds up a backlog.
	 */
	boolean callPending_;

	Hashtable theme_;



	public void initXlet(XletContext context) throws XletStateChangeException {
		try {
			this.xletContainer_ = context.getContainer();
		} catch (UnavailableContainerException e) {
			XletStateChangeException sce = new XletStateChangeException();
			sce.initCause(e);
			throw sce;
		}

		this.xletContainer_.setVisible(true);

		Display.init(this.xletContainer_);
		display_ = Display.getInstance();
		display_.setPureTouch(true);


		try {
			Resources r = Resources.open("/javaTheme.res");
			theme_ = r.getTheme("javaTheme");
		} catch (IOException e) {
		}

		form_ = new Form("Memory Usage Monitor");
		form_.setLayout(new BorderLayout());

		label_ = new Label("");
		form_.addComponent(BorderLayout.CENTER, label_);

		speedCommand_ = new Command("fast / slow");
		form_.addCommand(speedCommand_);
		form_.addCommandListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (evt.getCommand() == speedCommand_) {
					synchronized(MemMonLazyPause.this) {
						fast_ = !fast_;
						// Wakes the waiting thread at once, so the new interval takes effect and
						// the label shows the new mode without waiting out the old timeout.
						MemMonLazyPause.this.notifyAll();
					}
				}
			}
		});

		updateThread_ = new Thread() {
			public void run() {
				synchronized(MemMonLazyPause.this) {
					while (!exit_) {
						try {
							// wait releases the monitor, which lets the command listener, the
							// queued Runnable and destroyXlet acquire it.
							MemMonLazyPause.this.wait(fast_ ? 300 : 1000);
						} catch (InterruptedException e) {
						}

						if (!callPending_) {
							// only call 'callSerially' if we don't have 
							// a call pending
							callPending_ = true;

							display_.callSerially(new Runnable() {
								public void run() {
									synchronized(MemMonLazyPause.this) {
										label_.setText("Free memory (" + (fast_ ? "fast" : "slow") + "): " + Runtime.getRuntime().freeMemory());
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
	}


	public synchronized void startXlet() {
		UIManager.getInstance().setThemeProps(theme_);
		form_.show();
	}

	public synchronized void pauseXlet() {
		// xlet has a lazy pause, so we do nothing here
	}

	public void destroyXlet(boolean unconditional) {
		// tell the update thread to exit
		synchronized(this) {
			exit_ = true;
			this.notifyAll();
		}

		// now wait for the update thread to exit
		while (updateThread_.isAlive()) {
			try {
				updateThread_.join();
			} catch (InterruptedException e) {
			}
		}

	}
}
