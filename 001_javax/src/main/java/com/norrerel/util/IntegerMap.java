/*
 * Maps int keys to non-zero int values by open addressing with linear probing, where 0 marks an
 * empty slot in both arrays, so get returns 0 for an absent key. Key 0 is held apart in mapVal0_.
 * remove zeroes only the value and keeps the key as a marker so probe chains stay intact. rehash,
 * called before each put of a non-zero key, drops those markers and grows the arrays.
 */
package com.norrerel.util;

public class IntegerMap
{
    private static final int[] EMPTY = new int[0];
    private int[]   mapKey_;
    private int[]   mapVal_;
    /**
     * Three quarters of the array length; growing once live plus removed slots reach it keeps free
     * slots for index to stop on.
     */
    private int     loadLimit_;
    private int     mapVal0_;
    private int     size_;
    private int     removed_;
    
    public IntegerMap()
    {
        mapKey_ = mapVal_ = EMPTY;
        loadLimit_ = 0;
        mapVal0_ = size_ = removed_ = 0;
    }

    /** Spare arrays of keys and values - a rehash fills these and then
     * swaps them with the main arrays, so the old arrays are reused by
     * the next rehash.
     */
    int[]   spareKey_;
    int[]   spareVal_;
    
    private void rehash()
    {
        // Grows when used slots reach the limit, or rebuilds at the same size when removed markers
        // outnumber live entries. E.g. the first put sees 0 <= 0 and makes 13 slots with limit 9;
        // once 9 are used, the next put grows to 39 slots with limit 29.
        if (loadLimit_ <= size_+removed_ || removed_ > size_) {
            // Counts key 0 as 1 because size_ includes it though the arrays do not.
            int clear = mapVal0_ != 0 ? 1 : 0;

            int[] oldKey = mapKey_;
            int[] oldVal = mapVal_;
            int oldSize = oldKey.length;

            int newSize = oldSize;
            if (loadLimit_ <= size_+removed_) {
                newSize = 2*oldSize + 13;
            }

            int[] newKey = spareKey_;
            int[] newVal = spareVal_;
            if (newKey == null || newKey.length != newSize) {
                newKey = new int[newSize];
                newVal = new int[newSize];
            }
            loadLimit_ = (3*newSize) / 4;
            mapKey_ = newKey;
            mapVal_ = newVal;
            spareKey_ = oldKey;
            spareVal_ = oldVal;

            int newIndex;
            for (newIndex = 0; newIndex < oldSize; newIndex++) {
                int k = oldKey[newIndex];
                int v = oldVal[newIndex];

                if (k != 0 && v != 0) {
                    put_nocheck(k, v);
                    clear++;
                }
                // Zeroing leaves the spare arrays empty, as 0 must mean a free slot when a later
                // rehash reuses them.
                oldKey[newIndex] = 0;
                oldVal[newIndex] = 0;
            }
            removed_ = 0;

            Assertions.check(clear == size_);
        }
    
        Assertions.ensure(mapKey_.length > size_+removed_);
    }

    /**
     * Probes from the hash slot, wrapping at the end, until it meets the key or a 0 key; callers
     * tell a hit from a miss by the key at the returned slot.
     */
    private int index(int key)
    {
        Assertions.require(key != 0);
        int i = hash(key);
        int count = 0;

        while (true) {
            if (mapKey_[i] != 0) {
                if (mapKey_[i] != key) {
                    if (i == mapKey_.length -1) {
                        i = 0;
                    } else {
                        i++;
                    }
                    count++;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        if (count > _max_conflict_) {
            _max_conflict_ = count;
        }
        return i;
    }
    private static int _max_conflict_ = 0;
    
    /**
     * Negative keys are masked and mixed with a fixed bit pattern, so the remainder lies in
     * 0..length-1.
     */
    private int hash(int key)
    {
        if (key < 0) {
            key &= 0x7fffffff;
            key ^= 0x55555555;
        }
        return key % mapKey_.length;
    }


    private int put_nocheck(int key, int value)
    {
        Assertions.require(key != 0, value != 0);
        int index = index(key);
        int result = mapVal_[index];
        
        mapKey_[index] = key;
        mapVal_[index] = value;
        return result;
    }

    /** @returns the previous value or 0 (null).
     */
    public int put(int key, int value)
    {
        Assertions.require(value != 0);
        
        int result;
        if (key == 0) {
            result = mapVal0_;
            mapVal0_ = value;
        } else {
            rehash();
            result = put_nocheck(key, value);
        }
        // A previous value of 0 means a new entry, also when the key's slot was left behind by
        // remove.
        if (result == 0) {
            size_++;
        }
        return result;
    }

    /** @returns the previous value or 0 (null).
     */
    public int remove(int key)
    {
        int result = 0;
        if (key == 0) {
            result = mapVal0_;
            if (result != 0) {
                size_--;
                mapVal0_ = 0;
            }
        } else if (mapKey_.length != 0) {
            int index = index(key);
            if (mapKey_[index] == key) {
                result = mapVal_[index];
                if (result != 0) {
                    mapVal_[index] = 0;
                    removed_++;
                    size_--;
                }
            }
        }
        return result;
    }

    /** @returns the current value or 0 (null).
     */
    public int get(int key)
    {
        int result = 0;
        if (key == 0) {
            result = mapVal0_;
        } else {
            if (size_ != 0 && mapKey_.length != 0) {
                int index = index(key);
                result = mapVal_[index];
                Assertions.check(mapKey_[index] == key || result == 0);
            }
        }
        return result;
    }

    public boolean containsKey(int key)
    {
        boolean result;

        if (size_ == 0) {
            result = false;
        } else if (key == 0) {
            result = mapVal0_ != 0;
        } else if (mapKey_.length == 0) {
            result = false;
        } else {
            int index = index(key);
            result = mapKey_[index] == key && mapVal_[index] != 0;
        }
        return result;
    }

    public int size()
    {
        return size_;
    }
}
