/*
 * Part of the Jamaica VM stand-in: gives 001_javax's native methods Java
 * bodies as their classes load. For a native m of class p.C (nested p.C$D:
 * C_D) with a public static method m in com.norrerel.jamaica.vm.natives.CNatives
 * whose descriptor is the native's with the receiver (instance natives)
 * prepended and every non-java.* reference type (or array of one) erased to
 * Object, the native becomes a call to that method (the result cast back to
 * the declared type). Natives without such a method stay native.
 */
package com.norrerel.jamaica.vm;

import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class NativesTransformer implements ClassFileTransformer {

    static final String NATIVES = "com/norrerel/jamaica/vm/natives/";

    /** Per natives class simple name: its public static methods as name+descriptor (empty if none). */
    private final Map<String, Set<String>> known = new HashMap<>();

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                            ProtectionDomain pd, byte[] bytes) {
        if (name == null || name.startsWith("java/") || name.startsWith("jdk/")
            || name.startsWith("sun/") || name.startsWith("com/sun/")
            || name.startsWith("com/norrerel/jamaica/vm/") || name.startsWith("org/objectweb/asm/")) {
            return null;
        }
        try {
            ClassReader reader = new ClassReader(bytes);
            boolean[] hasNative = {false};
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                    hasNative[0] |= (access & Opcodes.ACC_NATIVE) != 0;
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (!hasNative[0]) {
                return null;
            }
            String natives = NATIVES + name.substring(name.lastIndexOf('/') + 1).replace('$', '_') + "Natives";
            Set<String> methods = methods(natives);
            if (methods.isEmpty()) {
                return null;
            }
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            boolean[] changed = {false};
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                    if ((access & Opcodes.ACC_NATIVE) == 0) {
                        return super.visitMethod(access, n, d, s, e);
                    }
                    boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
                    String erased = erase(isStatic ? d : "(L" + name + ";" + d.substring(1));
                    if (!methods.contains(n + erased)) {
                        return super.visitMethod(access, n, d, s, e);
                    }
                    changed[0] = true;
                    MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, n, d, s, e);
                    body(mv, isStatic, d, natives, n, erased);
                    return null;
                }
            }, 0);
            return changed[0] ? writer.toByteArray() : null;
        } catch (Throwable t) {
            System.err.println("jamaica-vm stand-in: cannot give natives to " + name + ": " + t);
            return null;
        }
    }

    private synchronized Set<String> methods(String natives) {
        Set<String> m = known.get(natives);
        if (m == null) {
            m = new HashSet<>();
            try {
                Class<?> c = Class.forName(natives.replace('/', '.'), false, NativesTransformer.class.getClassLoader());
                for (Method x : c.getMethods()) {
                    if (Modifier.isStatic(x.getModifiers()) && x.getDeclaringClass() == c) {
                        m.add(x.getName() + Type.getMethodDescriptor(x));
                    }
                }
            } catch (ClassNotFoundException e) {
                // no stand-in for this class's natives
            }
            known.put(natives, m);
        }
        return m;
    }

    /** The descriptor with every non-java.* reference type (and arrays of them) erased to Object. */
    static String erase(String descriptor) {
        Type[] args = Type.getArgumentTypes(descriptor);
        for (int i = 0; i < args.length; i++) {
            args[i] = erase(args[i]);
        }
        return Type.getMethodDescriptor(erase(Type.getReturnType(descriptor)), args);
    }

    private static Type erase(Type t) {
        Type e = t.getSort() == Type.ARRAY ? t.getElementType() : t;
        return e.getSort() == Type.OBJECT && !e.getInternalName().startsWith("java/")
            ? Type.getType(Object.class) : t;
    }

    /** Body: load receiver and arguments, call the stand-in, cast and return its result. */
    private static void body(MethodVisitor mv, boolean isStatic, String d, String owner,
                             String n, String erased) {
        mv.visitCode();
        int slot = 0;
        if (!isStatic) {
            mv.visitVarInsn(Opcodes.ALOAD, slot++);
        }
        for (Type a : Type.getArgumentTypes(d)) {
            mv.visitVarInsn(a.getOpcode(Opcodes.ILOAD), slot);
            slot += a.getSize();
        }
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner, n, erased, false);
        Type ret = Type.getReturnType(d);
        if (!ret.equals(Type.getReturnType(erased))) {
            mv.visitTypeInsn(Opcodes.CHECKCAST, ret.getInternalName());
        }
        mv.visitInsn(ret.getOpcode(Opcodes.IRETURN));
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}
