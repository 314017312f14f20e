/*
 * Part of the Jamaica VM stand-in: a map from objects (by identity, held
 * weakly) to values, for what the VM keeps in an object's header (its memory
 * area, its monitor control) and a plain JDK has no place for.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class WeakIdentityMap<V> {

    private static final class Key extends WeakReference<Object> {
        private final int hash;

        Key(Object o, ReferenceQueue<Object> q) {
            super(o, q);
            hash = System.identityHashCode(o);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object x) {
            Object o = get();
            return x == this || (x instanceof Key && o != null && o == ((Key) x).get());
        }
    }

    private final Map<Key, V> map = new HashMap<>();
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public synchronized boolean containsKey(Object o) {
        purge();
        return map.containsKey(new Key(o, null));
    }

    public synchronized V get(Object o) {
        purge();
        return map.get(new Key(o, null));
    }

    public synchronized void put(Object o, V v) {
        purge();
        map.put(new Key(o, queue), v);
    }

    /** Drops every entry whose value is v (by identity). */
    public synchronized void removeValue(Object v) {
        map.values().removeIf(x -> x == v);
    }

    private void purge() {
        for (Object k; (k = queue.poll()) != null; ) {
            map.remove(k);
        }
    }
}
