/*
 * Stand-in for LWUIT's com.sun.lwuit.util.Resources: reads a resource file holding named themes.
 * LWUIT's binary .res bundles are replaced by this plain text format (UTF-8):
 *
 *   # a comment
 *   [javaTheme]                 <- starts the theme named javaTheme
 *   bgColor=1d3c6e              <- theme entry: key=value (keys: see plaf.UIManager)
 *   Title.fgColor=ffffff
 *   [anotherTheme]
 *   ...
 *
 * Blank lines and lines starting with '#' are skipped. getTheme(name) gives the entries of one
 * theme as a Hashtable of String to String, for UIManager.setThemeProps.
 */
package com.sun.lwuit.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Resources {
    private final Map<String, Hashtable<String, String>> themes = new LinkedHashMap<>();

    private Resources() {
    }

    /** Reads a resource of the class path; a leading '/' is the class-path root. */
    public static Resources open(String resource) throws IOException {
        String name = resource.startsWith("/") ? resource.substring(1) : resource;
        InputStream in = null;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            in = context.getResourceAsStream(name);
        }
        if (in == null) {
            in = Resources.class.getResourceAsStream("/" + name);
        }
        if (in == null) {
            throw new IOException("resource not found: " + resource);
        }
        try {
            return open(in);
        } finally {
            in.close();
        }
    }

    /** Reads the themes from a stream (not closed here). */
    public static Resources open(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no resource stream");
        }
        Resources r = new Resources();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Hashtable<String, String> theme = null;
        int lineNo = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                theme = new Hashtable<>();
                r.themes.put(line.substring(1, line.length() - 1).trim(), theme);
            } else if (theme == null || eq <= 0) {
                throw new IOException("line " + lineNo + ": expected [theme] or key=value: " + line);
            } else {
                theme.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return r;
    }

    /** The theme's entries, or null when the file has no theme of that name. */
    public Hashtable getTheme(String name) {
        Hashtable<String, String> theme = themes.get(name);
        return theme == null ? null : new Hashtable<>(theme);
    }

    /** The names of the themes, in file order. */
    public String[] getThemeResourceNames() {
        return themes.keySet().toArray(new String[0]);
    }
}
