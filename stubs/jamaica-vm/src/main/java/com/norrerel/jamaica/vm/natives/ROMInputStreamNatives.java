/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.java.net.protocol.rom.ROMInputStream:
 * the resources the VM's builder put into the executable's ROM image. The stand-in's
 * ROM image is the host's: a folder or a jar/zip file named by the system property
 * jamaica.rom; resource "a/b" is the file a/b in the folder, or the entry a/b in the file.
 */
package com.norrerel.jamaica.vm.natives;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ROMInputStreamNatives {

    /** The property naming the ROM folder or file. */
    public static final String ROM_PROPERTY = "jamaica.rom";

    /** Contents of the resources opened so far, by index; a ROM does not change. */
    private static final List<byte[]> RESOURCES = new ArrayList<>();
    private static final Map<String, Integer> INDEX = new HashMap<>();

    private ROMInputStreamNatives() {
    }

    /** The index of the named resource, -1 if the ROM holds no such resource. */
    public static int nativeInit(String name) {
        String rom = System.getProperty(ROM_PROPERTY);
        if (rom == null) {
            return -1;
        }
        String key = rom + File.pathSeparator + name;
        synchronized (RESOURCES) {
            Integer i = INDEX.get(key);
            if (i == null) {
                byte[] b = load(new File(rom), name);
                if (b == null) {
                    return -1;
                }
                i = RESOURCES.size();
                RESOURCES.add(b);
                INDEX.put(key, i);
            }
            return i;
        }
    }

    private static byte[] load(File rom, String name) {
        try {
            if (rom.isDirectory()) {
                File f = new File(rom, name).getCanonicalFile();
                // nothing outside the ROM folder is part of the ROM
                if (!f.toPath().startsWith(rom.getCanonicalFile().toPath()) || !f.isFile()) {
                    return null;
                }
                return Files.readAllBytes(f.toPath());
            }
            try (ZipFile zip = new ZipFile(rom)) {
                ZipEntry e = zip.getEntry(name);
                if (e == null || e.isDirectory()) {
                    return null;
                }
                try (InputStream in = zip.getInputStream(e)) {
                    return in.readAllBytes();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] resource(int resourceIndex) {
        synchronized (RESOURCES) {
            return RESOURCES.get(resourceIndex);
        }
    }

    /** The byte at offset index, -1 at the end of the resource. */
    public static int nativeReadOneByte(int resourceIndex, int index) {
        byte[] r = resource(resourceIndex);
        return index < 0 || index >= r.length ? -1 : r[index] & 0xff;
    }

    /** Copies up to length bytes from offset index into buffer[offset..]; their count, -1 at the end. */
    public static int nativeRead(int resourceIndex, byte[] buffer, int index, int offset, int length) {
        byte[] r = resource(resourceIndex);
        if (length == 0) {
            return 0;
        }
        if (index < 0 || index >= r.length) {
            return -1;
        }
        int n = Math.min(length, r.length - index);
        System.arraycopy(r, index, buffer, offset, n);
        return n;
    }

    /** The bytes left from offset index. */
    public static int nativeAvailable(int resourceIndex, int index) {
        byte[] r = resource(resourceIndex);
        return index < 0 || index >= r.length ? 0 : r.length - index;
    }
}
