/*
 * Stand-in for LWUIT's com.sun.lwuit.events.ActionEvent: what fired (a component or a Command).
 */
package com.sun.lwuit.events;

import com.sun.lwuit.Command;

public class ActionEvent {
    private final Object source;

    /** The source is the component that fired, or the Command that was pressed. */
    public ActionEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /** The pressed command, or null when a component (not a command) fired. */
    public Command getCommand() {
        return source instanceof Command ? (Command) source : null;
    }
}
