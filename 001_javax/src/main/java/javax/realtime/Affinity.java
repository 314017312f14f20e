/*
 * Describes sets of processors a thread or bound handler may run on. A static initializer reads
 * the CPU count, asks native code for each CPU's system id and for each predefined CPU set, and
 * builds one Affinity per set, registered under its set of system ids. generate looks up such a
 * set, and the get methods return an assigned or default affinity. set gives an affinity to a
 * thread through useFor, which records it and calls native code, or to a bound handler; both paths
 * hold LOCK. Default affinities come from system properties, falling back to the last predefined
 * set. Most public methods first call Version.V1_1.check().
 */
package javax.realtime;

import com.norrerel.jamaica.lang.AffinityAccessors;
import com.norrerel.jamaica.lang.AffinityParser;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;

public class Affinity {

	static
	{	
		// Lets code outside this package read the private id through the accessor.
		AffinityAccessors.setAffinityIdAccessor(new AffinityAccessors.AffinityIdAccessor() {
			@Override
			protected int id(Affinity a) {
				return a.id_;
			}
		});
	}
	
	/**
	 * _available_ holds system CPU ids. _systemCpuIds_ maps an internal index to its system id,
	 * and _jamaicaCpuIds_ maps a system id back to the index.
	 */
	final static BitSet _available_;
	final static int[] _systemCpuIds_;
	final static int[] _jamaicaCpuIds_;	
	/**
	 * Keyed by the set of system ids, so generate must be given system ids, not internal indices.
	 */
	final static HashMap<BitSet, Affinity> _predefinedAffinities_ = new HashMap<BitSet, Affinity>();
	
	final static Affinity _heapSODefaultAffinity_;
	final static Affinity _noHeapSODefaultAffinity_;
	final static Affinity _javaThreadDefaultAffinity_;
	final static Affinity _processingGroupDefaultAffinity_;

	static {
		_available_ = new BitSet();
		// Defaults to one CPU when the property is absent.
		int numCpus  = Integer.getInteger("jamaica.num_cpus", 1);
		_systemCpuIds_ = new int[numCpus];
		int max = Integer.MIN_VALUE;
		for(int i = 0; i < numCpus; i++) {
			int id = getSystemCpuId(i);
			_systemCpuIds_[i] = id;
			_available_.set(id);
			max = Math.max(max, id);
		}
		// Sized by the largest system id, with unused ids left at -1: system ids 0 and 4 give
		// length 5, with entries 1 to 3 at -1.
		_jamaicaCpuIds_ = new int[max + 1];
		Arrays.fill(_jamaicaCpuIds_, -1);
		for(int i = 0; i < numCpus; i++) {
			_jamaicaCpuIds_[_systemCpuIds_[i]] = i;				
		}
		boolean[] buffer = new boolean[numCpus];
		Affinity lastAf = null;
		// The native call fills buffer with one flag per internal index for set number pre and
		// returns false when there are no more sets. The loop counter becomes the affinity id, and
		// each constructor call registers itself.
		for(int pre = 0; getPredefinedCpuSet(pre, buffer); pre++)
		{
			BitSet bs = new BitSet();
			for(int i = 0; i < numCpus; i++) {
				if(buffer[i])
					bs.set(i);
			}
			lastAf = new Affinity(pre, bs);
		}
		// Each default is parsed from its property, with the last predefined set passed as the
		// fallback.
		_heapSODefaultAffinity_ = fromProp("jamaica.heap_so_default_affinity", lastAf);
		_noHeapSODefaultAffinity_ = fromProp("jamaica.noheap_so_default_affinity", lastAf);
		_javaThreadDefaultAffinity_ = fromProp("jamaica.java_thread_default_affinity", lastAf);
		_processingGroupDefaultAffinity_ = fromProp("jamaica.processing_group_default_affinity", lastAf);
	}	
	
	private static Affinity fromProp(String s, Affinity lastAf) {
		String p = System.getProperty(s, null);
		return AffinityParser.asAffinity(p, lastAf);
	}

	private static native int getSystemCpuId(int id);
	private static native boolean getPredefinedCpuSet(int i, boolean[] buffer);

	final BitSet systemSet_;
	final BitSet jamaicaSet_;
	final int id_;
	
	private Affinity(int id, BitSet jamaicaSet)
	{
		BitSet systemSet = new BitSet();
		// The given set holds internal indices; each one is turned into its system id.
		for(int jc = jamaicaSet.nextSetBit(0); jc >= 0;jc = jamaicaSet.nextSetBit(jc+1))	{
		
			// map Jamaica CPU IDs to system CPU IDs
			systemSet.set(_systemCpuIds_[jc]);
		}
		id_ = id;
		jamaicaSet_ = jamaicaSet;
		systemSet_ = systemSet;
		// Registration happens in the constructor, so every predefined Affinity is findable by
		// generate.
		_predefinedAffinities_.put(systemSet, this);
	}
	
	static final Object LOCK = new Object();
	
	public static Affinity generate(BitSet cpuSet) {
		Version.V1_1.check();
		if (cpuSet == null) {
			throw new NullPointerException("bitset is null");
		}
		// Lookup uses BitSet equality, so only a set exactly equal to a predefined one matches;
		// otherwise the message lists every valid set.
		Affinity af = _predefinedAffinities_.get(cpuSet);
		if (af == null) {
			StringBuffer sb = new StringBuffer();
			for(BitSet bs : _predefinedAffinities_.keySet()) {
				if(sb.length() != 0) {
					sb.append(", ");				
				}
				sb.append(bs);
			}
			throw new IllegalArgumentException("Invalid CPU set '" +cpuSet+ "'. Valid sets are '" + sb +"'.");
		}
		return af;
	}

