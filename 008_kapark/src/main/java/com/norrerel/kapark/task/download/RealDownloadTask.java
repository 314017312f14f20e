package com.norrerel.kapark.task.download;

import com.norrerel.kapark.listener.DownloadListener;

/**
 * Task to download a remote resource on the web given its URL.
 *
 */
public class RealDownloadTask extends DownloadTask
{

  //////////////////////////////////////////////////////////////////////////////

  public RealDownloadTask(final String url, final DownloadListener listener)
  {
    super(url, listener);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
  @Override
  public void run()
  {
    // create a new http download task and give it the url
    final HttpDownload httpDownload = new HttpDownload(url, listener);

    // start downloading
    httpDownload.download();
  }

  //////////////////////////////////////////////////////////////////////////////
  
}
