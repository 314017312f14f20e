package com.norrerel.jamaica.util;

import com.norrerel.java.net.protocol.rom.ROMInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.regex.Matcher;

/**
 * A java.io.File subclass that will try to detect if a content file exists only in the JVM image,
 * not in the host file system. 
 * Used to hide host/image differences relating to the content of ${java.home}/lib . 
 * </p><p>
 * In order to used this functionality throughout an existing library, the following steps are necessary:
 * </p><p>
 * - Replace declarations "java.io.File" by "com.norrerel.jamaica.util.JavaHomeFile" .
 * </p><p>
 * - Replace instatiations" file = new File(...)" by "file = new JavaHomeFile(...)"
 * </p><p>
 * - Replace uses of "new FileInputStream(...)" by "JavaHomeFile.getInputStream(file)" .
 * </p><p>
 * Note that it is not necessary to change existing signatures involving java.io.File !
 * </p>
 */
public class JavaHomeFile extends File {
	
	private final String name;
	private boolean existsOnlyInRom;
	private String romName;
	private long romLength;

	public JavaHomeFile(File f) {
		super(f.getPath());
		this.name = f.getPath();
		init();
	}

	public JavaHomeFile(String path) {
		super(path);
		this.name = path;
		init();
	}

	public JavaHomeFile(String parent, String child) {
		super(parent,child);
		this.name = parent + File.separatorChar + child;
		init();
	}

	/**
	 * Try to open a ROM file with the given name.
	 */
	private void init() {
		if (!super.exists()) {
			// The file system does not contain this file!
			// so detecting if the corresbonding ROM file exists
			// is privileged.
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				public Void run() {
					ROMInputStream is = null;
					try {
						final String javaHome = System.getProperty("java.home");
						if (name.startsWith(javaHome)) {
							// the file name passed to this class was
							// presumably constructed using java.home.
							// however, the ROM file name 
							// will use ${java.home}/ . so we need
							// to replace here:
							romName = ("${java.home}" + File.separatorChar + name.substring(javaHome.length())).replaceAll(Matcher.quoteReplacement(String.valueOf(File.separatorChar))+"+", "/");
							is = new ROMInputStream(romName);
							romLength = is.available();
							existsOnlyInRom = true;
						}
					} catch (IOException e) {
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
					return null;
				}
			});
		}
	}

	public long length() {
		// since file system files will be preferred of ROM files,
		// treat this method as evil
		final SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkRead(getPath());
		}
		return existsOnlyInRom ? romLength : super.length();
	}

	public boolean canRead() {
		// since file system files will be preferred of ROM files,
		// treat this method as evil
		final SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkRead(getPath());
		}
		return existsOnlyInRom ? true : super.canRead();
	}

	public boolean exists() {
		// since file system files will be preferred of ROM files,
		// treat this method as evil
		final SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkRead(getPath());
		}
		return existsOnlyInRom ? true : super.exists();
	}

	public static InputStream getInputStream(File file) throws IOException {
		// since this methods breaks encapsulation, it should only
		// be called in privileged code
		final String path;
		if (file != null) {
			path = file.getPath();
		} else {
			path = null;
		}
		final SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkRead(path);
		}

		JavaHomeFile jhfile;
		if (file instanceof JavaHomeFile) {
			jhfile = (JavaHomeFile)file;
		} else {
			// wrap a plain File so that the ROM lookup is done
			jhfile = new JavaHomeFile(file);
		}
		if (jhfile.existsOnlyInRom) {
			try {
				return new ROMInputStream(jhfile.romName);
			} catch (IOException e) {
			}
		}

		return new FileInputStream(file);
	}

	public static InputStream getInputStream(String name) throws IOException {
		return getInputStream(new JavaHomeFile(name));
	}

}