	public static Affinity get(BoundAsyncEventHandler bah)
	{
		Version.V1_1.check();

		Affinity result = bah.affinity_;
		// A handler with no assigned affinity gets the no-heap or heap default, depending on its
		// noheap flag.
		return result == null ?
				(bah.noheap ?
						getNoHeapSoDefaultAffinity() :
						getHeapSoDefaultAffinity())
				:
			result;
	}

	public static Affinity get(Thread thread) {
		Version.V1_1.check();
		return AffinityAccessors.getAffinity(thread);
	}
	
	public static Affinity get(ProcessingGroupParameters pgp) {
		Version.V1_1.check();
		throw new UnsupportedOperationException("javax.realtime.Affinity.get(ProcessingGroupParameters)");
	}

	public static BitSet getAvailableProcessors() 
	{
		Version.V1_1.check();
		return getAvailableProcessors(null);
	}

	public static BitSet getAvailableProcessors(BitSet dest) {
		Version.V1_1.check();
		if (dest == null) {
			dest = new BitSet();
		}
		// Cleared first so the result equals the available set, not a union with old bits.
		dest.clear();
		dest.or(_available_);
		return dest;
	}
	
	private static native int getCurrentProcessorNative();

	public static int getCurrentProcessor() {		
		int r = getCurrentProcessorNative();
		// A negative native result means the platform cannot report the current processor.
		if(r < 0) {
			throw new UnsupportedOperationException("getCurrentProcessor() not supported");
		} else {
			return r;
		}		
	}

	public static Affinity getHeapSoDefaultAffinity() {
		return _heapSODefaultAffinity_;
	}
	
	public static Affinity getJavaThreadDefaultAffinity() {
		return _javaThreadDefaultAffinity_;				
	}

	public static Affinity getNoHeapSoDefaultAffinity() {
		return _noHeapSODefaultAffinity_; 		
	}

	public static Affinity getPGroupDefaultAffinity() {
		Version.V1_1.check();
		return _processingGroupDefaultAffinity_;
	}

	public static int getPredefinedAffinityCount()
	{
		Version.V1_1.check();
		return _predefinedAffinities_.size();
	}

	public static Affinity[] getPredefinedAffinities()
	{ 
		Version.V1_1.check();
		return getPredefinedAffinities(null);
	}

	public static Affinity[] getPredefinedAffinities(Affinity[] dest) 
	{
		Version.V1_1.check();
		int size = _predefinedAffinities_.size();
		Affinity[] arr;
		if(dest == null) {
			arr = new Affinity[size];
		} else {
			// dest must hold every predefined affinity; slots past that count are set to null.
			if(dest.length < size) {
				throw new IllegalArgumentException("dest is too small (length is " + dest.length + ", must be " + size + ")");
			}
			Arrays.fill(dest, size,	dest.length, null);
			arr = dest;
		}
		return	_predefinedAffinities_.values().toArray(arr);
	}

	public static boolean isSetAffinitySupported() {
		Version.V1_1.check();
		return true;
	}

	public static void set(Affinity affinity, BoundAsyncEventHandler bah) throws ProcessorAffinityException 
	{
		Version.V1_1.check();
		if (affinity == null || bah == null) {
			throw new NullPointerException("set or thread is null");
		}
		if (!isSetAffinitySupported()) {
			throw new ProcessorAffinityException("affinity setting not supported on this platform");
		}
		// Shares LOCK with useFor, so handler and thread assignments do not interleave.
		synchronized(LOCK) {
			bah.set(affinity);
		}
	}

	void useFor(Thread t)
	{
		synchronized(LOCK)
		{
			// Records the affinity for get(Thread) before native code applies it to the thread.
			AffinityAccessors.setAffinity(t, this);
			setAffinityNative(id_, t);	
		}
	}

	private static native void setAffinityNative(int affinityId, Thread t) ;

	public static void set(Affinity affinity, Thread thread) throws ProcessorAffinityException 
	{		
		Version.V1_1.check();
		if (affinity == null || thread == null) {
			throw new NullPointerException("set or thread is null");
		}
		if (!isSetAffinitySupported()) {
			throw new ProcessorAffinityException("affinity setting not supported on this platform");
		}
		affinity.useFor(thread);
	}

	public static void set(Affinity affinity, ProcessingGroupParameters pgp) throws ProcessorAffinityException 
	{
		Version.V1_1.check();		
		throw new UnsupportedOperationException("javax.realtime.Affinity.set(ProcessingGroupParameters)");
	}

	public BitSet getProcessors() {
		Version.V1_1.check();
		return getProcessors(null);
	}

	public final BitSet getProcessors(BitSet dest) 
	{
		Version.V1_1.check();
		if (dest == null) {
			dest = new BitSet();
		} else {
			dest.clear();
		}
		// Reports system CPU ids, not internal indices.
		dest.or(systemSet_);
		return dest;
	}

	public final boolean isProcessorInSet(int processor) {
		Version.V1_1.check();
		return systemSet_.get(processor);
	}

}
