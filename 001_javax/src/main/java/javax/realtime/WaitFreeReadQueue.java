package javax.realtime;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * A simple queue to pass objects from a single producer thread to a
 * single consumer thread without locking or significant memory
 * barrier costs.
 *
 **/
public class WaitFreeReadQueue {

    /**
     * Ring buffer of max+1 slots. One slot always stays empty, so equal indices mean empty and a
     * write index one behind the read index means full. With max 3 the array has 4 slots and holds
     * at most 3 objects.
     */
    final Object[] data;

    /**
     * Only write() advances next_write_at, and only read() and clear() move next_read_at. Being
     * volatile, each side's update is seen by the other without a lock.
     */
    volatile int next_write_at = 0;
    volatile int next_read_at = 0;

    final boolean notify;

    /**
     * Steps an index forward and wraps to 0 at the array end. With 4 slots, inc(3) is 0.
     */
    int inc(int i) {
        i++;
        if(i == data.length) {
            i = 0;
        }
        return i;
    }

    /**
     * A writer or reader that is not null, a Thread or an AsyncBaseEventHandler is rejected. A
     * scoped ma must pass isAncestor against each scoped writer and reader area. Without ma, the
     * order is: the shared area, then an immortal one, then the one passing isAncestor against the
     * other, else immortal memory.
     */
    static MemoryArea getBestMemArea(Runnable writer, 
                                     Runnable reader,
                                     MemoryArea ma)
        throws MemoryScopeException
    {
        if((writer != null) &&
           !(writer instanceof Thread) &&
           !(writer instanceof AsyncBaseEventHandler)) {
            throw new IllegalArgumentException
                ("writer must be null, a Thread or an AsyncBaseEventHandler");
        }

        if((reader != null) &&
           !(reader instanceof Thread) &&
           !(reader instanceof AsyncBaseEventHandler)) {
            throw new IllegalArgumentException
                ("reader must be null, a Thread or an AsyncBaseEventHandler");
        }

        if(ma != null) {
            if(ma instanceof ScopedMemory) {
                if((writer != null) && (getMemArea(writer) instanceof ScopedMemory)) {
                    if(!LowLevelRTSJ.isAncestor(ma, (ScopedMemory)getMemArea(writer))) {
                        throw new MemoryScopeException
                            ("memory argument is incompatible with writer thread");
                    }
                }

                if((reader != null) && (getMemArea(reader) instanceof ScopedMemory)) {
                    if(!LowLevelRTSJ.isAncestor(ma, (ScopedMemory)getMemArea(reader))) {
                        throw new MemoryScopeException
                            ("memory argument is incompatible with reader thread");
                    }
                }
            }

            return ma;
        }
        else {
            // With no writer and no reader there is no area to match, so immortal memory is used.
            if((reader == null) && (writer == null)) {
                return ImmortalMemory.instance();
            }

            MemoryArea a = getMemArea(writer);
            MemoryArea b = getMemArea(reader);

            if(a == b) {
                return a;
            }

            if(a instanceof ImmortalMemory) {
                return a;
            }

            if(b instanceof ImmortalMemory) {
                return b;
            }

            if((b instanceof ScopedMemory) && 
               LowLevelRTSJ.isAncestor(a, (ScopedMemory)b)) {
                return a;
            }

            if((a instanceof ScopedMemory) && 
               LowLevelRTSJ.isAncestor(b, (ScopedMemory)a)) {
                return b;
            }

            return ImmortalMemory.instance();
        }
    }

    /**
     * Anything other than a RealtimeThread or an AsyncBaseEventHandler counts as running in heap
     * memory.
     */
    private static MemoryArea getMemArea(Runnable r) {
        if (r instanceof RealtimeThread) {
            return ((RealtimeThread)r).getMemoryArea();
        } else if (r instanceof AsyncBaseEventHandler) {
            return ((AsyncBaseEventHandler)r).getMemoryArea();
        }

        return HeapMemory.instance();
      
    }


    public WaitFreeReadQueue(int max, boolean notify)
        throws IllegalArgumentException {
        this(null, null, max, ImmortalMemory.instance(), notify);
    }

    public WaitFreeReadQueue(int max, MemoryArea ma, boolean notify)
        throws IllegalArgumentException {
        this(null, null, max, ma, notify);

        if(ma == null) {
            throw new IllegalArgumentException("Memory argument is null.");
        }
    }

    public WaitFreeReadQueue(Runnable writer, Runnable reader,
                             int max, MemoryArea ma)
        throws IllegalArgumentException, MemoryScopeException {
        this(writer, reader, max, ma, false);
    }

    public WaitFreeReadQueue(Runnable writer, 
                             Runnable reader,
                             int max, MemoryArea ma, boolean notify)
        throws IllegalArgumentException, MemoryScopeException {

        if (max < 0) {
            throw new IllegalArgumentException("maximum argument must be larger than 0: "+max);
        }

        // The array is allocated in the area chosen here.
        ma = getBestMemArea(writer, reader, ma);

        // Create array of max+1.
        data = (Object[])ma.newArray(Object.class, max+1);

        this.notify = notify;

        next_read_at = 0;
        next_write_at = 0;
    }


    /**
     * The buffer is emptied. It is left in its new state unfilled and not
     * full. The effect is thus  indistinguishable from having just
     * constructed the buffer.
     **/
    public void clear() {
        // Empties the queue by moving the read index up to the write index. Earlier objects stay
        // referenced in the array until overwritten.
        next_read_at = next_write_at;
    }

    /**
     * @return true iff the buffer is empty, that is, if a read
     * operation will not return an object.
     **/
    public boolean isEmpty() {
        return next_read_at == next_write_at;
    }

    /**
     * @return true iff the buffer is full, that is, if a write
     * operation will block.
     **/
    public boolean isFull() {
        return inc(next_write_at) == next_read_at;
    }

    /**
     * @return the next object in the buffer. If the buffer is empty,
     *         null returned.
     **/
    public Object read() {
        // Fullness is sampled before removing, so a writer blocked in write() on a full queue is
        // woken by this read.
        boolean full = isFull();
        Object ret = null;
        
        if(!isEmpty()) {
            ret = data[next_read_at];        
            next_read_at = inc(next_read_at);
        }
        // One short of full also notifies, so a writer that filled the queue after the sample is
        // not left waiting.
        if(full || size() == data.length - 2) {
            synchronized(data) {
                data.notify();
            }
        }
        return ret;
    }

    /**
     * @return the number of objects in the buffer.
     **/
    public int size() {
        // Negative differences wrap. With 4 slots, write at 1 and read at 3 give 1-3+4 = 2.
        int s = next_write_at - next_read_at;
        if(s < 0) {
            s += data.length;
        }
        return s;
    }


    /**
     * Blocks until the reader has data to read.
     **/
    public void waitForData() throws InterruptedException, UnsupportedOperationException {
        // Waiting needs the notify flag, since only then does write() call notify.
        if(!notify) {
            throw new UnsupportedOperationException();
        }
        synchronized(data) {
            while(isEmpty()) {
                data.wait();
            }            
        }
    }

    /**
     * Writes the given object into the buffer, blocking while the
     * buffer is full.
     **/
    public void write(Object o) throws InterruptedException {
        // The writer waits on data's monitor, which read() notifies under the same lock.
        synchronized(data) {
            while(isFull())
                data.wait();
            
            data[next_write_at] = o;
            next_write_at = inc(next_write_at);

            if(notify) {
                data.notify();
            }
        }
    }
}
