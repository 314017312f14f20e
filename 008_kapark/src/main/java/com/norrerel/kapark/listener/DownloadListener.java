/*
 * Download callback that receives the source URL with its result; the one-argument completion does
 * nothing.
 */
package com.norrerel.kapark.listener;

public abstract class DownloadListener extends ListenerWithResult {

	public abstract void operationCompleted(String urlString, Object downloadResult) ;
	
	public void operationCompleted(Object object) {
		// VOID implementation
	}
}
