/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.jamaica.lang.Environment:
 * the VM reads its process environment, the stand-in the host's.
 */
package com.norrerel.jamaica.vm.natives;

public final class EnvironmentNatives {

    private EnvironmentNatives() {
    }

    /** The value of environment variable name, null if it is not set. */
    public static String nativeGetEnv(String name) {
        return System.getenv(name);
    }
}
