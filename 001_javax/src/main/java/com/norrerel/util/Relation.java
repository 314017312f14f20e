/*
 * Keeps a transitively closed relation over arbitrary objects, numbering each object through a
 * Map2Int and storing pairs in a row-major size*size boolean matrix that grows by at least
 * doubling. add closes the relation at once, so lessThan is one lookup; both register objects not
 * seen before.
 */
package com.norrerel.util;

/** Transitively closed relation.
 */
public class Relation
{
    private Map2Int<Object> map = new Map2Int<Object>();
    int size;
    boolean[] forward;

    public Relation()
    {
        size = 16;
        forward = new boolean[size*size];
    }

    /** Returns true if the relation changed.
     */
    public boolean add(Object x, Object y)
    {
        boolean rc;
        
        map.add(x);
        map.add(y);

        int i = map.get(x);
        int j = map.get(y);
        int s = i > j ? i : j;

        resize(s+1);

        if (get(i,j)) {
            rc = false;
        } else {
            rc = true;
            // Every k that reaches i, or is i, gets linked to every l reachable from j, or j
            // itself. E.g. with a<b stored, adding b<c links a to c as well as b to c.
            for (int k = 0; k < size; k++) {
                if (k == i || get(k,i)) {
                    for (int l = 0; l < size; l++) {
                        if (l == j || get(j,l)) {
                            put(k,l);
                        }
                    }
                }
            }
        }
        return rc;
    }


    public boolean lessThan(Object x, Object y)
    {
        map.add(x);
        map.add(y);

        int i = map.get(x);
        int j = map.get(y);
        int s = i > j ? i : j;
        resize(s+1);

        return get(i,j);
    }

    /**
     * Each old row is copied into the wider stride, since a pair's index depends on size.
     */
    private void resize(int newSize)
    {
        if (newSize > size) {
            int new2 = 2*size;
            newSize = new2 > newSize ? new2 : newSize;
            boolean[] newForward = new boolean[newSize*newSize];

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    newForward[i*newSize+j] = forward[i*size+j];
                }
            }
            size = newSize;
            forward = newForward;
        }
    }

    private boolean get(int x, int y)
    {
        int idx = x*size+y;

        return forward[idx];
    }

    private void put(int x, int y)
    {
        int idx = x*size+y;

        forward[idx] = true;
    }
};
