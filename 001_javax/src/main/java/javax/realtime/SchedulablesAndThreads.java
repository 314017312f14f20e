/*
 * Tracks the members of a processing group: realtime threads go into the inherited Schedulable
 * vector, other threads into a list of wrappers that record a CPU-time baseline. Both lists are
 * guarded by the shared schedulables_lock, so accept visits the schedulables first and then the
 * wrapped threads within one locked pass, and removeThread notifies the group after each removal
 * attempt.
 */
package javax.realtime;

import com.norrerel.jamaica.lang.CpuTime;

import java.util.ArrayList;

/**
 * This is used by ProcessingGroupParameters to keep track of its members
 * which can be either RealtimeThreads or other Threads.  
 */
class SchedulablesAndThreads extends Schedulables
{

  static interface Visitor {

	void visit(ThreadWrapper wrapper);

	void visit(Schedulable schedulable);

  }

  class ThreadWrapper {

    private final Thread thread;
    
    /**
     * CPU time of the thread read at the last resetCurrentCost call; zero until then, so the
     * consumption covers the thread's whole CPU time reading.
     */
    private long cpuConsumptionBeforeCurrentPeriod;

    ThreadWrapper(Thread thread) {
      this.thread = thread;
    }

    Thread getThread() {
      return this.thread;
    }
  
    void resetCurrentCost() {
  	cpuConsumptionBeforeCurrentPeriod = CpuTime.getCpuTime(thread);
    }
  	
    long getCpuConsumptionInCurrentPeriod() {
      return CpuTime.getCpuTime(thread) - cpuConsumptionBeforeCurrentPeriod;
    }

    /**
     * Wrappers are equal when they wrap the same thread object, which lets removeThread find an
     * entry using a freshly built wrapper.
     */
    @Override
    public boolean equals(Object obj) {
  	boolean result = false;
  	if (obj instanceof ThreadWrapper) {
  	  result = ((ThreadWrapper) obj).getThread() == this.getThread();
  	}
        return result;
    }

    public int hashCode() {
  	return 7 * this.thread.hashCode();
    }
  }

  private ArrayList<ThreadWrapper> threads = new ArrayList<ThreadWrapper>();

  private final ProcessingGroupParameters pgp_;

  SchedulablesAndThreads(ProcessingGroupParameters pgp_) {
    this.pgp_ = pgp_;
  }

  void accept(Visitor visitor)
  {
    synchronized (schedulables_lock)
    {
      int size = v.size();
      for (int i=0; i < size; i++) 
      {
  	visitor.visit(v.get(i));
      }
      size = threads.size();
      for(int i=0; i < size; i++) 
      {
  	visitor.visit(threads.get(i));
      }
    }
  }

  void addThread(Thread thread)
  {
    if(thread == null) {
      throw new IllegalArgumentException("argument must not be null");
    }
    // Realtime threads are kept as Schedulables in the base vector rather than wrapped.
    if(thread instanceof RealtimeThread) {
      add((RealtimeThread) thread);
    } else {
      synchronized(schedulables_lock) {
        threads.add(new ThreadWrapper(thread));
      }
    }
  }

  boolean removeThread(Thread thread) {
    if (thread == null)
      throw new IllegalArgumentException("argument must not be null");
    
    boolean result;
    
    if(thread instanceof RealtimeThread) {
      result = remove((RealtimeThread) thread);
    } else {
      synchronized (schedulables_lock) {
  	result = threads.remove(new ThreadWrapper(thread));
      }
    } 
    // Called even when nothing was removed.
    pgp_.notifyStateChange();
    
    return result;
  }
  
  @Override
  boolean isEmpty()
  {
    synchronized (schedulables_lock) {
      return threads.isEmpty() && super.isEmpty();
    }
  }

}
