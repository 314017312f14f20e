/*
 * Declares a generic single-method callback that receives one item and returns a boolean.
 */
package com.norrerel.util;

public interface Visitor<T> {
	
	boolean visit(T item);
}
