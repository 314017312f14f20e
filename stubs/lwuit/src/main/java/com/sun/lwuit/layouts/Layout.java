/*
 * Stand-in for LWUIT's com.sun.lwuit.layouts.Layout: places the children of a Container
 * (setX/setY/setSize on each, within the container's width and height) and tells the size the
 * container prefers. Subclasses: BorderLayout, BoxLayout.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public abstract class Layout {
    public abstract void layoutContainer(Container parent);

    public abstract Dimension getPreferredSize(Container parent);

    /** Told when a component is added with its constraint (null when none was given). */
    public void addLayoutComponent(Object constraint, Component comp, Container parent) {
    }

    public void removeLayoutComponent(Component comp) {
    }
}
