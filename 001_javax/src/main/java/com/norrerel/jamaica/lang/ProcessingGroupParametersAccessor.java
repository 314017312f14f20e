package com.norrerel.jamaica.lang;

import javax.realtime.ProcessingGroupParameters;

/**
 * Lets VM-level code (java.lang.Thread) reach the extension of a
 * ProcessingGroupParameters, which javax.realtime does not make public.
 * ProcessingGroupParameters registers the one accessor when it is
 * initialised.
 */
public abstract class ProcessingGroupParametersAccessor {
    /** The registered accessor, null until ProcessingGroupParameters is initialised. */
    static ProcessingGroupParametersAccessor accessor;

    public ProcessingGroupParametersAccessor() {
    }

    /**
     * Registers the accessor; only the first registration counts.
     */
    public static void setPGPAccessor(ProcessingGroupParametersAccessor a) {
	synchronized (ProcessingGroupParametersAccessor.class) {
	    if (accessor == null) {
		accessor = a;
	    }
	}
    }

    /** The extension of the given processing group parameters. */
    public abstract ProcessingGroupParametersExtension getPGPExtension(
	ProcessingGroupParameters pgp);
}
