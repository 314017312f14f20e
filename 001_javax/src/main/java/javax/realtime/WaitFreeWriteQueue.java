package javax.realtime;

/**
 * A simple queue to pass objects from a single producer thread to a
 * single consumer thread without locking or significant memory
 * barrier costs.
 *
 **/
public class WaitFreeWriteQueue {

    /**
     * Same ring layout as WaitFreeReadQueue: max+1 slots, one always empty.
     */
    final Object[] data;

    volatile int next_write_at = 0;
    volatile int next_read_at = 0;

    int inc(int i) {
        i++;
        if(i == data.length) {
            i = 0;
        }
        return i;
    }

    /**
     * Steps an index back and wraps to the last slot. With 4 slots, dec(0) is 3.
     */
    int dec(int i) {
        i--;
        if(i < 0) {
            i += data.length;
        }
        return i;
    }

    public WaitFreeWriteQueue(int max)
        throws IllegalArgumentException {
        this(null, null, max, ImmortalMemory.instance());
    }

    public WaitFreeWriteQueue(int max, MemoryArea ma)
        throws IllegalArgumentException {
        this(null, null, max, ma);

        if(ma == null) {
            throw new IllegalArgumentException("Memory argument is null.");
        }
    }

    public WaitFreeWriteQueue(Runnable writer, 
                              Runnable reader,
                              int max, MemoryArea ma)
        throws IllegalArgumentException, 
               MemoryScopeException, 
               InaccessibleAreaException {

        // Zero is rejected, so the queue always holds at least one object.
        if (max <= 0) {
            throw new IllegalArgumentException("maximum argument must be larger than 0: "+max);
        }

        // A scoped area must be on the caller's scope stack before the array is placed in it.
        if(ma instanceof ScopedMemory &&
           !ma.isPrimordialOrOnStack()) {
            throw new InaccessibleAreaException("memory is not on the caller's scope stack");
        }

        ma = WaitFreeReadQueue.getBestMemArea(writer, reader, ma);

        // Create array of max+1.
        data = (Object[])ma.newArray(Object.class, max+1);

        next_read_at = 0;
        next_write_at = 0;
    }


    /**
     * The buffer is emptied. It is left in its new state unfilled and not
     * full. The effect is thus  indistinguishable from having just
     * constructed the buffer.
     **/
    public void clear() {
        // Empties the queue by moving the write index back to the read index.
        next_write_at = next_read_at;
    }

    /**
     * @return true iff the buffer is empty, that is, if a read
     * operation will block.
     **/
    public boolean isEmpty() {
        return next_read_at == next_write_at;
    }

    /**
     * @return true iff the buffer is full, that is, if a write
     * operation will fail.
     **/
    public boolean isFull() {
        return inc(next_write_at) == next_read_at;
    }

    /**
     * @return the next object in the buffer. If the buffer is empty,
     *         the method blocks until data is available.
     **/
    public Object read() throws InterruptedException {
        Object ret = null;
        // The reader blocks on data's monitor. write() notifies it when the queue stops being
        // empty.
        synchronized(data) {
            while(isEmpty()) {
                data.wait();
            }            
            ret = data[next_read_at];
            next_read_at = inc(next_read_at);
        }
        return ret;
    }

    /**
     * @return the number of objects in the buffer.
     **/
    public int size() {
        int s = next_write_at - next_read_at;
        if(s < 0) {
            s += data.length;
        }
        return s;
    }

    /**
     * Inserts the given object in the buffer. If there is no room
     * left, the most recently written object is overwritten.
     * @return true if the queue was full, false otherwise.
     * @throws MemoryScopeException
     **/
    public boolean force(Object o) throws MemoryScopeException {
        if(o == null) {
            throw new IllegalArgumentException("object argument is null");
        }
        // The unlocked check lets the non-full case go straight to write().
        if(isFull()) {
            // The queue is full, so overwrite the last written value.
            synchronized(data) {
                if(isFull()) {
                    // Check again, the reader may have removed an
                    // element in the meantime.
                    int i = dec(next_write_at);
                    // Replaces the slot just before next_write_at, the most recent object, and
                    // moves neither index.
                    data[i] = o;
                    return true;
                }
            }
        }

        write(o);
        return false;
    }

    /**
     * Tries to write the given object into the buffer.
     * @return true if the object was written, false otherwise.
     **/
    public boolean write(Object o) {
        if(o == null) {
            throw new IllegalArgumentException("object argument is null");
        }
        // Emptiness is sampled before inserting, so a reader waiting in read() is notified.
        boolean empty = isEmpty();
        boolean ret = false;
        
        // A full queue leaves the object unwritten and returns false instead of blocking.
        if(!isFull()) {
            data[next_write_at] = o;
            next_write_at = inc(next_write_at);
            ret = true;
        }
        // size() == 1 also covers a reader that emptied the queue after the sample.
        if(empty || size() == 1) {
            synchronized(data) {
                data.notify();
            }
        }
        return ret;
    }
}
