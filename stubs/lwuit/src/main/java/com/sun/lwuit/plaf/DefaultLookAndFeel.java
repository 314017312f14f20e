/*
 * Stand-in for LWUIT's com.sun.lwuit.plaf.DefaultLookAndFeel: the look used when the application
 * sets none; applications subclass it to change single parts (e.g. the scroll bar).
 */
package com.sun.lwuit.plaf;

public class DefaultLookAndFeel extends LookAndFeel {
}
