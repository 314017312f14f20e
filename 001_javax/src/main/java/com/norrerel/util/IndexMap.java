package com.norrerel.util;

/**
 * An IndexMap is an optimized and implicit map
 * that assigns integer numbers 0,1,2 to the objects
 * added to it.
 *
 * It is used to map the objects
 * of interest to consecutive indexes.
 */
public class IndexMap<T> extends AbstractMapToInt<T> {

	public IndexMap() {
		super();
	}

	public IndexMap(IndexMap<T> set) {
		super(set);
	}

	/**
	 * Frees the object; its index slot stays occupied but empty.
	 *
	 * @param key a key that must be in the set
	 */
	public void invalidate(T key) {
		// The key must be present; invalidation then goes by its index.
		Integer index = ht.get(key);
		Assertions.check(index != null);
		invalidate(index.intValue());
	}

	/**
	 * Frees the object; its index slot stays occupied but empty.
	 *
	 * @param index index of the object
	 */
	public void invalidate(int index) {
		// The object is read before its slot is set to null, because it is needed to remove the
		// key afterwards.
		Object key = get(index);
		Assertions.check(key != null);
		v.set(index, null);
		ht.remove(key);
	}
}
