package com.norrerel.util;

import java.util.ArrayList;

/**
 * A visitor that collects all visited objects.
 */
public class Collector<T> implements Visitor<T> {
	private ArrayList<T> visited_ = new ArrayList<T>();

	@Override
	public boolean visit(T t) {
		visited_.add(t);

		return true;
	}

	public ArrayList<T> visited() {
		return visited_;
	}

	/** Clear the visited object list. */
	public void clearVisited() {
		visited_.clear();
	}
}
