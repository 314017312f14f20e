/*
 * Stand-in for LWUIT's com.sun.lwuit.layouts.LayoutStyle: the gaps GroupLayout leaves between
 * neighbouring components and at the container's edges.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

public class LayoutStyle {
    /** Kinds of gap between two components. */
    public static final int RELATED = 0;
    public static final int UNRELATED = 1;

    public LayoutStyle() {
    }

    /**
     * The gap between component1 and component2 that follows it on the side position
     * (Component.RIGHT or BOTTOM).
     */
    public int getPreferredGap(Component component1, Component component2, int type, int position, Container parent) {
        int gap = type == UNRELATED ? 12 : 6;
        return position == Component.BOTTOM ? gap / 3 : gap;
    }

    /** The gap between the components and the edges of the container. */
    public int getContainerGap(Container parent) {
        return 4;
    }
}
