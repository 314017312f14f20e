package com.norrerel.kapark.task.download;

import com.norrerel.kapark.demo.task.DemoDownloadTask;
import com.norrerel.kapark.listener.DownloadListener;
import com.norrerel.kapark.xlet.KAParkXlet;

/**
 * Builds downloading tasks based on given parameters.
 */
public abstract class DownloadTaskFactory
{

  //////////////////////////////////////////////////////////////////////////////
  
  /**
   * Creates the DownloadTask according to the parameters.
   * 
   * @param url
   * @param listener
   * @return
   */
	public static DownloadTask create(final String url, final DownloadListener listener)
  {
    final DownloadTask task;

    if (KAParkXlet.demoMode)
    {
      // create a demo task which prevents the need of an active connection.
      task = new DemoDownloadTask(url, listener);
    }
    else
    {
      // create a real downloading task.
      task = new RealDownloadTask(url, listener);
    }

    return task;
  }

  //////////////////////////////////////////////////////////////////////////////
	
}
