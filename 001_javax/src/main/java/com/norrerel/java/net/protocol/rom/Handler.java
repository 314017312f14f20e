package com.norrerel.java.net.protocol.rom;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of <code>rom:</code> URLs (found through
 * -Djava.protocol.handler.pkgs=com.norrerel.java.net.protocol): a resource of
 * the VM's ROM image, read through a {@link RomURLConnection}.
 */
public class Handler extends URLStreamHandler {

    /**
     * Each call returns a new connection; the resource is looked up only when its stream is
     * opened.
     */
    protected URLConnection openConnection(URL u) throws IOException {
	return new RomURLConnection(u);
    }
}
