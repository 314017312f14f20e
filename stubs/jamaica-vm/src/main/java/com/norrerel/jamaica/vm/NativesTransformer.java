/*
 * Part of the Jamaica VM stand-in: gives 001_javax's native methods Java
 * bodies as their classes load. For a native m of class p.C (nested p.C$D:
 * C_D) with a public static method m in com.norrerel.jamaica.vm.natives.CNatives
 * whose descriptor is the native's with the receiver (instance natives)
 * prepended and every non-java.* reference type (or array of one) erased to
 * Object, the native becomes a call to that method (the result cast back to
 * the declared type). Natives without such a method stay native.
 * It also makes the thread entry of a javax.realtime.RealtimeThread its
 * target (RealtimeThread.Logic), as the Jamaica VM does: each run() declared
 * by RealtimeThread or a subclass first calls ThreadStart.enter(this).
 * And it gives classes outside the JDK the VM's allocation path: after each
 * NEW with its constructor call, NEWARRAY, ANEWARRAY, MULTIANEWARRAY and
 * reflective creation (Array.newInstance, Constructor/Class.newInstance) the
 * new object goes to MemoryAreaNatives.allocated (allocatedArrays for the
 * multi-dimensional arrays).
 */
package com.norrerel.jamaica.vm;

import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.ProtectionDomain;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class NativesTransformer implements ClassFileTransformer {

    static final String NATIVES = "com/norrerel/jamaica/vm/natives/";

    /** Per natives class simple name: its public static methods as name+descriptor (empty if none). */
    private final Map<String, Set<String>> known = new HashMap<>();

    @Override
    public byte[] transform(Module module, ClassLoader loader, String name, Class<?> redefined,
                            ProtectionDomain pd, byte[] bytes) {
        if (name == null || name.startsWith("java/") || name.startsWith("jdk/")
            || name.startsWith("sun/") || name.startsWith("com/sun/")
            || name.startsWith("com/norrerel/jamaica/vm/") || name.startsWith("org/objectweb/asm/")
            || module.isNamed()) { // the JDK's modules (named ones cannot reach the stand-in)
            return null;
        }
        try {
            ClassReader reader = new ClassReader(bytes);
            boolean[] has = {false, false}; // a native method, a run()V with code
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                    has[0] |= (access & Opcodes.ACC_NATIVE) != 0;
                    has[1] |= n.equals("run") && d.equals("()V")
                        && (access & (Opcodes.ACC_STATIC | Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0;
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            boolean entry = has[1] && isRealtimeThread(name, reader.getSuperName(), loader);
            String natives = NATIVES + name.substring(name.lastIndexOf('/') + 1).replace('$', '_') + "Natives";
            Set<String> methods = has[0] ? methods(natives) : Set.of();
            boolean frames = (reader.readUnsignedShort(6) & 0xFFFF) >= Opcodes.V1_6;
            ClassWriter writer = new ClassWriter(reader, methods.isEmpty() && !entry ? 0 : ClassWriter.COMPUTE_MAXS);
            boolean[] changed = {false};
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                    if (entry && n.equals("run") && d.equals("()V") && (access & Opcodes.ACC_STATIC) == 0) {
                        changed[0] = true;
                        return new EntryPrologue(new AllocationPath(super.visitMethod(access, n, d, s, e), changed), frames);
                    }
                    if ((access & Opcodes.ACC_NATIVE) == 0) {
                        return new AllocationPath(super.visitMethod(access, n, d, s, e), changed);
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

    /** Whether class name (with superclass sup) is javax.realtime.RealtimeThread or extends it. */
    private static boolean isRealtimeThread(String name, String sup, ClassLoader loader) {
        if (name.equals(REALTIME_THREAD)) {
            return true;
        }
        if (sup == null || sup.startsWith("java/")) {
            return false;
        }
        try {
            for (Class<?> c = Class.forName(sup.replace('/', '.'), false, loader); c != null; c = c.getSuperclass()) {
                if (c.getName().equals("javax.realtime.RealtimeThread")) {
                    return true;
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // not loadable now: the JVM reports it when it links this class
        }
        return false;
    }

    private static final String REALTIME_THREAD = "javax/realtime/RealtimeThread";

    /** Prepends: if (ThreadStart.enter(this)) return; */
    private static final class EntryPrologue extends MethodVisitor {
        private final boolean frames;

        EntryPrologue(MethodVisitor mv, boolean frames) {
            super(Opcodes.ASM9, mv);
            this.frames = frames;
        }

        @Override
        public void visitCode() {
            super.visitCode();
            Label go = new Label();
            super.visitVarInsn(Opcodes.ALOAD, 0);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, "com/norrerel/jamaica/vm/ThreadStart", "enter",
                                  "(Ljava/lang/Thread;)Z", false);
            super.visitJumpInsn(Opcodes.IFEQ, go);
            super.visitInsn(Opcodes.RETURN);
            super.visitLabel(go);
            if (frames) {
                super.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            }
            super.visitInsn(Opcodes.NOP); // the method's own first frame, if any, comes after this
        }
    }

    /**
     * Hands each new object to the allocation path: after NEW T, DUP (as
     * javac writes it), the arguments and T.<init>, the DUP's copy is still on
     * the stack; after an array creation, the array. One more stack slot.
     */
    private static final class AllocationPath extends MethodVisitor {
        private static final String PATH = NATIVES + "MemoryAreaNatives";

        /** Stands for a NEW that no DUP followed (not handed to the path). */
        private static final String NO_DUP = "";

        private final boolean[] changed;

        /** Per NEW whose constructor is still to be called: its type, or NO_DUP. */
        private final ArrayDeque<String> pending = new ArrayDeque<>();

        /** Whether the instruction just visited was a NEW. */
        private boolean afterNew;

        AllocationPath(MethodVisitor mv, boolean[] changed) {
            super(Opcodes.ASM9, mv);
            this.changed = changed;
        }

        private void path(String method) {
            super.visitInsn(Opcodes.DUP);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, PATH, method, "(Ljava/lang/Object;)V", false);
            changed[0] = true;
        }

        /* Before each instruction but a DUP: a NEW just visited has no DUP. */
        private void notDup() {
            if (afterNew) {
                pending.pop();
                pending.push(NO_DUP);
                afterNew = false;
            }
        }

        @Override
        public void visitTypeInsn(int opcode, String type) {
            notDup();
            super.visitTypeInsn(opcode, type);
            if (opcode == Opcodes.NEW) {
                pending.push(type);
                afterNew = true;
            } else if (opcode == Opcodes.ANEWARRAY) {
                path("allocated");
            }
        }

        @Override
        public void visitInsn(int opcode) {
            if (opcode == Opcodes.DUP) {
                afterNew = false;
            }
            notDup();
            super.visitInsn(opcode);
        }

        @Override
        public void visitIntInsn(int opcode, int operand) {
            notDup();
            super.visitIntInsn(opcode, operand);
            if (opcode == Opcodes.NEWARRAY) {
                path("allocated");
            }
        }

        @Override
        public void visitMultiANewArrayInsn(String descriptor, int dims) {
            notDup();
            super.visitMultiANewArrayInsn(descriptor, dims);
            path("allocatedArrays");
        }

        @Override
        public void visitMethodInsn(int opcode, String owner, String n, String d, boolean itf) {
            notDup();
            super.visitMethodInsn(opcode, owner, n, d, itf);
            if (opcode == Opcodes.INVOKESPECIAL && n.equals("<init>")) {
                if (owner.equals(pending.peek())) {
                    pending.pop();
                    path("allocated");
                } else if (NO_DUP.equals(pending.peek())) {
                    pending.pop();
                } // else this(...) or super(...) in a constructor
            } else if (owner.equals("java/lang/reflect/Array") && n.equals("newInstance")) {
                path(d.contains("[I") ? "allocatedArrays" : "allocated");
            } else if ((owner.equals("java/lang/reflect/Constructor") || owner.equals("java/lang/Class"))
                       && n.equals("newInstance")) {
                path("allocated");
            }
        }

        @Override
        public void visitVarInsn(int opcode, int var) {
            notDup();
            super.visitVarInsn(opcode, var);
        }

        @Override
        public void visitFieldInsn(int opcode, String owner, String n, String d) {
            notDup();
            super.visitFieldInsn(opcode, owner, n, d);
        }

        @Override
        public void visitInvokeDynamicInsn(String n, String d, Handle bsm, Object... args) {
            notDup();
            super.visitInvokeDynamicInsn(n, d, bsm, args);
        }

        @Override
        public void visitJumpInsn(int opcode, Label label) {
            notDup();
            super.visitJumpInsn(opcode, label);
        }

        @Override
        public void visitLdcInsn(Object value) {
            notDup();
            super.visitLdcInsn(value);
        }

        @Override
        public void visitIincInsn(int var, int increment) {
            notDup();
            super.visitIincInsn(var, increment);
        }

        @Override
        public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
            notDup();
            super.visitTableSwitchInsn(min, max, dflt, labels);
        }

        @Override
        public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
            notDup();
            super.visitLookupSwitchInsn(dflt, keys, labels);
        }

        @Override
        public void visitMaxs(int maxStack, int maxLocals) {
            super.visitMaxs(maxStack + 1, maxLocals);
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
