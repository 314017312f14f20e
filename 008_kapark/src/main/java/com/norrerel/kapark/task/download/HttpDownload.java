package com.norrerel.kapark.task.download;

import com.norrerel.kapark.exception.HttpDownloadException;
import com.norrerel.kapark.exception.HttpDownloadResponseCodeException;
import com.norrerel.kapark.listener.DownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Task to retrieve a remote resource on the web given its URL.
 *
 */
public class HttpDownload
{

	/**
	 * download() reports through this listener: operationCompleted with the bytes, or
	 * operationFailed wrapping any exception.
	 */
	private final DownloadListener listener;
	private final String url;

	//////////////////////////////////////////////////////////////////////////////

	public HttpDownload(final String url,
						final DownloadListener listener)
	{
		this.url = url;
		this.listener = listener;
	}

	//////////////////////////////////////////////////////////////////////////////
  
	/**
	 * Start retrieving the URL
	 */
	public void download()
	{
    // Runs on the caller's thread. No exception leaves this method; each one, including a bad
    // response code, becomes an operationFailed call.
    try
    {
      System.out.print("starting download from " + url);

      // retrieve the remote resource
      final byte[] resource = retrieveResourceFromUrl(url);

      System.out.println("... done");

      // notify the listener that the download completed successfully!
      listener.operationCompleted(url, resource);
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();

      // Message example: "cannot complete the download (bad response from host - HTTP 404)".
      reportHttpDownloadExceptionToListener(ex, "cannot complete the download " + "(" + ex.getMessage() + ")");
    }
	}
	
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Retrieve the resource from the given URL into a byte array.
	 * @param url
	 * @return byte[]
	 * @throws IOException
	 * @throws HttpDownloadResponseCodeException
	 */
	private byte[] retrieveResourceFromUrl(final String url) throws IOException, HttpDownloadResponseCodeException
	{
		// Start as null so the finally block closes only what was actually opened.
		HttpConnection connection = null;
		InputStream input = null;
		ByteArrayOutputStream buffer = null;
		try
		{
			// open the connection, input stream
			connection = (HttpConnection) Connector.open(url, Connector.READ, true);
			input = connection.openInputStream();

			// check response code
			final int respCode = connection.getResponseCode();
			// Any code other than 200, including other 2xx codes and redirects, is treated as a
			// failure.
			if (respCode != HttpConnection.HTTP_OK)
			{
				// Thrown inside the try, so the finally block still closes the connection and
				// stream.
				throw new HttpDownloadResponseCodeException ("bad response " +
										   "from host - HTTP " + respCode);
			}
			
			// write the fetched data from the input stream to a byte array
			buffer = writeByteArrayOutputStreamFromInputStream(input);
		}
		finally
		{
		  // close the connection, stream
			if (connection != null)
			{
        connection.close();
			}
			if (input != null)
			{
			  input.close();
			}
		}

		// retrieve the byte array containing the fetched data
		return buffer.toByteArray();
	}
	
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Writes a ByteArrayOutputStream from the given InputStream.
	 * @param inputStream
	 * @return ByteArrayOutputStream
	 * @throws IOException
	 */
	private ByteArrayOutputStream writeByteArrayOutputStreamFromInputStream(final InputStream inputStream) throws IOException
	{
	  final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	  // write the content into the output stream
	  final byte [] data = new byte [4 * 1024];
	  int length;
	  // read() returns -1 only at end of stream. Only the bytes actually read are copied, e.g. a
	  // 10,000-byte body may arrive as 4096 + 4096 + 1808.
	  while( (length = inputStream.read(data)) != -1 )
	  {
	    buffer.write(data, 0, length);
	  }

	  return buffer;
	}
	
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Reports an HttpDownloadException raised during the download process to the Listener.
	 * @param cause
	 * @param message
	 */
	private void reportHttpDownloadExceptionToListener(final Exception cause, final String message)
	{
		final HttpDownloadException hdEx = new HttpDownloadException(message);
		// Keeps the original exception reachable through getCause().
		hdEx.initCause(cause);

		// notify the listener that the download failed.
		listener.operationFailed(hdEx);
	}

	//////////////////////////////////////////////////////////////////////////////

}
