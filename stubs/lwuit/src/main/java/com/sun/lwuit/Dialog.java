/*
 * Stand-in for LWUIT's com.sun.lwuit.Dialog: a Form shown centred at its preferred size over the
 * current form. show() is modal: it blocks the caller until the dialog is disposed; pressing one
 * of its commands tells the command listeners and disposes it. Called on the event thread, show()
 * keeps events flowing with a java.awt.SecondaryLoop while it waits.
 * The static show(title, text, ...) build such a dialog with the text and an OK (and Cancel)
 * command, show it modally and tell whether OK was pressed.
 */
package com.sun.lwuit;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

public class Dialog extends Form {
    /** Kinds of the static show's dialogs (the stand-in shows them all alike). */
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_CONFIRMATION = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_WARNING = 5;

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

    /** A modal dialog with the text and an OK (and, unless null, a Cancel) command; true if OK was pressed. */
    public static boolean show(String title, String text, String okText, String cancelText) {
        return show(title, text, TYPE_INFO, null, okText, cancelText, 0);
    }

    /**
     * A modal dialog of the given type with an optional icon, the text and an OK (and, unless null,
     * a Cancel) command; a timeout above 0 ms closes it unanswered. True if OK was pressed.
     */
    public static boolean show(String title, String text, int type, Image icon, String okText, String cancelText,
            long timeout) {
        final Dialog d = new Dialog();
        d.setTitle(title);
        if (icon != null) {
            Label i = new Label();
            i.setIcon(icon);
            d.addComponent(i);
        }
        TextArea body = new TextArea("DialogBody", text);
        body.editable = false;
        d.addComponent(body);
        Command ok = new Command(okText);
        d.addCommand(ok);
        if (cancelText != null) {
            d.addCommand(new Command(cancelText));
        }
        if (timeout > 0) {
            // javax.swing.Timer takes an int delay, so a timeout above Integer.MAX_VALUE ms (about
            // 24.8 days) is cut to that. LWUIT takes the long as given.
            javax.swing.Timer t = new javax.swing.Timer((int) Math.min(Integer.MAX_VALUE, timeout), e -> d.dispose());
            t.setRepeats(false);
            t.start();
        }
        return d.showDialog() == ok;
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
