/*
 * Points the system property jamaica.rom at a temporary folder used as a ROM image and writes
 * files into it. rom: URLs must read them back with working available, skip, mark and reset.
 * JavaHomeFile and JavaHomeJarFile must find files stored under a literal "${java.home}" folder in
 * the ROM when given paths under the real java.home.
 */
package com.norrerel.java.net.protocol.rom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norrerel.jamaica.util.JavaHomeFile;
import com.norrerel.jamaica.util.JavaHomeJarFile;

public class RomTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File rom;
    private final String home = System.getProperty("java.home");

    @Before
    public void romImage() throws IOException {
        // The TemporaryFolder rule gives each test a fresh folder and deletes it afterwards; the
        // property is set before any ROM lookup.
        rom = tmp.newFolder("rom");
        System.setProperty("jamaica.rom", rom.getPath());
    }

    /**
     * Creates the parent folders first, since names carry subpaths, and returns the data so the
     * caller can compare it later.
     */
    private byte[] put(String name, byte[] data) throws IOException {
        File f = new File(rom, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return data;
    }

    @Test
    public void romUrlReadsBackByteForByte() throws Exception {
        byte[] data = new byte[5000];
        // A fixed seed makes the 5000 bytes the same on every run.
        new Random(1).nextBytes(data);
        put("data/a b.bin", data);
        // %20 in the URL must be decoded to the space in the stored file name.
        try (InputStream in = new URL("rom:/data/a%20b.bin").openStream()) {
            assertEquals(5000, in.available());
            in.skip(10);
            // The mark is placed at offset 10, so after reading one byte, reset returns to offset
            // 10 and the remaining read yields bytes 10 to 4999, 4990 bytes.
            in.mark(0);
            assertEquals(data[10] & 0xff, in.read());
            in.reset();
            byte[] rest = in.readAllBytes();
            assertArrayEquals(java.util.Arrays.copyOfRange(data, 10, 5000), rest);
            assertEquals(-1, in.read());
            // After end of stream, reset still goes back to offset 10, and skip with
            // Long.MAX_VALUE must stop at the 4990 bytes left.
            in.reset();
            assertEquals(4990, in.skip(Long.MAX_VALUE));
        }
        try {
            new URL("rom:/data/missing.bin").openStream();
            fail();
        } catch (IOException e) {
            // The message names the resource without the leading slash of the URL path.
            assertEquals("No such resource: data/missing.bin", e.getMessage());
        }
    }

    @Test
    public void javaHomeFilesAreFoundInRom() throws Exception {
        // "${java.home}" is a literal folder name inside the ROM image, standing for whatever
        // java.home is at run time.
        byte[] props = put("${java.home}/lib/rom-test.properties", "a=1\n".getBytes(StandardCharsets.UTF_8));
        File jar = new File(rom, "${java.home}/lib/rom-test.jar");
        // try-with-resources closes the jar, writing its directory, before it is read below.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        JavaHomeFile f = new JavaHomeFile(home, "lib/rom-test.properties");
        assertTrue(f.exists());
        assertEquals(props.length, f.length());
        try (InputStream in = JavaHomeFile.getInputStream(f)) {
            assertArrayEquals(props, in.readAllBytes());
        }
        // The jar is named by its real java.home path; the test expects exactly one entry, a.txt,
        // containing "hello".
        JavaHomeJarFile j = new JavaHomeJarFile(new File(home + "/lib/rom-test.jar"));
        Enumeration<JarEntry> entries = j.entries();
        JarEntry e = entries.nextElement();
        assertEquals("a.txt", e.getName());
        assertEquals("hello", new String(j.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        assertFalse(entries.hasMoreElements());
        j.close();
        // A name present neither in the file system nor in the ROM must not exist, and opening it
        // must throw FileNotFoundException.
        assertFalse(new JavaHomeFile(home + "/lib/rom-missing").exists());
        try {
            JavaHomeFile.getInputStream(home + "/lib/rom-missing");
            fail();
        } catch (FileNotFoundException x) {
            // neither in the file system nor in the ROM
        }
    }
}
