/*
 * Stand-in for LWUIT's com.sun.lwuit.TextField: a one-line TextArea (enter fires the action
 * listeners instead of starting a new line).
 */
package com.sun.lwuit;

public class TextField extends TextArea {
    public TextField(String text) {
        super("TextField", text);
    }

    void keyTyped(char c) {
        if (c == '\n') {
            fireActionEvent();
        } else {
            super.keyTyped(c);
        }
    }
}
