package com.norrerel.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a "weak" set: once a key has been inserted, querying it
 * with an equivalent key will not insert the queried instance and not
 * increase the reference count of the key, thus not inhibiting garbage
 * collection of the (original) key.
 */
public class WeakSet
{
    public static interface Entry
    {
        public Entry get();
    }

    private final boolean weak_;
    private final Map<Entry, Object> data_;

    public WeakSet()
    {
        this(true);
    }

    public WeakSet(boolean weak)
    {
        this.weak_ = weak;
        this.data_ = weak ? new WeakHashMap<Entry, Object>() : new HashMap<Entry, Object>();
    }

    /**
     * Returns the entry already held for an equal key, or stores and returns value when none is
     * held.
     */
    public Entry enter(Entry value)
    {
        @SuppressWarnings("unchecked") Map<Entry, Object> data = data_;
        Entry                                             prev;

        if (!weak_)
        {
            prev = (Entry) data.get(value);

            if (prev == null)
            {
                data.put(value, value);
                prev = value;
            }
        }
        else
        {
            Object wref = data.get(value);

            // The key may still be mapped after its reference was cleared; that counts as absent
            // and is replaced.
            prev = (wref == null) ? null : (Entry) ((WeakReference) wref).get();

            if (prev == null)
            {
                // Wrapped weakly, since a strong value reaching its own key would keep the
                // WeakHashMap entry alive.
                data.put(value, new WeakReference<Entry>(value));
                prev = value;
            }
        }

        return prev;
    }

    /**
     * Does not guarantee stability of the content.
     */
    public Iterator iterator()
    {
        final Iterator it = data_.keySet().iterator();

        return new Iterator<Entry>()
        {

            public boolean hasNext()
            {
                return it.hasNext();
            }

            public Entry next()
            {
                // Yields what the key's get() returns, not the key itself.
                return ((Entry) it.next()).get();
            }

            public void remove()
            {
                it.remove();
            }

        };
    }

    public int size()
    {
        return data_.size();
    }
}
