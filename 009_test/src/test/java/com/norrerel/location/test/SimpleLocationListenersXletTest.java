/*
 * Runs SimpleLocationListenersXlet on its own thread against a four-fix route file named by the
 * openlapi.route property, with System.out captured. The main thread polls the output for up to 15
 * seconds, waiting for the proximity line. It then interrupts the Xlet thread so that startXlet
 * returns, and restores System.out before the printed lines are checked.
 */
package com.norrerel.location.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleLocationListenersXletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsLocationsAndProximity() throws Exception {
        File route = tmp.newFile();
        // 30 N is 3.4e6 m from (0,0), 20 N 2.5e6 m: proximity (3189068 m) comes with the 4th fix
        Files.write(route.toPath(), Arrays.asList("40 10 100", "35 10 110", "30 10 120", "20 10 130"));
        System.setProperty("openlapi.route", route.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true));
        final SimpleLocationListenersXlet xlet = new SimpleLocationListenersXlet();
        // startXlet blocks, so the Xlet runs on a separate thread that the test can interrupt.
        Thread started = new Thread(new Runnable() {
            public void run() {
                try {
                    xlet.initXlet(null);
                    xlet.startXlet(); // waits 60 s unless interrupted
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            started.start();
            long end = System.currentTimeMillis() + 15000;
            while (!out.toString().contains("Proximity:") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } finally {
            // The interrupt ends the 60 s wait early, and join allows 5 s for startXlet to return,
            // which the last assertion checks.
            started.interrupt();
            started.join(5000);
            System.setOut(saved);
        }
        String printed = out.toString();
        // Each fix is printed as latitude, longitude and altitude as doubles, followed by a
        // boolean.
        assertTrue(printed, printed.contains("Received location with: 35.0 10.0 110.0 true"));
        assertTrue(printed, printed.contains("Received location with: 30.0 10.0 120.0 true"));
        // Proximity is reported only with the 20 N fix, the first one within the distance the
        // earlier comment gives.
        assertTrue(printed, printed.contains("Proximity: 20.0 10.0 130.0 true"));
        assertFalse("startXlet returned", started.isAlive());
    }
}
