/*
 * Tests processor affinity: building Affinity objects from CPU bit sets, parsing them from set
 * literals, the predefined sets and defaults, and reading and setting the affinity of a plain
 * thread and a bound handler. An affinity that is generated and one that is parsed for the same
 * set must be the same instance, which every assertSame here relies on.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrerel.jamaica.lang.AffinityParser;
import java.util.BitSet;
import org.junit.Test;

/** Processor affinity on the VM stand-in (CPUs from -Djamaica.num_cpus, the host's by default). */
public class AffinityTest {

    @Test
    public void affinitiesAreGeneratedSetAndRead() throws Exception {
        // CPU 0 is assumed to be present on every host that runs this test.
        BitSet cpus = Affinity.getAvailableProcessors();
        assertTrue(cpus.get(0));
        Affinity all = Affinity.generate(cpus);
        assertEquals(cpus, all.getProcessors());
        // The parser takes the BitSet text only without spaces, hence the replace, and it must
        // return the very instance that generate made.
        assertSame(all, AffinityParser.asAffinity(cpus.toString().replace(" ", "")));
        BitSet zero = new BitSet();
        zero.set(0);
        Affinity first = AffinityParser.asAffinity("{0}");
        assertSame(Affinity.generate(zero), first);
        assertEquals(Affinity.getPredefinedAffinityCount(), Affinity.getPredefinedAffinities().length);
        assertSame(all, Affinity.getHeapSoDefaultAffinity()); // the last predefined set
        Thread t = new Thread(() -> { });
        // A new Java thread starts with the Java-thread default affinity until one is set.
        assertSame(Affinity.getJavaThreadDefaultAffinity(), Affinity.get(t));
        Affinity.set(first, t);
        assertSame(first, Affinity.get(t));
        BoundAsyncEventHandler h = new BoundAsyncEventHandler();
        // A bound handler starts with the heap default set rather than the Java-thread default.
        assertSame(Affinity.getHeapSoDefaultAffinity(), Affinity.get(h));
        Affinity.set(first, h);
        assertSame(first, Affinity.get(h));
    }

    @Test
    public void theCurrentProcessorIsAvailable() {
        assertTrue(Affinity.getAvailableProcessors().get(Affinity.getCurrentProcessor()));
    }

    @Test
    public void aSetTheSystemLacksIsRefused() {
        // BitSet.length() is the highest set index plus one, so adding 3 names a CPU beyond every
        // available one.
        int missing = Affinity.getAvailableProcessors().length() + 3;
        BitSet set = new BitSet();
        set.set(missing);
        try {
            Affinity.generate(set);
            fail("generated " + set);
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            // The parser must apply the same availability check as generate.
            AffinityParser.asAffinity("{" + missing + "}");
            fail("parsed " + missing);
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
