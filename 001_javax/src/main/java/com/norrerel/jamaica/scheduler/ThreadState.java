/*
 * Defines integer thread state codes, single-bit reasons for a blocked thread, and a mapping from
 * a state code to a printable name.
 */
package com.norrerel.jamaica.scheduler;

public class ThreadState {
    /**
     * NORMAL_MASK = 7 covers the low three bits, and SYNC_BIT = 8 is 1 << UNNORMAL_SHIFT;
     * RESCHEDULING (8) and SYNC (24) both have that bit set.
     */
    public static final int UNNORMAL_SHIFT = 3;
    public static final int NORMAL_MASK = (1 << UNNORMAL_SHIFT) - 1;
    public static final int SYNC_BIT = 8;
    
    /**
     * No state uses code 1.
     */
    public static final int RUNNING = 0;
    public static final int DETACHABLE = 2;
    public static final int READY = 3;
    public static final int BLOCKED = 4;
    public static final int DETACHED = 5;
    public static final int TERMINATED = 6;
    public static final int SLEEPING = 7;
    public static final int RESCHEDULING = 8;

    public static final int SYNC = 24;

    public static final int MAX_THREAD_STATE = SYNC;

    /**
     * Reasons are separate bits, so several can be combined in one value; bit 7 is not used.
     */
    public static final int BLOCK_DUE_TO_UNUSED = 1 << 0;
    public static final int BLOCK_DUE_TO_SUSPEND = 1 << 1;
    public static final int BLOCK_DUE_TO_COST_OVERRUN = 1 << 2;
    public static final int BLOCK_DUE_TO_MONITOR_ENTER = 1 << 3;
    public static final int BLOCK_DUE_TO_MONITOR_WAIT = 1 << 4;
    public static final int BLOCK_DUE_TO_WAIT_FOR_FINALIZABLE = 1 << 5;
    public static final int BLOCK_DUE_TO_JVMTI_SUSPEND = 1 << 6;
    public static final int BLOCK_DUE_TO_WAIT_FOR_RESERVED_MEMORY = 1 << 8;
    public static final int BLOCK_DUE_TO_MONITOR_TIMED_WAIT = 1 << 9;
    public static final int BLOCK_DUE_TO_UNSAFE_PARK = 1 << 10;
    public static final int BLOCK_DUE_TO_STACK_INSPECTION = 1 << 11;
    public static final int BLOCK_DUE_TO_UNSAFE_TIMED_PARK = 1 << 12;

    /**
     * The defined reasons sum to 0x1F7F (8063), so this is ~0x1F7F = -8064; reason &
     * BLOCK_REASONS_UNDEFINED is nonzero only when an undefined bit is set.
     */
    public static final int BLOCK_REASONS_UNDEFINED = 
        ~(BLOCK_DUE_TO_UNUSED |
          BLOCK_DUE_TO_SUSPEND |
          BLOCK_DUE_TO_COST_OVERRUN |
          BLOCK_DUE_TO_MONITOR_ENTER |
          BLOCK_DUE_TO_MONITOR_WAIT |
          BLOCK_DUE_TO_WAIT_FOR_FINALIZABLE |
          BLOCK_DUE_TO_JVMTI_SUSPEND |
	  BLOCK_DUE_TO_WAIT_FOR_RESERVED_MEMORY |
	  BLOCK_DUE_TO_MONITOR_TIMED_WAIT |
	  BLOCK_DUE_TO_UNSAFE_PARK |
          BLOCK_DUE_TO_STACK_INSPECTION |
	  BLOCK_DUE_TO_UNSAFE_TIMED_PARK);

    /**
     * Named codes return their name; any other value, such as 1, returns its decimal text, here
     * "1".
     */
    public static final String threadStateToString(int s) {
        switch (s) {
        case RUNNING: return "RUNNING";
        case DETACHABLE: return "DETACHABLE";
        case READY: return "READY";
        case BLOCKED: return "BLOCKED";
        case DETACHED: return "DETACHED";
        case TERMINATED: return "TERMINATED";
        case SLEEPING: return "SLEEPING";
	case RESCHEDULING: return "RESCHEDULING";
        case SYNC: return "SYNC";
        default: return Integer.toString(s);
        }
    }
}
