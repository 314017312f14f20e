/*
 * Callback taking one int per call, with no way to stop the caller early.
 */
package com.norrerel.util;

public interface IntegerVisitor
{
    public void visit(int v);
};
