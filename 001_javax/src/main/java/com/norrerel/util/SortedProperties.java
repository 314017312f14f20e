/*
 * Properties whose keys and entrySet return their contents ordered by key without regard to case.
 * Both build new collections on each call, so adding to or removing from the returned set leaves
 * the properties unchanged, and a non-String key throws ClassCastException.
 */
package com.norrerel.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class SortedProperties extends Properties
{
    public Enumeration keys() {
        Enumeration keysEnum = super.keys();
        Vector<String> keyList = new Vector<String>();
        while(keysEnum.hasMoreElements()){
            keyList.add((String)keysEnum.nextElement());
        }
        // Collections.sort is stable, so keys differing only in case keep their enumeration order.
        Collections.sort(keyList, new Comparator<String>(){
                public int compare(String a, String b) {
                    return a.toLowerCase().compareTo(b.toLowerCase());
                }
            });
        return keyList.elements();
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        Vector<Map.Entry<Object, Object>> entryList = new Vector<Map.Entry<Object, Object>>(super.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<Object, Object>>(){
                public int compare(Map.Entry<Object, Object> a, Map.Entry<Object, Object> b) {
                    return ((String)a.getKey()).toLowerCase().compareTo(((String)b.getKey()).toLowerCase());
                }
            });
        // LinkedHashSet keeps the sorted order when the set is iterated.
        return new LinkedHashSet<Map.Entry<Object, Object>>(entryList);
    }
}
