/*
 * Stand-in for LWUIT's com.sun.lwuit.Dialog: a Form shown centred at its preferred size over the
 * current form. show() is modal: it blocks the caller until the dialog is disposed; pressing one
 * of its commands tells the command listeners and disposes it. Called on the event thread, show()
 * keeps events flowing with a java.awt.SecondaryLoop while it waits.
 */
package com.sun.lwuit;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

public class Dialog extends Form {
    private volatile Form under;
    private boolean disposed = true;
    private SecondaryLoop loop;
    private Command lastCommand;

    public Dialog() {
        super("Dialog", "DialogTitle", "");
    }

    Form getUnder() {
        return under;
    }

    void setUnder(Form under) {
        this.under = under;
    }

    /** Shows the dialog and waits until it is disposed. */
    public void show() {
        showDialog();
    }

    /** Shows the dialog, waits until it is disposed and gives the command pressed (null if none). */
    public Command showDialog() {
        boolean edt = EventQueue.isDispatchThread();
        SecondaryLoop l = edt ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
        synchronized (this) {
            disposed = false;
            lastCommand = null;
            loop = l;
        }
        Display.getInstance().setCurrent(this);
        if (edt) {
            synchronized (this) {
                if (disposed) {
                    return lastCommand;
                }
            }
            l.enter();
        } else {
            synchronized (this) {
                while (!disposed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        synchronized (this) {
            return lastCommand;
        }
    }

    /** Closes the dialog: the form below is shown again and show() returns. */
    public void dispose() {
        final SecondaryLoop l;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            l = loop;
            loop = null;
            notifyAll();
        }
        Display.getInstance().dialogClosed(this);
        if (l != null) {
            // queued, so that it runs inside l.enter() even if the shower has not got there yet
            EventQueue.invokeLater(l::exit);
        }
    }

    void actionCommand(Command cmd) {
        synchronized (this) {
            lastCommand = cmd;
        }
        super.actionCommand(cmd);
        dispose();
    }
}
