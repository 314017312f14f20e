/*
 * Single-method predicate giving true or false for one element of type T.
 */
package com.norrerel.util;

public interface Matcher<T>
{
    public boolean match(T element);
};
