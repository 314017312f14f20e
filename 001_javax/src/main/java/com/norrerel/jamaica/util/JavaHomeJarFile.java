package com.norrerel.jamaica.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/**
 * This class tries to make a JarFile work with our 
 * functionality for files that may or may not be in the image ROM.
 * </p><p>
 * We create a wrapper around the standard jar input stream.
 * </p><p>
 * This is not a general solution that will work with all security managers.
 */
public class JavaHomeJarFile {

	private final JarInputStream jarInStream;
	private JarEntry nextEntry;
	private JarEntry currentEntry;
	private JarInputStreamWrapper currentStream;

	// we need to wrap the standard input stream in order to make 
	// closing one entry not affect others.
	private class JarInputStreamWrapper extends FilterInputStream {

		public JarInputStreamWrapper(InputStream in) {
			super(in);
		}

		public void close() {
			// Detaching instead of closing keeps the shared jar stream open for later entries.
			this.in = null;
		}
	}

	public JavaHomeJarFile(File jarFile) throws IOException {
		super();
		InputStream is = JavaHomeFile.getInputStream(jarFile);
		try {
			jarInStream = new JarInputStream(is);
		} catch (IOException e) {
			is.close();
			throw e;
		}
	}

	public Enumeration<JarEntry> entries() {

		return new Enumeration<JarEntry>() {

			public boolean hasMoreElements() {
				// forget about the entries we have passed
				currentEntry = null;
				if (currentStream != null) {
					// invalidate a previous input stream
					currentStream.close();
					currentStream = null;
				}
				// The look-ahead entry is cached so that repeated hasMoreElements calls never skip
				// an entry.
				if (nextEntry == null) {
					try {
						nextEntry = jarInStream.getNextJarEntry();
					} catch (IOException e) {
						// Enumeration methods cannot throw checked exceptions.
						throw new UncheckedIOException(e);
					}
				}
				return nextEntry != null;
			}

			public JarEntry nextElement() {
				if (hasMoreElements()) {
					currentEntry = nextEntry;
					nextEntry = null;
				}
				// This is null once no entries remain.
				return currentEntry;
			}

		};
	}
			
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		// Only the entry just returned by nextElement can be read, and only once. Any later
		// hasMoreElements call clears it, so random access fails.
		if (entry == currentEntry && nextEntry == null && currentStream == null) {
			currentStream = new JarInputStreamWrapper(jarInStream);
			return currentStream;
		}
		throw new IllegalStateException("random access is not supported.");
	}

	public void close() throws IOException {
		jarInStream.close();
	}

}
