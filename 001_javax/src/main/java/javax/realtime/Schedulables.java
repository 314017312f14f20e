/*
 * Holds a vector of Schedulable objects whose add and remove lock one static object shared by all
 * instances, including SchedulablesAndThreads.
 */
package javax.realtime;

import java.util.Vector;

class Schedulables 
{
  final static Object schedulables_lock = new Object ();

  public Schedulables()
  {
  }

  final Vector<Schedulable> v = new Vector<Schedulable>();

  void add (Schedulable s)
  {
    synchronized (schedulables_lock)
    {
      // Null is skipped; duplicates are not checked, and remove drops only the first matching
      // entry.
      if (s != null)
      try {
        v.add(s);
      }
      catch (IllegalAssignmentError e) { }
    }
  }
  
  boolean remove (final Schedulable s)
  {
    synchronized (schedulables_lock)
    {
      boolean removed = false;
      if (s != null)
        removed = v.remove(s);
        
      return removed;
    }
  }
  
  boolean isEmpty()
  {
    return v.isEmpty();
  }
}
