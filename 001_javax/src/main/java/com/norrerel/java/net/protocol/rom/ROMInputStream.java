/*
 * Streams the bytes of a named resource through native calls. The constructor strips one leading
 * slash, asks the native side for a resource handle, and rejects a negative handle. Each read or
 * available call then passes that handle together with the current position, which only the Java
 * side advances, saves and restores.
 */
package com.norrerel.java.net.protocol.rom;

import java.io.IOException;
import java.io.InputStream;

public class ROMInputStream extends InputStream {

    private static native int
    nativeInit(String name);

    private static native int
    nativeReadOneByte(int resourceIndex, int index);

    private static native int
    nativeRead(int resourceIndex, byte[] buffer, int index, int offset, int length);

    private static native int
    nativeAvailable(int resourceIndex, int index);

    private String name;
    private int resourceIndex;
    /**
     * Read position within the resource. It becomes -1 once a bulk read reports the end, and later
     * bulk reads then return -1 without a native call.
     */
    private int index;
    /**
     * Position saved by mark and restored by reset.
     */
    private int mark;

    /** Creates a new instance of ROMInputStream */
    public ROMInputStream(String name) throws IOException {
	// Only one slash is removed, so "/a/b" becomes "a/b". An empty name fails here with
	// StringIndexOutOfBoundsException.
	if (name.charAt(0) == '/') {
	    name = name.substring(1);
	}
	this.resourceIndex = nativeInit(name);
	this.index = 0;
	this.mark = 0;
	this.name = name;

	// A negative handle means the resource was not found, so construction fails with IOException.
	checkResource();
    }

    private void checkResource() throws IOException {
	if (resourceIndex < 0) {
	    throw new IOException("No such resource: " + name);
	}
    }

    // Methods of Inputstream

    public int read() throws IOException {
	checkResource();
	int c = nativeReadOneByte(resourceIndex, index);
	// The position only advances when a byte was returned, so reading at the end leaves it
	// unchanged.
	if (c != -1) {
	    ++index;
	}
	return c;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
	checkResource();

	if (buffer == null) {
	    throw new NullPointerException("buffer must not be null");
	}

	if (offset < 0) {
	    throw new IndexOutOfBoundsException("off must not be less than zero");
	}

	if (length < 0) {
	    throw new IndexOutOfBoundsException("len must not be less than zero");
	}

	if (length > buffer.length - offset) {
	    throw new IndexOutOfBoundsException("len + off must be within buffer");
	}

	if (index == -1) {
	    return -1;
	}

	int bytes_read = nativeRead(resourceIndex, buffer, index, offset, length);
	if (bytes_read != -1) {
	    index += bytes_read;
	}
	else {
	    index = -1;
	}

	return bytes_read;
    }

    public int available() throws IOException {
	checkResource();
	return nativeAvailable(resourceIndex, index);
    }

    public long skip(long n) throws IOException {
	// The skip is clamped to the int range and then to available(). For example, n=100 with 30
	// bytes available moves the position by 30 and returns 30.
	int l = (int)Math.min(n, Integer.MAX_VALUE);
	int a = available();
	if (l > a) {
	    l = a;
	}
	index += l;
	return l;
    }

    public boolean markSupported() {
	return true;
    }

    /**
     * The readlimit is ignored, so the mark stays valid no matter how much is read after it.
     */
    public void mark(int readlimit) {
	mark = index;
    }

    public void reset() {
	index = mark;
    }

}
