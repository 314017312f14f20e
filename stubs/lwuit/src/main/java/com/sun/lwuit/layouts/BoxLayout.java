/*
 * Stand-in for LWUIT's com.sun.lwuit.layouts.BoxLayout: stacks the children in a row (X_AXIS:
 * each at its preferred width and the full height) or a column (Y_AXIS: each at its preferred
 * height and the full width).
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

public class BoxLayout extends Layout {
    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    private final int axis;

    public BoxLayout(int axis) {
        this.axis = axis;
    }

    /**
     * Unlike LWUIT's BoxLayout, this starts at 0 and leaves out the parent's padding and the
     * children's margins.
     */
    public void layoutContainer(Container parent) {
        int pos = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            Dimension p = c.getPreferredSize();
            if (axis == X_AXIS) {
                c.setX(pos);
                c.setY(0);
                c.setSize(new Dimension(p.getWidth(), parent.getHeight()));
                pos += p.getWidth();
            } else {
                c.setX(0);
                c.setY(pos);
                c.setSize(new Dimension(parent.getWidth(), p.getHeight()));
                pos += p.getHeight();
            }
        }
    }

    public Dimension getPreferredSize(Container parent) {
        int along = 0, across = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Dimension p = parent.getComponentAt(i).getPreferredSize();
            along += axis == X_AXIS ? p.getWidth() : p.getHeight();
            across = Math.max(across, axis == X_AXIS ? p.getHeight() : p.getWidth());
        }
        return axis == X_AXIS ? new Dimension(along, across) : new Dimension(across, along);
    }
}
