package com.norrerel.jamaica.lang;

import java.util.function.Supplier;

import com.norrerel.jamaica.realtime.MemoryAreaSharedSecrets;
import com.norrerel.me.com.norrerel.jamaica.lang.ThreadSharedSecrets;

/** SharedSecretsTest defines this class in the boot class loader: a library caller. */
public class SecretsUser implements Supplier<Object[]> {

    /**
     * Each accessor and register must return normally here, where an application-loaded caller
     * gets SecurityException.
     */
    public Object[] get() {
        ClassLoaderSharedSecrets.getSharedSecrets().register(c -> { });
        return new Object[] {JamaicaSharedSecrets.getSharedSecrets(), MemoryAreaSharedSecrets.getSharedSecrets(),
                             ThreadSharedSecrets.getSharedSecrets()};
    }
}
