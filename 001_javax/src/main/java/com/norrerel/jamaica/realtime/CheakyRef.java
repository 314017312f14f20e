package com.norrerel.jamaica.realtime;

import javax.realtime.HeapMemory;
import javax.realtime.MemoryArea;

/**
 * This class supports holding an object reference in a MemoryArea that is 
 * unrelated or child of the static area of the object. The reference is
 * always stored as an int; if the object lives in heap memory, the
 * reference is also held directly.
 *
 * @param <T> the type that this class shall hold
 */
public class CheakyRef<T> {
    
    /**
     * The ref asInteger.
     */
    private int asInt_;
    
    /**
     * The real ref
     */
    private T asRef_;
    
    /**
     * Create a new CheakyRef object.
     */
    public CheakyRef() {
        // initialize the int as null
        asInt_ = LowLevelRTSJ.obj2int(null);
        asRef_ = null;
    }
    
    /**
     * Recover the reference from its int value, falling back to the
     * directly held reference if the int value yields null.
     *
     * @return the reference of the hold object
     */
    public T recover() {
        Object obj = LowLevelRTSJ.int2obj(asInt_);
        if (obj == null)
            obj = asRef_;
        return (T)obj;
    }
    
    /**
     * Store the ref over the int cast.
     *
     * @param a the new reference value
     */
    public void store(T a) {
        asInt_ = LowLevelRTSJ.obj2int(a);
        if (a == null) {
            asRef_ = null;
        } else {
            MemoryArea aMem = MemoryArea.getMemoryArea(a);
            if (aMem instanceof HeapMemory)
                asRef_ = a;
            else
                asRef_ = null;  
        }
    }
}
