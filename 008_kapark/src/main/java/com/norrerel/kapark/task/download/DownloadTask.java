/*
 * Abstract runnable base holding the URL to fetch and a listener, both fixed at construction;
 * subclasses supply run() and read the two protected fields.
 */
package com.norrerel.kapark.task.download;

import com.norrerel.kapark.listener.DownloadListener;

/**
 * Download tasks interface.
 */
public abstract class DownloadTask implements Runnable
{
  protected final DownloadListener listener;
  protected final String url;

  //////////////////////////////////////////////////////////////////////////////
  
  public DownloadTask(final String url, final DownloadListener listener)
  {
    this.listener = listener;
    this.url = url;
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
  @Override
  public String toString()
  {
    // The task's text form is just its URL, or null if constructed with a null URL.
    return url;
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
}
