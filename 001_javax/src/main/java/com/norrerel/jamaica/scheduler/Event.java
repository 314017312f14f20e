/*
 * Defines the numeric kinds of scheduler trace events, bit masks that group those kinds, the GC
 * phase numbers and the slot offsets within one trace entry. A kind k is selected by bit 1 << k of
 * a mask, so the kinds 0 to 24 all fit in one int. The eight group masks, REQUIRED_EVENTS_MASK
 * included, are disjoint and together cover every kind from 0 to 24.
 */
package com.norrerel.jamaica.scheduler;

public class Event {
    public static final int CONTINUED = 0;
    public static final int STATE_CHANGE = 1;
    public static final int RESCHEDULE_REQUEST = 2;
    public static final int RESCHEDULE = 3;
    public static final int READY_YIELD = 4;
    public static final int PRIORITY_CHANGE = 5;
    public static final int CPU_SPEED = 6;
    public static final int SET_NAME = 7;
    public static final int MONITOR_ENTER = 8;
    public static final int MONITOR_EXIT = 9;
    public static final int WAKEUP = 10;
    public static final int SET_TIME = 11;
    public static final int START = 12;

    public static final int START_GC = 13;
    public static final int STOP_GC = 14;
    
    public static final int START_EXECUTION = 15;

    public static final int OVERFLOW = 16;

    public static final int USER = 17;
    public static final int MONITOR_CONTENDED = 18;
    public static final int RUNNING_ON_CPU = 19;
    public static final int ALLOCATED_MEMORY = 20;
    public static final int GC_PHASE = 21;
    public static final int ATOMIC_START = 22;
    public static final int ATOMIC_END = 23;
    public static final int EXTENDED_STATE_CHANGE = 24;
    /**
     * Equals EXTENDED_STATE_CHANGE, the highest kind; ALL_EVENTS_MASK is built from it, so it has
     * to follow any kind added above 24.
     */
    public static final int MAX_EVENT_KIND = 24;

    /**
     * Has the same value as START, 12, so the two cannot be told apart where both could appear in
     * one field.
     */
    public static final int MONITOR_DETAILED = 12;

    /**
     * Phase numbers run from 1 to 11, so 0 is not a phase.
     */
    public static final int GC_PHASE_INIT = 1;
    public static final int GC_PHASE_STOPPED = 2;
    public static final int GC_PHASE_MARK = 3;
    public static final int GC_PHASE_SOFT = 4;
    public static final int GC_PHASE_WEAK = 5;
    public static final int GC_PHASE_FINALIZE = 6;
    public static final int GC_PHASE_PHANTOM = 7;
    public static final int GC_PHASE_FINALIZE_PHASE_CHANGE = 8;
    public static final int GC_PHASE_SWEEP = 9;
    public static final int GC_PHASE_FLIP = 10;
    public static final int GC_PHASE_FINALIZE_DONE = 11;

    /**
     * Bits 0, 6, 11, 12 and 16, giving 1 + 64 + 2048 + 4096 + 65536 = 71745.
     */
    public static final int REQUIRED_EVENTS_MASK = 
        1 << CONTINUED
      | 1 << CPU_SPEED
      | 1 << SET_TIME
      | 1 << START
      | 1 << OVERFLOW
      ;
    
    public static final int THREAD_EVENTS_MASK = 
         1 << STATE_CHANGE
       | 1 << RESCHEDULE_REQUEST
       | 1 << RESCHEDULE
       | 1 << READY_YIELD
       | 1 << PRIORITY_CHANGE
       | 1 << SET_NAME
       | 1 << WAKEUP
       | 1 << START_EXECUTION
       | 1 << RUNNING_ON_CPU
       ;   
    
    public static final int MONITOR_EVENTS_MASK = 
         1 << MONITOR_ENTER
       | 1 << MONITOR_EXIT
       | 1 << MONITOR_CONTENDED
       ;
    
    public static final int GC_EVENTS_MASK = 
         1 << START_GC
       | 1 << STOP_GC
       ;
    
    public static final int MEMORY_EVENTS_MASK = 
        1 << ALLOCATED_MEMORY
      ;
    
    public static final int ATOMIC_EVENTS_MASK =
        1 << ATOMIC_START
      | 1 << ATOMIC_END
      ;

    public static final int USER_EVENTS_MASK =
        1 << USER
      ;

    public static final int EXTENDED_EVENTS_MASK =
        1 << GC_PHASE
      | 1 << EXTENDED_STATE_CHANGE
      ;
    
    public static final int DEFAULT_MASK = 1023999;
    
    /**
     * (1 << 25) - 1 = 33554431, with bits 0 through 24 set, one per kind.
     */
    public static final int ALL_EVENTS_MASK = (1 << (MAX_EVENT_KIND + 1)) - 1;

    /**
     * Offsets into an entry of ENTRY_SIZE (8) slots; ENTRY_TIME at 1 and ENTRY_THREAD at 5 leave
     * slots 2 to 4 without a name here.
     */
    public static final int ENTRY_KIND = 0;
    public static final int ENTRY_TIME = 1;
    public static final int ENTRY_THREAD = 5;
    public static final int ENTRY_ARG1 = 6;
    public static final int ENTRY_ARG2 = 7;
    
    /**
     * Per-kind names alias the generic ARG1 and ARG2 slots, so a slot's meaning depends on the
     * entry's kind; ENTRY_MONITOR_ID reuses the time slot instead.
     */
    public static final int ENTRY_STATE_CHANGE_NEW_STATE = ENTRY_ARG1;
    public static final int ENTRY_STATE_CHANGE_CAUSING_THREAD = ENTRY_ARG2;
    
    public static final int ENTRY_RESREQ_RUNNING_THREAD = ENTRY_ARG1;
    public static final int ENTRY_PRICHG_DYN_PRI = ENTRY_ARG1;
    public static final int ENTRY_PRICHG_BASE_PRI = ENTRY_ARG2;
    public static final int ENTRY_MONITOR_OWNER = ENTRY_ARG1;
    public static final int ENTRY_MONITOR_ID = ENTRY_TIME;
    public static final int ENTRY_SLEEPING_THREAD = ENTRY_ARG1;
    public static final int ENTRY_USER_KIND0 = ENTRY_ARG1;
    public static final int ENTRY_USER_KIND1 = ENTRY_ARG2;
    public static final int ENTRY_RUNNING_ON_CPU_CPU = ENTRY_ARG1;
    /**
     * The allocated amount is split over two slots, with the high part in ARG1 and the low part in
     * ARG2.
     */
    public static final int ENTRY_ALLOCATED_MEMORY_HI = ENTRY_ARG1;
    public static final int ENTRY_ALLOCATED_MEMORY_LO = ENTRY_ARG2;
    public static final int ENTRY_GC_PHASE = ENTRY_ARG1;
    
    public static final int ENTRY_SIZE = 8;
}
