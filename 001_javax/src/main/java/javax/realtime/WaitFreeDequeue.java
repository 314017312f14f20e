package javax.realtime;

import com.norrerel.jamaica.lang.Wait;

/**
 * A <code>WaitFreeDequeue</code> is a special case of a
 * ring buffer that supports the wait-free release of
 * elements even from a heap.
 * 
 */
public class WaitFreeDequeue
{
  /**
   * The data in the queue
   */
  final Object data [];
  
  /**
   * The next position to write at
   */
  volatile int next_write_at = 0;

  /**
   * The next position to read from
   */
  volatile int next_read_at  = 0;

  /**
   * Increment an index
   */
  int inc(int n)
  {
    // Wraps to 0. With 4 slots, inc(3) is 0.
    if(++n == data.length) n = 0;
    return n;
  }

  /**
   * Decrement an index
   */
  int dec(int n)
  {
    // With 4 slots, dec(0) is 3.
    if(--n < 0) n += data.length;
    return n;
  }

  /**
   * Ctor.
   * Checks whether the arguments are appropriate and then allocates the data
   * field in the best memory area attainable.
   *
   * @exception IllegalArgumentException if maximum is not valid
   *                                     (maximum < 0)
   * @exception MemoryScopeException if any reference in this object would be
   *                                 exported.
   */
  public WaitFreeDequeue(Runnable producer,
                         Runnable consumer,
                         int maximum,
                         MemoryArea passedContext)
    throws IllegalArgumentException,
           MemoryScopeException
  {
    // Zero passes this check. It gives a single slot, where the queue is empty and full at once.
    if (maximum < 0) throw new IllegalArgumentException("maximum argument must be larger than 0: "+maximum);
    MemoryArea ma = WaitFreeReadQueue.getBestMemArea(producer, consumer, passedContext);
    // One slot always stays free, so full (write+1 == read) differs from empty (read == write). A
    // maximum of 3 gives 4 slots.
    data = (Object [])ma.newArray(Object.class, maximum + 1);
    
    next_read_at = 0;
    next_write_at = 0;
  }

  boolean isEmpty()
  {
    return next_read_at == next_write_at;
  }

  boolean isFull()
  {
    return inc(next_write_at) == next_read_at;
  }



  /**
   * Nonblocking read.
   * <p>
   * <b>This operation works only when called by the producer.</b>
   *
   * @return the first object in the queue or null if the queue is empty
   */
  public Object nonBlockingRead()
  {
    // Snapshot taken before the read, so the notify below sees whether the queue was full.
    boolean full = isFull();
    
    Object current = null;
    if(!isEmpty())
    {
      current=data[next_read_at];
      next_read_at=inc(next_read_at);
    }

    // Notifies when the queue was full before this read or now has exactly one free slot. This
    // wakes a writer in blockingWrite(). The lock is held only for the notify.
    if(full || inc(inc(next_write_at)) == next_read_at)
    {
      synchronized(data)
      {
        data.notify();
      }
    }
    
    return current;
  }

  /**
   * Blocking write.
   * <p>
   * <b>This operation works only when called by the producer.</b>
   *
   * <p>
   * Put an object into the queue. This method blocks while the
   * queue is full.
   *
   * @param current the object that we want to have in the queue
   */
  public void blockingWrite(Object current)
  {
    synchronized(data)
    {
      // Loops because a wake-up does not guarantee a free slot.
      while(isFull())
      {
        Wait.wait(data);
      }
      
      boolean was_empty = isEmpty();
      
      data[next_write_at] = current;
      next_write_at = inc(next_write_at);
      
      // Only the empty-to-nonempty transition can release a waiting blockingRead().
      if(was_empty)
      {
        // Somebody may be waiting on this.
        data.notify();
      }
    }
  }

  /**
   * Nonblocking write.
   * <p>
   * <b>This operation works only when called by the producer.</b>
   *
   * <p>
   * Put an object into the queue. This operation must be
   * non-blocking but can, of course, throw exceptions.
   *
   * @param current the object that we want to have in the queue
   *
   * @return If the queue is full, we return false, otherwise true.
   */
  public boolean nonBlockingWrite(Object current)
  {
    boolean was_empty = isEmpty();
    boolean is_full = isFull();
    boolean retval;
    
    // A full queue drops the object and returns false. It may still notify below.
    if(is_full)
    {
      retval = false;
    }
    else
    {
      data[next_write_at] = current;
      next_write_at = inc(next_write_at);
      retval = true;
    }

    // Read being one behind write means exactly one element now. For example, read 2 and write 3.
    if(was_empty || next_read_at == dec(next_write_at))
    {
      synchronized(data)
      {
        data.notify();
      }
    }
    
    return retval;
  }

  /**
   * Blocking read.
   * <p>
   * <b>This operation works only when called by the consumer.</b>
   *
   * <p>
   * Get the first object in the queue. This method
   * blocks until there is an object to return.
   *
   * @return the first object in the queue
   */
  public Object blockingRead()
  {
    Object current=null;

    synchronized(data)
    {
      while(isEmpty())
      {
        Wait.wait(data);
      }
      
      boolean was_full = isFull();

      current=data[next_read_at];
      next_read_at=inc(next_read_at);

      // Only the full-to-not-full transition can release a waiting blockingWrite().
      if(was_full)
      {
        // A blocked writer may be waiting on this.
        data.notify();
      }
    }
    
    return current;
  }



  /**
   * Put an object into the queue. If the queue is full, the most
   * recently written entry is overwritten.
   *
   * @param o the object that we want to have in the queue
   *
   * @return If an element is lost we return true, otherwise false.
   *
   * @throws MemoryScopeException if a reference to this scope would leave it
   * <b>This operation works only when called by the producer.</b>
   */
  public boolean force(Object o) throws MemoryScopeException
  {
    if(isFull())
    {
      // There IS a risk that things will be overwritten
      synchronized(data)
      {
        // Checked again under the lock, because a reader may have freed a slot since the first
        // test.
        if(isFull())
        {
          // We are sure that things will be overwritten
          int where = dec(next_write_at);
          // Replaces the newest element in place. The write index and element count do not change.
          data[where] = o;
          return true;
        }
      }
        
      // A slot was freed meanwhile. Loss is reported only if this write still fails.
      return !nonBlockingWrite(o);
    }
    else // !isFull()
    {
      nonBlockingWrite(o);
      return false;
    }
  }
}
