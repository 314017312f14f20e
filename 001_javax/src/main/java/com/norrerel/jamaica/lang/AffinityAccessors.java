/*
 * Lets platform code plug in how a thread's Affinity is read and written and how an Affinity maps
 * to an int id, using two accessor objects held in static fields. The three static access methods
 * call the stored accessor directly, so the matching setter must run first; otherwise the call
 * fails with a NullPointerException.
 */
package com.norrerel.jamaica.lang;

import javax.realtime.Affinity;

/**
 * Provides static accessors for Jamaica-specific implementation of 
 * RTSJ's Affinity class. Implementations of AffinityAccessor and 
 * AffinityIdAccessor are registered with 
 * <pre>AffinityAccessors.setAffinityAccessor(AffinityAccessor)</pre> 
 * and <pre>AffinityAccessors.setAffinityIdAccessor(AffinityIdAccessor)</pre>;
 * each may be set only once.
 * 
 * @see Affinity
 */
public class AffinityAccessors {
    /**
     * Subclasses supply the per-thread store behind setAffinity and getAffinity.
     */
    public static abstract class AffinityAccessor {
	protected abstract void set(Thread t, Affinity a);
	protected abstract Affinity get(Thread t);
    }
    
    public static abstract class AffinityIdAccessor {
	protected abstract int id(Affinity a);
    }
	
    private static AffinityAccessor _affinityAccessor_; 
    private static AffinityIdAccessor _affinityIdAccessor_; 
    
    public static void 
	setAffinityAccessor(AffinityAccessor affinityAccessor) {
	// Only a stored non-null accessor blocks registration, so passing null leaves the slot open
	// for a later call.
	if (_affinityAccessor_ != null) {
	    throw new InternalError("affinity accessor already set");
	}
	_affinityAccessor_ = affinityAccessor;
    }
    
    public static void 
	setAffinityIdAccessor(AffinityIdAccessor affinityIdAccessor) {
	if (_affinityIdAccessor_ != null) {
	    throw new InternalError("affinity id accessor already set");
	}
	_affinityIdAccessor_ = affinityIdAccessor;
    }
    
     public static void setAffinity(Thread t, Affinity a) {
	_affinityAccessor_.set(t, a);
     }
     
     public static Affinity getAffinity(Thread t) {
	return _affinityAccessor_.get(t);
     }
     
     public static int getAffinityId(Affinity a) {
	 return _affinityIdAccessor_.id(a);
     }
     
}
