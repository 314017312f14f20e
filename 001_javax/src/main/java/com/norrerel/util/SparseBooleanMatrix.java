package com.norrerel.util;

import java.util.ArrayList;

public class SparseBooleanMatrix
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // ADT for a matrix with boolean elements that can be visited row-wise.
    // The ADT gives access to the non-zero elements on a row-by-row basis.
    //

    private final ArrayList<PsIntArray> rows_ = new ArrayList<PsIntArray>();

    private PsIntArray getRow(int c) 
    {
        Assertions.require(c >= 0);
        PsIntArray v;
        rows_.ensureCapacity(c+1);
        while (rows_.size() <= c) {
            rows_.add(new PsIntArray());
        }
        v = rows_.get(c);
        Assertions.ensure(v != null);
        return v;
    }

    public void set(int col, int row)
    {
        Assertions.require(col >= 0, row >= 0);
        PsIntArray r = getRow(row);
        r.add(col);
    }

    public void visitRow(int row, IntegerVisitor v)
    {
        Assertions.require(row >= 0);
        PsIntArray r = getRow(row);
        r.visit(v);
    }
}
