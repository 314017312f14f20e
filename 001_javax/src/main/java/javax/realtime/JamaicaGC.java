package javax.realtime;

/**
 * Describes the VM's garbage collector. Jamaica's collector works in small
 * increments inside allocations of the allocating thread, so it never keeps
 * a thread of higher priority from running: its preemption latency is zero.
 */
class JamaicaGC extends GarbageCollector
{
  JamaicaGC()
  {
  }

  public RelativeTime getPreemptionLatency()
  {
    return new RelativeTime(0, 0);
  }
}
