package com.norrerel.kapark.task.fileRead;

import com.norrerel.kapark.exception.FileReaderException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole resource bundled on the classpath into memory.
 */
public class ClassLoaderFileRead
{

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Read the resource from the given URI using the classloader of this class.
   *
   * @return byte []
   * @param uri
   * @throws FileReaderException
   */
  public static byte[] readFile(final String uri) throws FileReaderException
  {
    // Every failure, including a missing resource, is rethrown as FileReaderException with the
    // original exception as its cause.
    try
    {
      System.out.print("reading file from: " + uri);

      // retrieve the local resource
      final byte[] resource = retrieveResourceFromUri(uri);
      System.out.println("... done");

      return resource;
    }
    catch (final Exception ex)
    {
      final FileReaderException frEx;

      // pack-up the Exception into a more readable exception
      frEx = new FileReaderException(ex.getMessage());
      frEx.initCause(ex);

      throw frEx;
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Retrieve the file from the given uri into a byte array.
   * @param uri
   * @return byte[]
   * @throws IOException
   */
  private static byte[] retrieveResourceFromUri(final String uri) throws IOException
  {
    InputStream input = null;
    ByteArrayOutputStream buffer = null;
    try
    {
      // The class loader resolves the name from the classpath root, so it takes no leading '/'.
      input = ClassLoaderFileRead.class.getClassLoader().getResourceAsStream(uri);
      if (input == null)
      {
        // getResourceAsStream signals a missing resource with null rather than an exception; this
        // turns that into one.
        throw new IOException("the local resource is not available");
      }

      // write the fetched data from the input stream to a byte array
      buffer = writeByteArrayOutputStreamFromInputStream(input);
    }
    finally
    {
      // close the input stream
      if (input != null)
      {
        // Closing in finally also covers a read that fails partway.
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
  private static ByteArrayOutputStream writeByteArrayOutputStreamFromInputStream(final InputStream inputStream) throws IOException
  {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // write the content into the output stream
    final byte [] data = new byte [4 * 1024];
    int length;
    // Loops until -1 (end of stream), copying only the count read each pass.
    while( (length = inputStream.read(data)) != -1 )
    {
      buffer.write(data, 0, length);
    }

    return buffer;
  }

  //////////////////////////////////////////////////////////////////////////////

}
