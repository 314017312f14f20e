package com.norrerel.jamaica.lang;

public class Environment {

    /**
     * Gets the value of the environment variable with the given name.
     */
    public static String getenv(String name) {
        name.getClass(); // throws NullPointerException for a null name
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(new RuntimePermission("getenv." + name));
        }
        return nativeGetEnv(name);
    }

    private static native String nativeGetEnv(String name);

}
