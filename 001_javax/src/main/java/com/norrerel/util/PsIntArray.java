/*
 * Keeps a set of distinct ints as sorted blocks in one array, working like a binary counter: a
 * block of m elements, m a power of two, sits at indices m-1 to 2m-2 and holds values only when
 * bit m of size_ is set. add places a new value and merges the smaller blocks upward, get
 * binary-searches each present block, and visit walks the blocks.
 */
package com.norrerel.util;

// Integer set kept as a sequence of sorted arrays whose sizes are powers of two.
public class PsIntArray
{
    static final int[] EMPTY_INT_ARRAY = new int[0];
    
    int[] data_ = EMPTY_INT_ARRAY;
    int   size_ = 0;
    int   msbOfSize_ = 1;

    public PsIntArray()
    {
        Assertions.ensure(size() == 0);
    }
    
    public int size()
    {
        return size_;
    }

    void add(int value)
    {
        if (!get(value)) {
            int[] data = data_;
            int size = size_;
            
            // The array length stays of the form 2^k-1, so a full array of length 3 grows to 7,
            // and msbOfSize_ becomes 4, the largest block size.
            if (size == data.length) {
                int[] olddata = data;
                data = new int[size*2+1];
                System.arraycopy(olddata, 0, data, 0, size);
                data_ = data;
                msbOfSize_ = size+1;
                Assertions.check((msbOfSize_ & (msbOfSize_-1)) == 0);
            }
            size++;
            size_ = size;
            int i = 0;
            // The new value's block size is the lowest set bit of the new size; for size 4, i
            // becomes 3, the start of the four-element block, and every smaller block is then
            // merged into it.
            for (int s = size; (s & 1) == 0; s /= 2) {
                i = 2*i+1;
            }
            data[i] = value;
            for (int j = 0; j != i; j = j*2+1) {
                join_arrays(j, i, j+1);
            }
        }
    }

    private void join_arrays(int i, int j, int count)
    {
        int vi;
        int vj;

        int[] data = data_;
        int    ix = count -1;
        int    jx = count -1;

        // Merges from the high ends downward into the target, so target elements not yet read are
        // never overwritten; emptied source slots are zeroed.
        count *= 2;
        while (count > 0) {
            count--;
            vi = ix < 0 ? -1 : data[i + ix];
            vj = jx < 0 ? -1 : data[j + jx];
            if (ix >= 0 && (jx < 0 || vi >= vj)) {
                data[i + ix] = 0;
                data[j + count] = vi;
                ix--;
            } else {
                data[j + jx] = 0;
                data[j + count] = vj;
                jx--;
            }
        }
    }

    boolean binarySearch(int value, int i, int j)
    {
        int current = ~value;
        int low = i;
        int high = j;
        int[] data = data_;

        while (low <= high) {
            int mid = (low + high) / 2;

            current = data[mid];
            if (value <= current) {
                high = mid - 1;
            }
            if (value >= current) {
                low = mid + 1;
            }
        }
        
        return value == current;
    }

    public boolean get(int value)
    {
        int msbOfSize = msbOfSize_;
        boolean retval = false;

        while (!retval && msbOfSize > 0) {
            if ((size_ & msbOfSize) != 0) {
                retval = binarySearch(value, msbOfSize-1, msbOfSize*2-2);
            }
            msbOfSize /= 2;
        }
        return retval;
    }

    void visit(IntegerVisitor v)
    {
        int msb = 2*msbOfSize_;
        
        while (msb > 0) {
            if ((size_ & msb) != 0) {
                for (int i = msb-1; i <= msb*2-2; i++) {
                    v.visit(data_[i]);
                }
            }
            msb /= 2;
        }
    }
}
