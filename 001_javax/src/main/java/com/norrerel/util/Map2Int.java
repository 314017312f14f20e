package com.norrerel.util;

/** A two-way map between objects of type T and integer indices.
    Both the index of an object and the object at an index can be
    looked up.
 */
public class Map2Int<T> extends AbstractMapToInt<T>
{
    public Map2Int()
    {
        super();
    }

    public Map2Int(Map2Int<T> t)
    {
        super(t);
    }

    public void remove(T obj)
    {
        Assertions.require(has(obj));
        remove(get(obj));
    }
    
    public void remove(int index)
    {
        Assertions.require(index >= 0, index < size());
        T obj = get(index);
        Integer key = ht.get(obj);
        ht.remove(obj);
        int last = v.size()-1;
        if (index == last) {
            v.remove(index);
        } else {
            T lastObj = v.get(last);
            v.set(index, lastObj);
            v.remove(last);
            ht.put(lastObj, key);
        }
    }
}
