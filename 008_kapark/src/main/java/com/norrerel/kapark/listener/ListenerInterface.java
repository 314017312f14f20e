package com.norrerel.kapark.listener;

/**
 * Interface for generic listener can be notified on operation success and failure
 */
public interface ListenerInterface {

	/**
	 * It notifies listener on operation successful completed
	 * @param operationResults operation results
	 */
	public void operationCompleted(Object operationResults);

	/**
	 * It notifies listener on operation failure
	 * @param ex occurred exception
	 */
	public void operationFailed(Exception ex);

	/**
	 * It notifies listener on operation successful completed with no results
	 */
	public void operationCompleted();
}
