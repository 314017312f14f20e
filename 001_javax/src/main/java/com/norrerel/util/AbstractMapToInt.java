package com.norrerel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>This is a map to handle associations between some objects
 * and integer numbers (which are just indices into the object). 
 * This can be useful for instance, when modeling nets where
 * all places and transitions are mapped to a unique integer,
 * somehow similar to parsetree-less compilers that just assign
 * unique ids to the operation of a convenient numbering.</p>
 */	
public abstract class AbstractMapToInt<T>
    implements Iterable<T> {

    protected HashMap<T,Integer> ht = new HashMap<T,Integer>();
    protected ArrayList<T> v = new ArrayList<T>();

    public AbstractMapToInt() {
    }

    public AbstractMapToInt(AbstractMapToInt<T> amti) {
        this();
        ht.putAll(amti.ht);
        v.addAll(amti.v);
    }

    /** @requires <em>!has(obj)</em> */
    public void put(T obj) { // we do not return old value by get etc, @requires !this.has(obj) !!
        Assertions.require(! this.has(obj));
        Integer i = v.size();
        ht.put(obj, i);
        v.add(obj);
    }

    public boolean has(T o) {
        return ht.get(o) != null; 
    }

    /** @see #put(Object) */
    public void add(T obj) {
        if(!has(obj))
            put(obj);
    }    

    public int get(T o) {
        Integer i = ht.get(o);
        if(i==null)
            throw new Error("Map2Int: Object "+o.getClass().getName()+" not added!");
        int il=i;
        Assertions.ensure(il>=0,il<size());
        return il;
    }

    public T get(int index) {
        return v.get(index);
    }

    public int size() { return this.v.size(); } 
    public boolean isEmpty() { return this.v.isEmpty(); } 
    public Iterator<T> iterator() { return v.iterator(); }

    public void walkElements(Visitor<T> visit) {
        Walker.elements((ArrayList<T>)v.clone(), visit);
    }
}
