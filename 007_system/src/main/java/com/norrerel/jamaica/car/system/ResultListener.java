package com.norrerel.jamaica.car.system;

/**
 * This interface defines the callback methods for asynchronous methods.
 * 
 */
public interface ResultListener<R extends CARResult, E extends CARException> {

	/**
	 * The callback method to obtain the results of an asynchronous method call. 
	 * Will be called when the asynchronous method completed successfully.
	 * 
	 * @param result
	 *            The result of the asynchronous call.
	 */
	public void done(R result);
	
	/**
	 * The callback method to obtain CARException of an asynchronous method call.
	 * Will be called by the asynchronous method if the operation terminated due to a {@link Error} and {@link CARException}. 
	 * If possible, the {@link CARException} that caused the termination will be passed in. 
	 * Otherwise, a {@link CARException} with some explanation will be passed.
	 * 
	 * @param t
	 *            The exception that caused the termination of the asynchronous operation.
	 */
	public void done(E t);

}
