package com.norrerel.jamaica.lang;

import sun.reflect.Reflection;

public class JamaicaSharedSecrets {

    /**
     * An interface for other JDK classes.
     */
    public interface JamaicaObject {

        void runFinalize(Object this_) throws Throwable;
    }
    
    public interface JamaicaRuntime {

        void exitIgnoreSecurityManager(int status);
    }
    
    /**
     * As many methods as needed for ClassLoader objects.
     */
    public interface ClassLoaderSecrets {

        long librarySymbolAddress(long lookupMethodPtr, String name);

        boolean isAncestorOf(ClassLoader cl1, ClassLoader cl2);

        boolean addModule(ClassLoader cl, String modName);
    }

    /**
     * The entry point to the shared secrets in this class
     * that can be called only from trusted JDK code.
     */
    private static JamaicaSharedSecrets theSecrets = new JamaicaSharedSecrets();
    
    private JamaicaObject jo;

    private JamaicaRuntime runtimeSecrets_;
    
    private ClassLoaderSecrets classLoaderSecrets_;

    /**
     * The constructor is private.
     */
    private JamaicaSharedSecrets() {

    }

    /**
     * For trusted Jamaica-only classes.
     */
    public static JamaicaSharedSecrets getSharedSecrets() {

        if (Reflection.getCallerClass( 2).getClassLoader() != null) {
            throw new SecurityException("JamaicaSharedSecrets");
        }
        return theSecrets;
    }

    /**
     * This method can only be called once.
     */
    public void setJamaicaObject(JamaicaObject jo) {
        
        if (this.jo != null) {
            throw new InternalError("o already set");
        }
        this.jo = jo;
    }

    public JamaicaObject getJamaicaObject() {
        
        if (jo == null) {
            throw new InternalError("o not set");
        }
        return jo;
    }

    /**
     * This method can only be called once.
     */
    public void setJamaicaRuntime(JamaicaRuntime sh) {

        if (runtimeSecrets_ != null) {
            throw new InternalError("runtime secrets already set");
        }
        runtimeSecrets_ = sh;
    }

    public JamaicaRuntime getJamaicaRuntime() {

        if (runtimeSecrets_ == null) {
            throw new InternalError("runtime secrets not set");
        }
        return runtimeSecrets_;
    }

    /**
     * This method can only be called once.
     */
    public void setClassLoaderSecrets(ClassLoaderSecrets cl) {

        if (classLoaderSecrets_ != null) {
            throw new InternalError("class loader secrets already set");
        }
        classLoaderSecrets_ = cl;
    }

    public ClassLoaderSecrets getClassLoaderSecrets() {

        if (classLoaderSecrets_ == null) {
            throw new InternalError("class loader secrets not set");
        }
        return classLoaderSecrets_;
    }

}
