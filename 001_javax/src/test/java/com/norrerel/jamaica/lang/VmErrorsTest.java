/*
 * Checks that printStackTrace of a BlockingIoInterruptedError, called on the thread that created
 * the error, prints text containing "suppressed" and rethrows that same error, while called from
 * another thread it prints an ordinary trace starting with the class name and the message.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class VmErrorsTest {

    @Test
    public void blockingIoErrorTraceIsSuppressedOnlyOnItsOwnThread() throws Exception {
        BlockingIoInterruptedError io = new BlockingIoInterruptedError("io");
        // on its own thread the trace is suppressed and the error rethrown
        String out = DebugTest.console(() -> {
            try {
                io.printStackTrace();
                fail();
            } catch (BlockingIoInterruptedError e) {
                assertSame(io, e);
            }
        });
        assertTrue(out, out.contains("suppressed"));
        out = DebugTest.console(() -> {
            // A second thread makes the call; an InterruptedException from join is wrapped in
            // AssertionError because a Runnable cannot throw checked exceptions.
            Thread t = new Thread(io::printStackTrace);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(out, out.startsWith(BlockingIoInterruptedError.class.getName() + ": io"));
    }
}
