/*
 * Feeds each non-null element of a list or array, in order, to a visitor, stopping early once it
 * returns false.
 */
package com.norrerel.util;

import java.util.List;

public class Walker {

	public static <T> void elements(List<T> elements, Visitor<T> visitor) {
		for (int i=0; i < elements.size(); ++i) {
			T element = elements.get(i);
			if (element != null) {
				if (!visitor.visit(element)) return;
			}
		}
	}
	
	public static <T> void elements(T[] elements, Visitor<T> visitor) {
		// A null array throws NullPointerException here.
		for (T element : elements) {
			if (element != null && !visitor.visit(element)) return;
		}
	}

}
