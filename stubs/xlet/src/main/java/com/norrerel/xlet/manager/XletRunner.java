/*
 * Stand-in of the platform's Xlet manager: loads one Xlet, gives it an XletContext with a
 * java.awt.Frame as its screen, and drives its life cycle from standard input.
 */
package com.norrerel.xlet.manager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

/**
 * Usage: XletRunner &lt;xlet class&gt; [true|false]. The optional argument is the Xlet property
 * "startArgs" (a Boolean; null when not given). System properties: norrerel.xlet.frame.width and
 * norrerel.xlet.frame.height size the screen (720x480), norrerel.xlet.home names the Xlet's home
 * directory (a new temporary one when unset). Lines on standard input: pause, start, destroy.
 */
public class XletRunner implements XletContext {
    public static final String LOADED = "loaded", PAUSED = "paused", ACTIVE = "active", DESTROYED = "destroyed";

    /** The threads of one Xlet; XletCallback.get finds the Xlet's callback context through it. */
    static class XletThreadGroup extends ThreadGroup {
        final XletCallback callback;

        XletThreadGroup(String name, ClassLoader loader) {
            super(name);
            callback = new XletCallback(this, loader);
        }
    }

    private final String className;
    private final Boolean startArgs;
    private final File home;
    private final XletThreadGroup group;
    private Xlet xlet;
    private Frame frame;
    private volatile String state = LOADED;
    private boolean exitOnDestroy;
    /** Whether the Xlet paused itself and its screen is hidden until the next start. */
    private volatile boolean hidden;

    public XletRunner(String className, Boolean startArgs, File home) {
        this.className = className;
        this.startArgs = startArgs;
        this.home = home;
        home.mkdirs();
        group = new XletThreadGroup(className, XletRunner.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: XletRunner <xlet class> [true|false]");
            System.exit(2);
        }
        Boolean startArgs = args.length > 1 ? Boolean.valueOf(args[1]) : null;
        String homeName = System.getProperty("norrerel.xlet.home");
        File home = homeName != null ? new File(homeName) : Files.createTempDirectory("xlet-home").toFile();
        XletRunner runner = new XletRunner(args[0], startArgs, home);
        runner.exitOnDestroy = true;
        runner.init();
        runner.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            switch (line.trim()) {
                case "pause": runner.pause(); break;
                case "start": runner.start(); break;
                case "destroy": runner.destroy(); break;
                default: System.err.println("commands: pause, start, destroy");
            }
        }
    }

    /** Loads the Xlet class and calls initXlet. */
    public void init() throws Exception {
        xlet = (Xlet) Class.forName(className).getDeclaredConstructor().newInstance();
        frame = new Frame(className);
        frame.setSize(Integer.getInteger("norrerel.xlet.frame.width", 720),
                Integer.getInteger("norrerel.xlet.frame.height", 480));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                new Thread(() -> destroy()).start();
            }
        });
        if (call(() -> { xlet.initXlet(this); return null; })) {
            state = PAUSED;
        }
    }

    public void start() {
        if (call(() -> { xlet.startXlet(); return null; })) {
            state = ACTIVE;
            if (hidden) {
                hidden = false;
                frame.setVisible(true);
            }
        }
    }

    public void pause() {
        call(() -> { xlet.pauseXlet(); return null; });
        state = PAUSED;
    }

    /** destroyXlet(true), then the screen goes away; only the command-line run ends the JVM. */
    public void destroy() {
        call(() -> { xlet.destroyXlet(true); return null; });
        notifyDestroyed();
    }

    public Xlet getXlet() {
        return xlet;
    }

    public Frame getFrame() {
        return frame;
    }

    public String getState() {
        return state;
    }

    /** Runs a life-cycle call on a thread of the Xlet's own group and waits for it; false if it failed. */
    private boolean call(Callable<Void> lifeCycleCall) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread t = new Thread(group, () -> {
            try {
                lifeCycleCall.call();
            } catch (Throwable e) {
                failure.set(e);
            }
        }, className + " life cycle");
        t.setContextClassLoader(XletRunner.class.getClassLoader());
        t.start();
        boolean interrupted = false;
        while (t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            System.err.println(className + ": " + failure.get());
            failure.get().printStackTrace();
            return false;
        }
        return true;
    }

    public Container getContainer() throws UnavailableContainerException {
        if (frame == null) {
            throw new UnavailableContainerException();
        }
        return frame;
    }

    public Object getXletProperty(String key) {
        if ("startArgs".equals(key)) {
            return startArgs;
        }
        if ("javax.microedition.xlet.home".equals(key)) {
            return home;
        }
        return null;
    }

    /** The Xlet paused itself: its screen is hidden until the next start. */
    public void notifyPaused() {
        state = PAUSED;
        hidden = true;
        frame.setVisible(false);
        System.out.println(className + ": paused");
    }

    public void notifyDestroyed() {
        state = DESTROYED;
        if (frame != null) {
            frame.dispose();
        }
        if (exitOnDestroy) {
            System.exit(0);
        }
    }
}
