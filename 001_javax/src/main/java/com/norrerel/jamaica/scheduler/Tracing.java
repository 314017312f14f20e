/*
 * Holds the property names for the scheduler events port and its blocking setting, an initial
 * event buffer size of 32768, and the tokens START, STOP and SET_PERIOD.
 */
package com.norrerel.jamaica.scheduler;

public class Tracing {

    public static final String ENABLE_PROPERTY =
        "jamaica.scheduler_events_port";

    public static final String ENABLE_BLOCKING_PROPERTY =
        "jamaica.scheduler_events_port_blocking";

    public static final int EVENT_BUFFER_INITIAL_SIZE = 32768;

    public static final String START_TOKEN = "START";
    public static final String STOP_TOKEN = "STOP";
    public static final String SET_PERIOD_TOKEN = "SET_PERIOD";

}
