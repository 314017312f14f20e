/*
 * A Relation whose add checks each pair before storing it, refusing an identical pair and any pair
 * that contradicts the existing order.
 */
package com.norrerel.util;

public class HalfOrder extends Relation {
	public HalfOrder() {
	}

	public boolean add(Object smaller,Object larger) throws IllegalArgumentException {
		// The check is by identity, so two equal but distinct objects are still accepted.
		if (smaller == larger) {
			throw new IllegalArgumentException("smaller==larger");
		}
		if (lessThan(larger,smaller)) {
			throw new IllegalArgumentException("Objects are already in this half order with contradicting order");
		}

		return super.add(smaller,larger);
	}
}
