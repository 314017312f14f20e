/*
 * Keeps one process-wide instance that hands out a JamaicaThread accessor. Only callers whose
 * class has a null class loader, meaning the bootstrap loader, may obtain the instance. The
 * accessor must be set once before any get.
 */
package com.norrerel.me.com.norrerel.jamaica.lang;

import sun.reflect.Reflection;

public class ThreadSharedSecrets {
    
    private static ThreadSharedSecrets theSecrets = new ThreadSharedSecrets();
    
    private JamaicaThread jt;

    public interface JamaicaThread {
	public int getState0(Thread t);
	public int getFlags(Thread t);
    }

    private ThreadSharedSecrets() {};

    public static ThreadSharedSecrets getSharedSecrets() {
	// 0: Reflection.getCallerClass
	// 1: ThreadSharedSecrets.getSharedSecrets
	// 2: the caller whose classloader we need
	if (Reflection.getCallerClass(2).getClassLoader() != null) {
	    throw new SecurityException("JamaicaSharedSecrets");
	}
	return theSecrets;
    }

    public void setJamaicaThread(JamaicaThread jt) {
	// A second set throws, so the first registration stays in place.
	if (this.jt != null) {
	    throw new InternalError("jt already set");
	}
	this.jt = jt;
    }

    public JamaicaThread getJamaicaThread() {
	if (jt == null) {
	    throw new InternalError("jt not set");
	}
	return jt;
    }
}
