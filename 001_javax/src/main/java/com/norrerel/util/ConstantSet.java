package com.norrerel.util;

import java.util.BitSet;
import java.util.HashMap;

/**
 * An immutable set of objects. All sets derived from one another share
 * their tables and are kept in a canonical form, so membership queries
 * only need a bit test.
 * <p>
 * The first instance of this class has to be created using the
 * default constructor. All sets derived from it share its tables.
 */
public class ConstantSet {

	private final BitSet values_;
	private final Shared shared_;
	private static class Shared {
		final BinaryFunctionCache cachePlus_ = new BinaryFunctionCache("ConstantSet.plus");
		final BinaryFunctionCache cacheUnion_ = new BinaryFunctionCache("ConstantSet.union");
		final BinaryFunctionCache cacheIntersect_ = new BinaryFunctionCache("ConstantSet.intersect");

		final HashMap allSets_ = new HashMap();
		final Map2Int map2Int_ = new Map2Int();
	}

	public ConstantSet() {
		this(new Shared(), new BitSet());
		shared_.allSets_.put(values_,this);
	}
	private ConstantSet(Shared s, BitSet values) {
		shared_ = s;
		values_ = values;
	}

	/** Cached hash code, 0 if not yet computed. */
	private int hash;

	/**
	 * Add an element to this set. This method will return (create) a
	 * new ConstantSet that contains o.
	 */
	public ConstantSet plus(Object o) {
		Assertions.require(o != null);

		ConstantSet newSet = (ConstantSet) shared_.cachePlus_.get(this,o);

		if (newSet == null) {
			if (contains(o)) {
				newSet = this;
			} else {
				Map2Int map2Int_ = shared_.map2Int_;
				BitSet newBits = (BitSet) values_.clone();
				if (!map2Int_.has(o)) {
					map2Int_.add(o);
				}
				newBits.set(map2Int_.get(o));
				newSet = (ConstantSet) shared_.allSets_.get(newBits);
				if (newSet == null) {
					newSet = new ConstantSet(shared_,newBits);
					shared_.allSets_.put(newBits,newSet);
				}
			}
			shared_.cachePlus_.add(this,o,newSet);
		}
		Assertions.ensure(newSet != null);

		return newSet;
	}

	public ConstantSet union(ConstantSet s) {
		Assertions.require(s != null,shared_==s.shared_);

		ConstantSet newSet = (ConstantSet) shared_.cacheUnion_.get(this,s);

		if (newSet == null) {
			BitSet newBits = (BitSet) values_.clone();
			newBits.or(s.values_);
			newSet = (ConstantSet) shared_.allSets_.get(newBits);
			if (newSet == null) {
				newSet = new ConstantSet(shared_,newBits);
				shared_.allSets_.put(newBits,newSet);
			}
			shared_.cacheUnion_.add(this,s,newSet);
		}

		Assertions.ensure(newSet != null);

		return newSet;
	}

	public ConstantSet intersect(ConstantSet s) {
		Assertions.require(s != null,shared_==s.shared_);

		ConstantSet newSet = (ConstantSet) shared_.cacheIntersect_.get(this,s);

		if (newSet == null) {
			BitSet newBits = (BitSet) values_.clone();
			newBits.and(s.values_);
			newSet = (ConstantSet) shared_.allSets_.get(newBits);
			if (newSet == null) {
				newSet = new ConstantSet(shared_,newBits);
				shared_.allSets_.put(newBits,newSet);
			}
			shared_.cacheIntersect_.add(this,s,newSet);
		}

		Assertions.ensure(newSet != null);

		return newSet;
	}

	public boolean contains(Object o) {
		Map2Int map2Int_ = shared_.map2Int_;
		return map2Int_.has(o) && values_.get(map2Int_.get(o));
	}

	/****************************************
	 *  Methods inherited from Object.      *
	 ***************************************/

	public boolean equals(Object o) {
		return o instanceof ConstantSet &&
				shared_ == ((ConstantSet)o).shared_ && values_.equals(((ConstantSet)o).values_);
	}

	public int hashCode() {
		if (hash==0) {
			hash = shared_.hashCode() ^ values_.hashCode();
		}

		return hash;
	}
}
