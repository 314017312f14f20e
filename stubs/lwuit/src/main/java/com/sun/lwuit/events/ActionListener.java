/*
 * Stand-in for LWUIT's com.sun.lwuit.events.ActionListener: told when a button, text field,
 * command or list fires.
 */
package com.sun.lwuit.events;

public interface ActionListener {
    void actionPerformed(ActionEvent evt);
}
