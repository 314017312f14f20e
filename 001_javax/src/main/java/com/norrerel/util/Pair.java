/*
 * Holds two final values and compares pairs by value: equals matches another Pair whose first and
 * second values are each both null or equal, and hashCode mixes both hashes so that equal pairs
 * hash alike.
 */
package com.norrerel.util;

public class Pair<T1,T2>
{
    private final T1 v1_;
    private final T2 v2_;

    public Pair(T1 v1, T2 v2)
    {
        this.v1_ = v1;
        this.v2_ = v2;
        Assertions.ensure(v1() == v1_, v2() == v2_);
    }

    public T1 v1()
    {
        return v1_;
    }

    public T2 v2()
    {
        return v2_;
    }

    public String toString()
    {
        return "(" + v1_ + "," + v2_ + ")";
    }

    public boolean equals(Object obj)
    {
        boolean value = this == obj;
        if (!value && obj instanceof Pair) {
            Pair<?,?> pair = (Pair<?,?>)obj;
            value = (v1_ == null ? pair.v1_ == null : v1_.equals(pair.v1_))
                && (v2_ == null ? pair.v2_ == null : v2_.equals(pair.v2_));
        }
        return value;
    }

    public int hashCode()
    {
        int value = 17;
        // A null value adds 17 in place of a hash, so (null,null) hashes to 37*(37*17+17)+17 =
        // 23919.
        value = 37 * value + (v1_ == null ? 17 : v1_.hashCode());
        value = 37 * value + (v2_ == null ? 17 : v2_.hashCode());
        return value;
    }
}
