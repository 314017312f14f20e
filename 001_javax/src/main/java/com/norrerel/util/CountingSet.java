package com.norrerel.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Counts how often each element was added. The counters are ints.
 */
public class CountingSet {
	/** Maps each object to the index of its counter. */
	private Map2Int map2int_ = new Map2Int();

	private int [] counts_ = new int[10];

	/** Total number of add calls. */
	private int totalSize_;

	/** Count up the element. */
	public void add(Object o) {
		map2int_.add(o);
		int num = map2int_.get(o);

		while (num >= counts_.length) {
			int [] newCounts = new int [counts_.length * 2];
			System.arraycopy(counts_,0,newCounts,0,counts_.length);
			counts_=newCounts;
		}
		counts_[num]++;

		totalSize_++;
	}

	/** Return how often the element was added. */
	public int count(Object o) {
		return counts_[map2int_.get(o)];
	}

	public int size() {
		return map2int_.size();
	}

	public int totalSize() {
		return totalSize_;
	}

	/** Return a new array of the elements, sorted by count. */
	public Object [] sortedArray() {
		Object [] cached = new Object[size()];
		for (int i=0;i < cached.length;++i) {
			cached[i] = map2int_.get(i);
		}
		/* Sorted ascending, i.e. smallest count at 0. */
		Arrays.sort(cached,new Comparator() {
				public int compare(Object o1,Object o2) {
					return count(o1) - count(o2);
				}
			});
		return cached;
	}
}
