/*
 * Checks that time values keep milliseconds and nanoseconds normalised through add and subtract,
 * with both parts sharing one sign. Also checks that RationalTime divides its interval by its
 * frequency. Finally, AbsoluteTime must convert to and from Date and RelativeTime against the
 * realtime clock, whose readings follow host time.
 */
package javax.realtime;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

/** Time values: arithmetic, normalisation, Date and absolute/relative conversion, clock reads. */
public class TimeValuesTest {

  @Test
  public void arithmeticNormalisesAndCompares() {
    AbsoluteTime a = new AbsoluteTime(1000, 999999);
    // 1000 ms + 999999 ns plus 2 ns gives 1000 ms + 1000001 ns, which carries into 1001 ms + 1 ns.
    AbsoluteTime b = a.add(new RelativeTime(0, 2));
    assertEquals(1001, b.getMilliseconds());
    assertEquals(1, b.getNanoseconds());
    RelativeTime d = b.subtract(a);
    assertEquals(0, d.getMilliseconds());
    assertEquals(2, d.getNanoseconds());
    // -1 ms + 0.5 ms is -0.5 ms, so the parts are rebalanced until both share the negative sign.
    RelativeTime neg = new RelativeTime(-1, 500000);
    assertEquals(0, neg.getMilliseconds());
    assertEquals(-500000, neg.getNanoseconds());
    // 2.7 ms + 0.6 ms = 3.3 ms; on the next line, 1 ms − 2.7 ms = −1.7 ms, with both parts
    // negative.
    RelativeTime sum = new RelativeTime(2, 700000).add(new RelativeTime(0, 600000));
    assertEquals(new RelativeTime(3, 300000), sum);
    assertEquals(new RelativeTime(-1, -700000), new RelativeTime(1, 0).subtract(new RelativeTime(2, 700000)));
    assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0 && a.compareTo(new AbsoluteTime(a)) == 0);
    assertEquals(a, a.subtract(new RelativeTime(0, -2)).subtract(new RelativeTime(0, 2)));
  }

  @Test
  public void rationalTimeDividesItsInterval() {
    // A frequency of 4 over 1000 ms and 2 ns gives 250 ms steps; the 2 ns divide to half a
    // nanosecond, which is dropped.
    RationalTime r = new RationalTime(4, 1000, 2);
    RelativeTime step = r.getInterarrivalTime();
    assertEquals(250, step.getMilliseconds());
    assertEquals(0, step.getNanoseconds());
    AbsoluteTime t = new AbsoluteTime(0, 0);
    r.addInterarrivalTo(t);
    assertEquals(new AbsoluteTime(250, 0), t);
  }

  @Test
  public void convertsDatesAndAbsoluteRelative() {
    Clock clock = Clock.getRealtimeClock();
    Date date = new Date(System.currentTimeMillis() + 60000);
    AbsoluteTime at = new AbsoluteTime(date);
    assertEquals(date.getTime(), at.getDate().getTime(), 50);

    // relative(null) measures from now, so about 60000 ms remain; the lower bound allows up to a
    // second of delay between the reads.
    long rel = at.relative(null).getMilliseconds();
    assertTrue("relative " + rel, rel > 59000 && rel <= 60050);

    AbsoluteTime inASecond = new RelativeTime(1000, 0).absolute(clock);
    long delta = inASecond.subtract(clock.getTime()).getMilliseconds();
    assertTrue("delta " + delta, delta > 900 && delta <= 1000);
    assertSame(clock, inASecond.getClock());
  }

  @Test
  public void realtimeClockFollowsHostTimeAndNeverGoesBack() {
    Clock clock = Clock.getRealtimeClock();
    AbsoluteTime t1 = clock.getTime();
    AbsoluteTime t2 = clock.getTime(new AbsoluteTime());
    assertTrue(t2.compareTo(t1) >= 0);
    assertEquals(System.currentTimeMillis(), t2.getMilliseconds(), 1000);
    // A zero epoch offset makes clock readings directly comparable with
    // System.currentTimeMillis(), as the assertion above checks to within a second.
    assertEquals(0, clock.getEpochOffset().getMilliseconds());
  }
}
