package com.norrerel.kapark.xlet;

import static org.junit.Assert.assertTrue;

import com.norrerel.kapark.task.TaskEngine;
import com.norrerel.xlet.manager.XletRunner;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** KAParkXlet under the Xlet runner, driven through the screen with mouse and key events. */
public abstract class KAParkGui {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    protected XletRunner runner;

    protected void start(Boolean startArgs) throws Exception {
        start(startArgs, home.getRoot());
    }

    protected void start(Boolean startArgs, File homeDir) throws Exception {
        runner = new XletRunner(KAParkXlet.class.getName(), startArgs, homeDir);
        runner.init();
        runner.start();
    }

    @After
    public void destroy() throws Exception {
        if (runner != null && !runner.getState().equals("destroyed")) {
            runner.destroy();
        }
        onScreen(() -> null); // what the Xlet's event handlers still queue,
        drainTasks(); // and have run, is not left over for the next test
    }

    protected static Form current() {
        return Display.getInstance().getCurrent();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what + ", shown: " + (current() == null ? null : current().getClass().getSimpleName() + " " + current().getTitle()), System.currentTimeMillis() < end);
        }
    }

    protected static Form waitForForm(String title) throws Exception {
        waitFor("form " + title, () -> current() != null && title.equals(current().getTitle())
                && current().getWidth() > 0);
        return laidOut(current());
    }

    /** Waits until a dialog is on the screen (laid out). */
    protected static Dialog waitForDialog() throws Exception {
        waitFor("a dialog", () -> current() instanceof Dialog && current().getWidth() > 0);
        return (Dialog) laidOut(current());
    }

    /** The form, once the paint that placed its components (and sized it) is over. */
    private static Form laidOut(Form form) throws Exception {
        onScreen(() -> null);
        return form;
    }

    /** Waits until the tasks queued so far on KAPark's task engine have run. */
    protected static void drainTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskEngine.getInstance().executeTask(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /** Press and release at a point of the screen, as the user does; waits until the events are handled. */
    protected void click(int x, int y) throws Exception {
        java.awt.Component screen = runner.getFrame().getComponent(0);
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        long now = System.currentTimeMillis();
        queue.postEvent(new MouseEvent(screen, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, MouseEvent.BUTTON1));
        queue.postEvent(new MouseEvent(screen, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        onScreen(() -> null);
    }

    protected void click(com.sun.lwuit.Component c) throws Exception {
        click(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + Math.min(c.getHeight() / 2, 15));
    }

    /** Clicks the soft button of the current form's command bar at the given part of the width (0..1). */
    protected void clickCommand(double part) throws Exception {
        Form f = current();
        click(f.getAbsoluteX() + (int) (f.getWidth() * part), f.getAbsoluteY() + f.getHeight() - 8);
    }

    protected void typeKey(char c) throws Exception {
        java.awt.Component screen = runner.getFrame().getComponent(0);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(screen, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        onScreen(() -> null);
    }

    /** Runs on the event thread (where LWUIT paints and renders) and gives the result. */
    protected static <T> T onScreen(java.util.concurrent.Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** The texts of all labels in the component that renders row i, joined by '|'. */
    protected static String row(List list, int i) throws Exception {
        return onScreen(() -> {
            StringBuilder texts = new StringBuilder();
            labels(list.getRenderer().getListCellRendererComponent(list, list.getModel().getItemAt(i), i, false), texts);
            return texts.substring(1);
        });
    }

    private static void labels(com.sun.lwuit.Component c, StringBuilder texts) {
        if (c instanceof Label) {
            texts.append('|').append(((Label) c).getText());
        } else if (c instanceof Container) {
            for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
                labels(((Container) c).getComponentAt(i), texts);
            }
        }
    }

    /** What the screen shows now. */
    protected BufferedImage screenshot() throws Exception {
        java.awt.Component screen = runner.getFrame().getComponent(0);
        return onScreen(() -> {
            BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
            screen.paint(image.getGraphics());
            return image;
        });
    }

    /** The main menu's list of lots. */
    protected static List lots(Form mainMenu) {
        return (List) mainMenu.getComponentAt(1);
    }
}
