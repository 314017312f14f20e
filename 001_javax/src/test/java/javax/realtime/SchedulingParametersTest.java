/*
 * Checks several things about scheduling and release parameters. PriorityScheduler must be the
 * default scheduler and keep its priority range inside Java's thread priorities. Priority and
 * release parameters must keep their defaults and range checks, and a PriorityParameters change
 * must reach a running thread that uses it. The feasibility test goes through a subclass that
 * wraps addToFeasibility and removeFromFeasibility, using Task objects that only carry parameters
 * for the scheduler to read.
 */
package javax.realtime;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Scheduling and release parameters, and the PriorityScheduler's range and feasibility. */
public class SchedulingParametersTest {

  @Test
  public void priorityRangeFitsJavaThreads() {
    PriorityScheduler ps = PriorityScheduler.instance();
    assertSame(ps, Scheduler.getDefaultScheduler());
    assertTrue(ps.getMinPriority() >= Thread.MIN_PRIORITY);
    // Java thread priorities run from 1 to 10; the scheduler's maximum must stay strictly below
    // 10, and its normal priority strictly between its min and max.
    assertTrue(ps.getMaxPriority() < Thread.MAX_PRIORITY);
    assertTrue(ps.getNormPriority() > ps.getMinPriority() && ps.getNormPriority() < ps.getMaxPriority());
    // The ImportanceParameters is used through its PriorityParameters type, so setPriority's range
    // check applies to it; the importance of 7 must survive the priority change.
    PriorityParameters p = new ImportanceParameters(ps.getNormPriority(), 7);
    p.setPriority(ps.getMaxPriority());
    assertEquals(ps.getMaxPriority(), p.getPriority());
    try {
      p.setPriority(ps.getMaxPriority() + 1);
      fail("priority above range accepted");
    } catch (IllegalArgumentException expected) {
    }
    assertEquals(7, ((ImportanceParameters) p).getImportance());
  }

  @Test(timeout = 20000)
  public void setPriorityReachesTheThreadsUsingTheParameters() throws Exception {
    // The thread starts at priority 5 and blocks on the latch, so it is still alive when the
    // parameters change to 8; the assertion shows the change is pushed to the thread and not only
    // read at start.
    PriorityParameters p = new PriorityParameters(5);
    final CountDownLatch done = new CountDownLatch(1);
    RealtimeThread t = new RealtimeThread(p) {
        public void run() {
          try {
            done.await();
          } catch (InterruptedException e) {
          }
        }
      };
    t.start();
    p.setPriority(8);
    assertEquals(8, t.getPriority());
    done.countDown();
    t.join();
  }

  @Test
  public void releaseParametersDefaultsAndChecks() {
    // With no arguments, cost defaults to zero and the deadline to the largest millisecond value.
    AperiodicParameters ap = new AperiodicParameters();
    assertEquals(new RelativeTime(0, 0), ap.getCost());
    assertEquals(Long.MAX_VALUE, ap.getDeadline().getMilliseconds());
    try {
      new AperiodicParameters(new RelativeTime(-1, 0), null, null, null);
      fail("negative cost accepted");
    } catch (IllegalArgumentException expected) {
    }
    // The arguments are start, period, cost, deadline and two more; with start and deadline null,
    // the deadline takes the 10 ms period and start becomes zero.
    PeriodicParameters pp = new PeriodicParameters(null, new RelativeTime(10, 0),
                                                   new RelativeTime(2, 0), null, null, null);
    assertEquals(new RelativeTime(10, 0), pp.getDeadline());
    assertEquals(new RelativeTime(0, 0), pp.getStart());
    try {
      // A zero period is refused, just as the negative cost is above.
      new PeriodicParameters(new RelativeTime(0, 0));
      fail("zero period accepted");
    } catch (IllegalArgumentException expected) {
    }
    // With only the 5 ms argument given, the deadline takes that same 5 ms.
    SporadicParameters sp = new SporadicParameters(new RelativeTime(5, 0));
    assertEquals(new RelativeTime(5, 0), sp.getDeadline());
    // The assertion requires the original to keep its 2 ms cost after the clone's cost is set to 3
    // ms.
    PeriodicParameters copy = (PeriodicParameters) pp.clone();
    copy.setCost(new RelativeTime(3, 0));
    assertEquals(new RelativeTime(2, 0), pp.getCost());
  }

  /** A schedulable object that only holds its parameters. */
  static class Task implements Schedulable {
    /**
     * Every Task starts at priority 5; the feasibility tests change only its release parameters.
     */
    SchedulingParameters sched = new PriorityParameters(5);
    ReleaseParameters release;
    MemoryParameters memory;
    ProcessingGroupParameters group;
    Task(ReleaseParameters r) { release = r; }
    public void run() { }
    /**
     * These return false and getScheduler returns null, because the tests add Tasks through
     * TestScheduler and never through the Task itself.
     */
    public boolean addToFeasibility() { return false; }
    public boolean removeFromFeasibility() { return false; }
    public Scheduler getScheduler() { return null; }
    public SchedulingParameters getSchedulingParameters() { return sched; }
    public ReleaseParameters getReleaseParameters() { return release; }
    public MemoryParameters getMemoryParameters() { return memory; }
    public ProcessingGroupParameters getProcessingGroupParameters() { return group; }
    public void setSchedulingParameters(SchedulingParameters s) { sched = s; }
    public void setReleaseParameters(ReleaseParameters r) { release = r; }
    public void setMemoryParameters(MemoryParameters m) { memory = m; }
    public void setProcessingGroupParameters(ProcessingGroupParameters g) { group = g; }
  }

  /**
   * Wraps PriorityScheduler's addToFeasibility and removeFromFeasibility so this class's tests can
   * call them.
   */
  static class TestScheduler extends PriorityScheduler {
    boolean add(Schedulable s) { return addToFeasibility(s); }
    boolean remove(Schedulable s) { return removeFromFeasibility(s); }
  }

  /**
   * The helper takes cost first and then period, which is the reverse of the constructor's
   * period-then-cost order.
   */
  private static PeriodicParameters periodic(int costMs, int periodMs) {
    return new PeriodicParameters(null, new RelativeTime(periodMs, 0),
                                  new RelativeTime(costMs, 0), null, null, null);
  }

  @Test
  public void feasibilityIsAUtilisationBound() {
    TestScheduler s = new TestScheduler();
    Task a = new Task(periodic(6, 10));
    Task b = new Task(new SporadicParameters(new RelativeTime(10, 0), new RelativeTime(3, 0),
                                             null, null, null));
    // a uses 6/10 of the processor and b uses 3/10, 0.9 in total; c's 2/10 would raise that to
    // 1.1, so c is refused.
    assertTrue(s.add(a));
    assertTrue(s.add(b));
    Task c = new Task(periodic(2, 10));
    assertFalse(s.add(c));
    assertTrue(s.remove(c));
    // Replacing b's 3/10 with 4/10 gives 0.6 + 0.4 = 1.0, which is accepted, so full use is
    // allowed; 5/10 would give 1.1 and is refused, leaving b with the 4 ms cost.
    assertTrue(s.setIfFeasible(b, periodic(4, 10), null));
    assertFalse(s.setIfFeasible(b, periodic(5, 10), null));
    assertEquals(new RelativeTime(4, 0), b.getReleaseParameters().getCost());
    // A cost of 3 ms every 2 ms is a load of 1.5 on its own, so it is refused.
    assertFalse(s.add(new Task(periodic(3, 2))));
  }
}
