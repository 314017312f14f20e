/*
 * Listener base whose subclasses implement the no-argument completion and the failure callback;
 * any result passed is ignored.
 */
package com.norrerel.kapark.listener;

public abstract class SimpleListener implements ListenerInterface {

	public abstract void operationCompleted();

	public abstract void operationFailed(Exception ex);

	public void operationCompleted(Object operationResult) {
		// VOID implementation
	}
}
