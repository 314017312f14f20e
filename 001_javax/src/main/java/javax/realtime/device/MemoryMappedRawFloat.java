package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.SizeOutOfBoundsException;

/**
 * An implementation of the RawFloat interface relying
 * on a direct memory mapping.
 *
 **/
final class MemoryMappedRawFloat implements RawFloat {
    /**
     * Element i lives at base_ + i*stride_*4, so stride_ counts 4-byte units.
     */
    private final long base_;
    private final int size_;
    private final int stride_;
    /**
     * Each float takes 4 bytes, which scales every offset and stride.
     */
    private static final int TYPE_SIZE = 4;

    /**
     * @param address Device address
     * @param size Size of the buffer
     * @param stride The stride 
     **/
    MemoryMappedRawFloat(final long address, final int size, final int stride) {
        // The mapped length in bytes is size*stride*4; size 8 and stride 2 give 64. A zero result
        // means mapping failed, and no object is built.
        base_   = MemoryMappedRegionFactory.map(address, size*stride*TYPE_SIZE);
        if(base_ == 0) {
            throw new SizeOutOfBoundsException
                ("Unable to map " + address + " to " +
                 (size * stride * TYPE_SIZE));
        }
        size_   = size;
        stride_ = stride;
    }

    /**
     * @return The memory-mapped address of the buffer.
     **/    
    public final long getAddress() {
        return base_;
    }
  
    
    /** 
     * @return The size of the array (number of elements).
     */
    public final int getSize() {
        return size_;
    }

    
    /** 
     * @return The stride of the array (number of bytes from one 
     * element to the next).
     */
    public final int getStride() {
        return stride_;
    }
  

    /*
     * @return The data element at the provided <code>address</code>.
     */
    private native float get(final long address);


    /** 
     * Stores the given data at the provided <code>address</code>.
     * @param val The value.
     **/  
    private native void set(final long address, final float val);


    /**
     * Reads data from the buffer.
     * @return The value at the beginning of the buffer.
     **/  
    public final float getFloat() {
        // Reads element 0 without a range check.
        return get(base_);
    }


    /**
     * Reads data from the buffer.
     * @param offset The offset in elements relative to the beginning of 
     *            hardware buffer.
     * @return The value at <code>offset</code> elements from the beginning.
     * @throws OffsetOutOfBoundsException if <code>offset</code> < 0
     *            or <code> offset </code> >= <code> size </code>.
     **/
    public float getFloat(final int offset) 
        throws OffsetOutOfBoundsException {
        // Valid offsets run from 0 to size_-1.
        if(offset < 0 || offset >= size_) {
            throw new OffsetOutOfBoundsException("Offset " + offset + " is out of range 0 to " + size_ + " - 1.");
        }

        // With stride 2, offset 3 reads the float at base_ + 24.
        return get(base_ + offset * stride_ * TYPE_SIZE);
    }

    /**
     * Reads data from the buffer.
     * At most <code>dst.length</code> elements are read from the
     * hardware buffer into the specified buffer, ensuring that not 
     * more than the remaining number of elements at <code>offset</code>
     * are read. 
     * @param offset The offset in elements relative to the beginning of the
     *                the hardware buffer.
     * @param dst    A buffer in which to store the data.
     * @return Then number of elements read from the hardware buffer and
     *         written into the specified buffer.
     * @throws OffsetOutOfBoundsException if <code>offset</code> < 0
     *            or <code> offset </code> >= <code> size </code>.
     **/
    public int get(final int offset, final float[] dst) 
        throws OffsetOutOfBoundsException, IllegalArgumentException {
        // A valid offset is required even when dst is empty. A null dst throws
        // NullPointerException at dst.length.
        if(offset >= 0 && offset < size_) {
            // Size 12, offset 9 and a dst of 8 copy 3 elements.
            final int num = Math.min(dst.length, size_-offset);
  
            int i;
            // Each step moves stride_*4 bytes on the device but one slot in dst.
            long base = base_ + offset * stride_ * TYPE_SIZE;
          
            for(i = 0; i < num; i++) {
                dst[i] = get(base);
                base += stride_ * TYPE_SIZE;
            }
            return num;
        }
        throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }
  

