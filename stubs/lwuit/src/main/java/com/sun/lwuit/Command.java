/*
 * Stand-in for LWUIT's com.sun.lwuit.Command: a named action shown in a Form's command bar.
 * Pressing it calls the form's command listeners with an ActionEvent whose getCommand() is it.
 */
package com.sun.lwuit;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    /** The label shown in the command bar (used by the stand-in's painting and by tests). */
    public String getCommandName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
