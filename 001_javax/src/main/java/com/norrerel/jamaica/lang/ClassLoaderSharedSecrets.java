package com.norrerel.jamaica.lang;

import java.util.Stack;
import java.util.Vector;

import sun.reflect.Reflection;

/**
 * Helper class to share features between {@link ClassLoader}
 * implementations. Implementations needing a hook to the class
 * definition process register a {@link ClassDefinitionHook} using
 * {@link #register(ClassDefinitionHook)}.
 */
public class ClassLoaderSharedSecrets {
    private static final boolean DEBUG = false;
    
    public interface ClassDefinitionHook {
        /**
         * @see ClassLoader#defineClass(java.lang.String, byte[], int, int)
         */
        void process(Class<?> cl);
    }
    
    /**
     * Per-thread queue of classes awaiting hooks. A non-empty stack means this thread is already
     * running hooks.
     */
    private static ThreadLocal<Stack<Class<?>>> _thread_data_
        = new ThreadLocal<Stack<Class<?>>>();

    public static ClassLoaderSharedSecrets getSharedSecrets() {
        return singleton_;
    }

    /**
     * Provides interception of a class load operation originating from
     * the virtual machine rather than a user-loaded class, for example
     * eagerly preloaded classes.
     */
    public static void processVMLoadedClass(Class<?> cl) {
        // VM-loaded classes pass through the same hooks and queue as other classes.
        getSharedSecrets().process(cl);
    }

    private static final ClassLoaderSharedSecrets singleton_ = new ClassLoaderSharedSecrets();

    private final Vector<ClassDefinitionHook> classDefinitionHook_;
    
    private ClassLoaderSharedSecrets() {
        classDefinitionHook_ = new Vector<ClassLoaderSharedSecrets.ClassDefinitionHook>();
    }

    /**
     * Registers a hook. Only callers from the bootstrap class loader or
     * from this package may register.
     * 
     * @param hook a new hook to intercept class loading
     */
    public void register(ClassDefinitionHook hook) {
        // Depth 2 is the class that called register.
        Class<?> caller = Reflection.getCallerClass(2);
        if ( caller.getClassLoader() != null 
             && caller.getPackage() != getClass().getPackage() ) {
            throw new SecurityException("JamaicaSharedSecrets");
        }
        synchronized (classDefinitionHook_) {
            classDefinitionHook_.add(hook);
        }
    }
    
    public void process(Class<?> cl) {
        // Classes seen while no hook is registered are not kept, so later hooks never see them.
        if ( classDefinitionHook_.isEmpty() ) {
            return;
        }
        // classes defined while hooks run are queued and handled by the outer call
        Stack<Class<?>> classBuffer = getClassBuffer();
        if ( classBuffer.empty() ) {
            classBuffer.push(cl);
            runClassDefinitionHooks(classBuffer);
        } else {
            classBuffer.push(cl);
        }
    }

    private void runClassDefinitionHooks(Stack<Class<?>> classBuffer) {
        while ( !classBuffer.empty() ) {
            // The item stays on the stack while hooks run. A class defined by a hook is pushed
            // above it, and removing by index leaves that newer entry for the next pass instead of
            // starting a nested run.
            int top = classBuffer.size() - 1;
            Class<?> item = classBuffer.get(top);
            // Hooks registered during this loop apply from the next class on.
            int len = classDefinitionHook_.size();
            for ( int i = 0; i < len; i++ ) {
                ClassDefinitionHook hook = classDefinitionHook_.get(i);
                hook.process(item);
            }
            classBuffer.remove(top);
        }
    }

    private Stack<Class<?>> getClassBuffer() {
        Stack<Class<?>> buffer = _thread_data_.get();
        if ( buffer == null ) {
            buffer = new Stack<Class<?>>();
            _thread_data_.set(buffer);
        }
        return buffer;
    }
}
