/*
 * Serves a rom: URL by percent-decoding the URL's file part and opening a ROMInputStream on it;
 * connect opens one stream just to call available, and getContentLength opens another and returns
 * its available count, or -1 on IOException.
 */
package com.norrerel.java.net.protocol.rom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import sun.net.www.URLConnection;

public class RomURLConnection extends URLConnection {

    public RomURLConnection(URL url) {
	super(url);
	doOutput = false;
    }

    public void connect() throws java.io.IOException {

	if (connected) {
	    return;
	}

	InputStream in = getInputStream();
	in.available();   // does check for existence of resource

	connected = true;
    }

    public InputStream getInputStream() throws IOException {

	String resource = getURL().getFile();

	if (resource.indexOf('%') >= 0) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    final String escape = "0123456789abcdef";
	    int pend = 0;
	    // pend holds '%' after a percent sign, then the first hex digit; the second digit
	    // completes the byte, so "%41" gives 1 + 16*4 = 65.
	    for (int i = 0; i < resource.length(); ++i) {
		int p = resource.charAt(i);
		if (p == '%' || pend == '%') {
		    pend = p;
		}
		else if (pend != 0) {
		    p = escape.indexOf(Character.toLowerCase(p)) + 16*escape.indexOf(Character.toLowerCase(pend));
		    pend = 0;
		    baos.write(p);
		}
		else {
		    baos.write(p);
		}
	    }
	    // The decoded bytes are read as UTF-8, so a multi-byte escape such as "%C3%A9" becomes one
	    // character.
	    resource = new String(baos.toByteArray(), "UTF8");
	}

	return new ROMInputStream(resource);
    }

    public long getLastModified() {
	return 0;
    }

    public int getContentLength() {
	try {
	    return getInputStream().available();
	}
	catch(IOException e) {
	    return -1;
	}
    }

}
