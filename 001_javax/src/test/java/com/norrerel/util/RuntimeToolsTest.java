/*
 * Checks process and timing helpers. Threads.sleep must sleep its full time despite an interrupt
 * and report it to the installed handler. A Timer must add up intervals and format its message;
 * SortedProperties must list and store keys in case-insensitive order. RuntimeSystem.execute must
 * pass environment variables, pipe both output streams, end the child's input and return its exit
 * code.
 */
package com.norrerel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/** Threads, Timer, SortedProperties and RuntimeSystem/OutputPipe. */
public class RuntimeToolsTest {

  @Test
  public void threadsSleepThroughInterrupts() throws Exception {
    final int[] handled = new int[1];
    // The handler counts the InterruptedExceptions that Threads hands to it; exactly one is
    // expected for the single interrupt below.
    Threads.setInterruptHandler(new Threads.InterruptHandler() {
        public void handle(InterruptedException e) {
          handled[0]++;
        }
      });
    final long[] slept = new long[1];
    final boolean[] flag = new boolean[1];
    Thread t = new Thread() {
        public void run() {
          long t0 = System.nanoTime();
          // Interrupted about 50 ms in, this must still last 300 ms (290 allows timer slack) and
          // leave the interrupt flag set, as the lines below check.
          Threads.sleep(300);
          slept[0] = (System.nanoTime() - t0) / 1000000;
          flag[0] = Thread.currentThread().isInterrupted();
        }
      };
    t.start();
    Thread.sleep(50);
    t.interrupt();
    Threads.join(t);
    assertTrue("slept " + slept[0], slept[0] >= 290);
    assertTrue(flag[0]);
    assertEquals(1, handled[0]);
  }

  @Test
  public void timerAccumulatesAndResets() throws Exception {
    Timer outer = new Timer("all");
    Timer t = new Timer("step", outer);
    t.start();
    Thread.sleep(30);
    t.stop();
    long first = t.getTime();
    // 25 ms is below the 30 ms slept, to allow for clock granularity.
    assertTrue("first " + first, first >= 25);
    t.start();
    Thread.sleep(30);
    t.stop();
    assertTrue(t.getTime() >= first + 25);
    // getDelta is the time added by the latest start and stop, the total less the first interval.
    assertEquals(t.getTime() - first, t.getDelta());
    assertEquals("TIMER: " + t.getTime() + "ms for step (in all)", t.message());
    t.reset();
    assertEquals(0, t.getTime());
  }

  @Test
  public void sortedPropertiesEnumeratesKeysInOrder() {
    SortedProperties p = new SortedProperties();
    p.setProperty("beta", "2");
    // "Alpha" sorts first here, and the store test below shows case is ignored, since plain String
    // order would place "Epsilon" before "beta".
    p.setProperty("Alpha", "1");
    p.setProperty("gamma", "3");
    List<Object> keys = new ArrayList<Object>();
    for (Enumeration<?> e = p.keys(); e.hasMoreElements();) {
      keys.add(e.nextElement());
    }
    assertEquals(Arrays.asList("Alpha", "beta", "gamma"), keys);
  }

  @Test
  public void sortedPropertiesStoresKeysInOrder() throws Exception {
    SortedProperties p = new SortedProperties();
    for (String k : new String[] { "delta", "beta", "Alpha", "gamma", "Epsilon" }) {
      p.setProperty(k, "v");
    }
    StringWriter w = new StringWriter();
    p.store(w, null);
    // The first line that store writes is its timestamp comment, so subList(1, ...) skips it.
    String[] lines = w.toString().split("\\R");
    assertEquals(Arrays.asList("Alpha=v", "beta=v", "delta=v", "Epsilon=v", "gamma=v"),
                 Arrays.asList(lines).subList(1, lines.length));
  }

  @Test
  public void runtimeSystemRunsACommandAndPipesItsOutput() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // The shell prints GREETING from the given environment to stdout and "oops" to stderr, then
    // exits with 3, which execute must return.
    int rc = RuntimeSystem.execute(
      Arrays.asList("sh", "-c", "echo \"$GREETING\"; echo oops >&2; exit 3"),
      Collections.singletonMap("GREETING", "hello"), "test",
      new PrintStream(out, true), new PrintStream(err, true));
    assertEquals(3, rc);
    assertEquals("hello", out.toString().trim());
    assertEquals("oops", err.toString().trim());
  }

  @Test(timeout = 20000)
  public void runtimeSystemGivesTheCommandAnEndOfInput() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // cat reads until end of input, so the command finishes only if execute closes the child's
    // input; otherwise the 20 s timeout fails the test. A null environment is also passed here.
    assertEquals(0, RuntimeSystem.execute(Arrays.asList("sh", "-c", "cat; echo done"), null, "test",
                                          new PrintStream(out, true), System.err));
    assertEquals("done", out.toString().trim());
  }
}
