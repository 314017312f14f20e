package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.function.Supplier;

import org.junit.Test;

import com.norrerel.jamaica.realtime.MemoryAreaSharedSecrets;
import com.norrerel.me.com.norrerel.jamaica.lang.ThreadSharedSecrets;

public class SharedSecretsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void libraryCallerGetsTheSecrets() throws Exception {
        byte[] code;
        try (InputStream in = getClass().getResourceAsStream("SecretsUser.class")) {
            code = in.readAllBytes();
        }
        Class<?> c = MethodHandles.privateLookupIn(JamaicaSharedSecrets.class, MethodHandles.lookup()).defineClass(code);
        assertNull(c.getClassLoader());
        Object[] s = ((Supplier<Object[]>) c.getConstructor().newInstance()).get();
        assertSame(JamaicaSharedSecrets.class, s[0].getClass());
        assertSame(MemoryAreaSharedSecrets.class, s[1].getClass());
        assertSame(ThreadSharedSecrets.class, s[2].getClass());
    }

    @Test
    public void applicationClassIsRefused() {
        Runnable[] calls = {JamaicaSharedSecrets::getSharedSecrets, MemoryAreaSharedSecrets::getSharedSecrets,
                            ThreadSharedSecrets::getSharedSecrets,
                            () -> ClassLoaderSharedSecrets.getSharedSecrets().register(c -> { })};
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (SecurityException e) {
                // refused
            }
        }
    }
}
