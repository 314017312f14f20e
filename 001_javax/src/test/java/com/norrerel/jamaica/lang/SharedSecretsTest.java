/*
 * Checks who may obtain the shared-secrets objects. A class defined in the boot class loader
 * receives all three, calls from this application test class throw SecurityException, and a class
 * passed to process while the definition hooks are running still reaches every hook once, after
 * the class being processed.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.Test;

import com.norrerel.jamaica.realtime.MemoryAreaSharedSecrets;
import com.norrerel.me.com.norrerel.jamaica.lang.ThreadSharedSecrets;

public class SharedSecretsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void libraryCallerGetsTheSecrets() throws Exception {
        byte[] code;
        // Reads the compiled SecretsUser class from the classpath so the same bytes can be defined
        // a second time in another loader.
        try (InputStream in = getClass().getResourceAsStream("SecretsUser.class")) {
            code = in.readAllBytes();
        }
        // defineClass on a lookup into JamaicaSharedSecrets defines the bytes in that class's
        // loader and package; SecretsUser is in the same package, and the next line expects that
        // loader to be the boot loader (null).
        Class<?> c = MethodHandles.privateLookupIn(JamaicaSharedSecrets.class, MethodHandles.lookup()).defineClass(code);
        assertNull(c.getClassLoader());
        // get registers an empty hook and returns the three secrets objects, whose exact classes
        // are then checked.
        Object[] s = ((Supplier<Object[]>) c.getConstructor().newInstance()).get();
        assertSame(JamaicaSharedSecrets.class, s[0].getClass());
        assertSame(MemoryAreaSharedSecrets.class, s[1].getClass());
        assertSame(ThreadSharedSecrets.class, s[2].getClass());
    }

    @Test
    public void applicationClassIsRefused() {
        // The last entry reaches the refusal through register, because getSharedSecrets of
        // ClassLoaderSharedSecrets is allowed here, as the third test shows.
        Runnable[] calls = {JamaicaSharedSecrets::getSharedSecrets, MemoryAreaSharedSecrets::getSharedSecrets,
                            ThreadSharedSecrets::getSharedSecrets,
                            () -> ClassLoaderSharedSecrets.getSharedSecrets().register(c -> { })};
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the SecurityException catch does not
                // intercept, so any call that is let through ends the test.
                fail();
            } catch (SecurityException e) {
                // refused
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void classDefinedWhileHooksRunIsProcessedOnce() throws Exception {
        ClassLoaderSharedSecrets secrets = ClassLoaderSharedSecrets.getSharedSecrets();
        // The hook list is private, so the test reaches it by reflection and adds its own hook to
        // it directly.
        Field f = ClassLoaderSharedSecrets.class.getDeclaredField("classDefinitionHook_");
        f.setAccessible(true);
        Vector<ClassLoaderSharedSecrets.ClassDefinitionHook> hooks =
            (Vector<ClassLoaderSharedSecrets.ClassDefinitionHook>) f.get(secrets);
        List<Class<?>> seen = new ArrayList<Class<?>>();
        ClassLoaderSharedSecrets.ClassDefinitionHook hook = c -> {
            seen.add(c);
            // Only the first call triggers a nested process, so the hook runs twice in all: for
            // String, which starts Integer, and then for Integer, giving the expected list.
            if (seen.size() == 1) {
                secrets.process(Integer.class); // defined while the hooks run
            }
        };
        hooks.add(hook);
        try {
            secrets.process(String.class);
        } finally {
            // Removed in finally so the test hook does not remain in the shared list for later
            // tests.
            hooks.remove(hook);
        }
        assertEquals(Arrays.asList(String.class, Integer.class), seen);
    }
}
