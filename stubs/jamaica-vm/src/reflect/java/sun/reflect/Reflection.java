/*
 * Stand-in for JDK 8's sun.reflect.Reflection (removed in JDK 9+), as far as
 * 001_javax uses it: getCallerClass(depth). It is compiled into module
 * jdk.unsupported with --patch-module (see the pom). The answer is truthful
 * (read from the real stack), so the shared-secret checks of 001_javax pass
 * only for classes on the boot class path.
 */
package sun.reflect;

public class Reflection {

    private static final StackWalker WALKER =
        StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Reflection() {
    }

    /**
     * The class of the method depth frames up the stack, reflection frames
     * skipped: 0 is Reflection, 1 the caller of getCallerClass, 2 its caller.
     * null if the stack is not that deep.
     */
    public static Class<?> getCallerClass(int depth) {
        return WALKER.walk(s -> s.skip(depth)
                                 .map(StackWalker.StackFrame::getDeclaringClass)
                                 .findFirst().orElse(null));
    }
}