    /**
     * Reads data from the buffer.
     * At most <code>len</code> elements are read from the
     * hardware buffer into the specified buffer, ensuring that not 
     * more than the remaining number of elements at <code>offset</code>
     * are read.
     * @param offset The offset in elements relative to the beginning of the
     *                the hardware buffer.
     * @param dst    A buffer in which to store the data.
     * @param off    Starting offset of the target array.
     * @param len    The number of elements to be read to the target buffer.
     **/
    public int get(final int offset, final float[] dst, final int off, final int len)
        throws NullPointerException, 
               OffsetOutOfBoundsException, 
               ArrayIndexOutOfBoundsException,
               IllegalArgumentException {
        if(offset >= 0 && offset < size_) {
            // off must index an existing slot, so an empty dst throws even when len is 0.
            if(off >= 0 && off < dst.length) {
                if(len < 0) {
                    throw new IllegalArgumentException("Count may not be null.");
                }
                // len 6, a dst of 4 with off 0, size 10 and offset 8 give min(6, 4, 2) = 2.
                final int num = Math.min(Math.min(len, dst.length-off), size_-offset);
                
                int i;
                long source = base_ + offset*stride_*TYPE_SIZE;
                // dst is filled from off onward while the device address walks from offset.
                for(i = off; i < off + num; i++) {
                    dst[i] = get(source);
                    source += stride_ * TYPE_SIZE;
                }
                return num;
            }
            throw new ArrayIndexOutOfBoundsException("Bad start: " + off);
        }
        throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

    /** 
     * Writes data to the buffer.
     * @param val Value to write.
     **/  
    public void setFloat(final float val) {
        set(base_, val);
    }


    /** 
     * Writes data to the buffer.
     * @param offset The offset in elements relative to the beginning of 
     *               buffer.
     * @param val    Value to write.
     **/  
    public void setFloat(final int offset, final float val)
        throws OffsetOutOfBoundsException, NullPointerException {
        // Same range rule as getFloat: 0 to size_-1.
        if(offset < 0 || offset >= size_) {
            throw new OffsetOutOfBoundsException("Offset " + offset + " is out of range 0 to " + size_ + " - 1.");
        }

        set(base_ + offset * stride_ * TYPE_SIZE, val);
    }

    /**
     * Writes from the specified source array into the hardware
     * buffer at the specified offset.
     * @param offset The offset in elements relative to the beginning of 
     *                the hardware buffer.
     * @param src    The buffer holding the data to write.
     * @return Then number of elements written into the hardware buffer.
     * @throws OffsetOutOfBoundsException if <code>offset</code> < 0
     *            or <code> offset </code> >= <code> size </code>.
     * @throws NullPointerException if src is null.
     **/
    public int set(final int offset, final float[] src) 
        throws OffsetOutOfBoundsException, 
               NullPointerException {
        // The offset is checked first. A null src then throws NullPointerException.
        if(offset >= 0 && offset < size_) {
            // Size 5, offset 0 and a src of 7 write 5 elements.
            final int num = Math.min(src.length, size_-offset);
            int i;
            long base = base_ + offset * stride_ * TYPE_SIZE;                
            for(i = 0; i < num; i++) {
                set(base, src[i]);
                base += stride_ * TYPE_SIZE;
            }
            return num;
        }
        throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

 
    /**
     * Writes from the specified source array into the hardware
     * buffer at the specified offset.
     * At most <code>len</code> elements are written from the
     * specified buffer into the hardware buffer at <code>offset</code>.
     * @param offset The offset in elements relative to the beginning of the
     *                the hardware buffer.
     * @param src    The buffer holding the data to write.
     * @param off    Starting offset of the source array.
     * @param len    The number of elements to be written from the source buffer.
     **/
    public int set(final int offset, final float[] src, final int off, final int len)
        throws NullPointerException, 
               OffsetOutOfBoundsException, 
               ArrayIndexOutOfBoundsException,
               IllegalArgumentException {
        if(offset >= 0 && offset < size_) {
            // off must index an existing slot, so an empty src throws even when len is 0.
            if(off >= 0 && off < src.length) {
                if(len < 0) {
                    throw new IllegalArgumentException("Count may not be null.");
                }
                // len 2, a src of 9 with off 3, size 10 and offset 4 give min(2, 6, 6) = 2.
                final int num = Math.min(Math.min(len, src.length-off), size_-offset);
                
                int i;
                long target = base_ + offset*stride_*TYPE_SIZE;
                for(i = off; i < off + num; i++) {
                    set(target, src[i]);
                    target += stride_ * TYPE_SIZE;
                }
                return num;
            }
            throw new ArrayIndexOutOfBoundsException("Bad start: " + off);
        }
        throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }
}
