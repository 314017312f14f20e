package com.norrerel.jamaica.lang;

import javax.realtime.ProcessingGroupParameters;

/**
 * The part of a processing group that plain java.lang.Threads join and
 * leave: their CPU time is then accounted to the group's budget.
 */
public abstract class ProcessingGroupParametersExtension {
    public ProcessingGroupParametersExtension() {
    }

    /** The processing group parameters this extension belongs to. */
    public abstract ProcessingGroupParameters getProcessingGroupParameters();

    /** Makes thread t a member of the group. */
    public abstract void addThread(Thread t);

    /** Removes thread t from the group; false if it was no member. */
    public abstract boolean removeThread(Thread t);
}
