package com.norrerel.util;

/**
 * Utility timer accumulating elapsed wall-clock time in milliseconds.
 */
public class Timer {
    private long total_time_;
    private long last_start_;
    private long last_delta_;
    private Timer parent_;
    private String name_;
    private boolean running_;

    public Timer() {this("");}

    /**
     * Create a new Timer
     *
     * @param name the name of the timer
     */
    public Timer(String name) {
        total_time_=0;
        last_start_=-1;
        last_delta_=-1;
        running_=false;
        name_=name;
    }
    public Timer(String name,Timer parent) {
        this(name);
        parent_=parent;
    }

    /**
     * Create a new Timer
     *
     * @param name the name of the timer
     * @param parent the enclosing timer
     * @param total_time total time measured
     */
    public Timer(String name,Timer parent,long total_time) {
        this(name,parent);
        total_time_=total_time;
    }

    /**
     * Start the timer.
     */
    public synchronized void start() {
        if(!running_) {
            running_=true;
            last_start_=System.currentTimeMillis();
        } else System.err.println("Warning (start): Timer"+name_+" is running!");
    }

    /**
     * Stop the timer.
     */
    public synchronized void stop() {
        if(running_) {
            last_delta_=delta();
            total_time_+=last_delta_;
            running_=false;
        } else System.err.println("Warning (stop): Timer "+name_+"is not running!");
    }

    /**
     * Reset the timer.
     */
    public synchronized void reset() {
        if(running_) {System.err.println("Warning (reset): Timer "+name_+" is running!");}
        running_=false;
        total_time_=0;
    }

    /**
     * Reset the timer.
     */
    public synchronized void reset(String name) {
        name_=name;
        reset();
    }

    /**
     * Get the currently accumulated time the timer has run (i.e. the
     * total so far plus the current delta if running).
     *
     * @return the accumulated time the timer has run.
     */
    public synchronized long getTime() {
        if(running_) {
            System.err.println("Warning (getTime): Timer "+name_+" is running!");
            return (total_time_+delta());
        } else return total_time_;
    }

    /**
     * Get the duration of the last start/stop interval, or of the
     * current interval if the timer is running.
     *
     * @return the time of the last interval
     */
    public synchronized long getDelta() {
        if(running_) {
            System.err.println("Warning (getDelta): Timer "+name_+" is running!");
            return (delta());
        } else return last_delta_;
    }

    /**
     * Get the message for the timer
     *
     * @return the message
     */
    public synchronized String message()
    {
        String s="TIMER: "+getTime()+"ms for "+name_;
        if(parent_!=null)
            s+=" (in "+parent_.name_+")";
        return s;
    }

    /**
     * Calculate the delta
     */
    private long delta() {return (System.currentTimeMillis()-last_start_);}
}
