package com.norrerel.jamaica.lang;

import com.norrerel.util.BitSetParser;

import java.util.BitSet;

import javax.realtime.Affinity;

/**
 * This class provides the means to parse ranges of processors into
 * affinities.
 *
 */
public class AffinityParser {
    
    private static void checkProcessorsAvailable(BitSet aff) {
	BitSet all = Affinity.getAvailableProcessors();

	for (int p = aff.nextSetBit(0);
	     p >= 0;
	     p = aff.nextSetBit(p + 1)){
	    if (!all.get(p)) {
		throw new IllegalArgumentException("Affinity set '" + aff + "' is invalid, must be subset of '" + all + "'");
	    }
	}
    }
    
    /**
     * Provides the corresponding Affinity object for the supplied
     * comma-separated sequence of positive integers and integer ranges.  <p>
     * 
     * <i>BEWARE:</i> Processor IDs are counted from zero.
     * 
     * @param affinityString String with comma-separated list of decimal 
     *        integers representing processor IDs; processor IDs are 
     *        counted from zero.
     * @return Affinity object for the specified sequence of processor 
     *         IDs, represented by the affinity string.
     * @see #asAffinities(String)
     */
    public static Affinity asAffinity(String affinityString) {
	BitSet data = BitSetParser.asBitSet(affinityString);
	checkProcessorsAvailable(data);
	return Affinity.generate(data);
    }
    
    /**
     * Provides the corresponding Affinity object for the supplied
     * comma-separated sequence of positive integers and integer ranges.  <p>
     * 
     * <i>BEWARE:</i> Processor IDs are counted from zero.
     * 
     * @param affinityString String with comma-separated list of decimal 
     *        integers representing processor IDs; processor IDs are 
     *        counted from zero.
     * @param dflt default affinity in case no argument is supplied
     * @return Affinity object for the specified sequence of processor 
     *         IDs, represented by the affinity string.
     * @see #asAffinities(String)
     */
    public static Affinity asAffinity(String affinityString,
				      Affinity dflt) {
	if (affinityString == null || "default".equals(affinityString))
	    return dflt;
	else
	    return asAffinity(affinityString);
    }
    
     /**
     * Provides the array of Affinity objects for the supplied
     * BitSet describing a set of processors. The returned array's length
     * will be equal to the number of processors in the supplied set, while
     * the i-th element in the array will be the Affinity of the i-th
     * processor in the supplied set. <p> <i>BEWARE:</i> Processor IDs are
     * counted from zero.
     * 
     * @param data BitSet with bits set for each processor included in the set.
     * @return Array of affinities for each processor in the set 
     * @see #asAffinity(String)
     */
    public static Affinity[] asAffinities(BitSet data) {
	checkProcessorsAvailable(data);
	Affinity[] result = new Affinity[data.cardinality()];
	int p = -1;
	int i = 0;
	while (i < result.length) {
	    p = data.nextSetBit(p + 1);
	    BitSet single = new BitSet();;
	    single.set(p);
	    result[i++] = Affinity.generate(single);
	}
	return result;
    }

    /**
     * Provides an array of Affinity objects for the supplied
     * comma-separated sequence of positive integers and integer ranges.
     * The returned array's length will be equal to the number of processors 
     * in the supplied set, while the i-th element in the array will be
     * the Affinity of the i-th processor in the supplied set.  <p>
     * 
     * <i>BEWARE:</i> Processor IDs are counted from zero.
     * 
     * @param affinityString String with comma-separated list of decimal 
     *        integers representing processor IDs; processor IDs are 
     *        counted from zero.
     * @return Array of affinities for each processor in the set of 
     *         processor IDs represented by the supplied string.
     * @see #asAffinity(String)
     */
    public static Affinity[] asAffinities(String affinityString) {
	if (affinityString == null || "default".equals(affinityString)) {
	    BitSet data = Affinity.getJavaThreadDefaultAffinity().getProcessors();
	    return asAffinities(data);
	} else {
	    return asAffinities(BitSetParser.asBitSet(affinityString));
	}
    }
}
