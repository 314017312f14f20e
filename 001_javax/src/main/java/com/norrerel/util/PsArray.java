/*
 * Keeps distinct values in one list as sorted runs of length 1, 2, 4, ..., the run of length 2^k
 * at indices 2^k-1 to 2^(k+1)-2, present only when bit k of size_ is set, like a binary counter.
 * add merges smaller runs into one, get binary-searches each present run.
 */
package com.norrerel.util;

import java.util.ArrayList;

// Sorted set kept as a sequence of sorted arrays whose sizes are powers of two.
public class PsArray<T extends Comparable<T>>
{
    ArrayList<T> data_ = new ArrayList<T>();
    int  size_ = 0;
    int  msbOfSize_ = 0;

    public PsArray()
    {
        Assertions.ensure(size() == 0);
    }
    
    public int size()
    {
        return size_;
    }

    void add(T value)
    {
        Assertions.require(value != null);
        if (!contains(value)) {
            ArrayList<T> data = data_;
            int size = size_;
            
            // All slots are used, so the list grows to 2*size+1 slots and the new top run starts
            // at size+1; e.g. size 3 grows to 7 slots with the top run at 4.
            if (size == data.size()) {
                data.ensureCapacity(size*2+1);
                for (int i = size; i < size*2+1; i++) {
                    data.add(null);
                }
                msbOfSize_ = size+1;
                Assertions.check((msbOfSize_ & (msbOfSize_-1)) == 0);
            }
            size++;
            size_ = size;
            int i = 0;
            // i = 2^t-1, t being the trailing zero bits of the new size, is the empty run that
            // takes the value; runs 0, 1, 3, ... below it then merge in. E.g. size 3 to 4: the
            // value goes to 3, then runs 0 and 1 merge into 3..6.
            for (int s = size; (s & 1) == 0; s /= 2) {
                i = 2*i+1;
            }
            data.set(i, value);
            for (int j = 0; j != i; j = j*2+1) {
                join_arrays(j, i, j+1);
            }
        }
    }

    /**
     * Merges count values at i and count at j into 2*count ascending slots from j, filling from
     * the back with the larger value and nulling each slot taken, so no unread value of run j is
     * overwritten.
     */
    private void join_arrays(int i, int j, int count)
    {
        T vi;
        T vj;

        ArrayList<T> data = data_;
        int    ix = count -1;
        int    jx = count -1;

        count *= 2;
        while (count > 0) {
            count--;
            vi = ix < 0 ? null : data.get(i + ix);
            vj = jx < 0 ? null : data.get(j + jx);
            if (vi != null && (vj == null || vi.compareTo(vj) >= 0)) {
                data.set(i + ix, null);
                data.set(j + count, vi);
                ix--;
            } else {
                data.set(j + jx, null);
                data.set(j + count, vj);
                jx--;
            }
        }
    }

    private T binarySearch(T value, int i, int j)
    {
        T key = null;
        int low = i;
        int high = j;
        ArrayList<T> data = data_;
        int sign = -1;

        while (low <= high) {
            int mid = (low + high) / 2;

            key = data.get(mid);
            sign = value.compareTo(key);
            if (sign <= 0) {
                high = mid - 1;
            }
            if (sign >= 0) {
                low = mid + 1;
            }
        }
        
        return sign == 0 ? key : null;
    }

    public T get(T value)
    {
        Assertions.require(value != null);
        int msbOfSize = msbOfSize_;
        T retval = null;

        while (retval == null && msbOfSize > 0) {
            if ((size_ & msbOfSize) != 0) {
                retval = binarySearch(value, msbOfSize-1, msbOfSize*2-2);
            }
            msbOfSize /= 2;
        }
        return retval;
    }

    public boolean contains(T value)
    {
        Assertions.require(value != null);
        
        return get(value) != null;
    }

    /**
     * Runs come largest first, so values are ascending only within each run; stops when the
     * visitor returns false.
     */
    void visit(Visitor v)
    {
        boolean cont = true;
        int msb = msbOfSize_;
        
        while (cont && msb > 0) {
            if ((size_ & msb) != 0) {
                for (int i = msb-1; cont && i <= msb*2-2; i++) {
                    cont = v.visit(data_.get(i));
                }
            }
            msb /= 2;
        }
    }
}
