/*
 * Listener base that requires a result-carrying completion and a failure callback; its no-argument
 * completion does nothing.
 */
package com.norrerel.kapark.listener;

public abstract class ListenerWithResult implements ListenerInterface {

	public abstract void operationCompleted(Object operationResult);

	public abstract void operationFailed(Exception ex);

	public void operationCompleted() {
		// VOID implementation
	}
}
