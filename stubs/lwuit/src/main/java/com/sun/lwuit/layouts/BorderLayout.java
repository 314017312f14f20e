/*
 * Stand-in for LWUIT's com.sun.lwuit.layouts.BorderLayout: North and South span the width at
 * their preferred heights, West and East take their preferred widths between them, Center gets
 * the rest. A component added without a constraint goes to the Center.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

import java.util.Map;
import java.util.WeakHashMap;

public class BorderLayout extends Layout {
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private final Map<Component, String> places = new WeakHashMap<>();

    public BorderLayout() {
    }

    public void addLayoutComponent(Object constraint, Component comp, Container parent) {
        synchronized (places) {
            places.put(comp, constraint == null ? CENTER : constraint.toString());
        }
    }

    public void removeLayoutComponent(Component comp) {
        synchronized (places) {
            places.remove(comp);
        }
    }

    /** The last added child of the container at a place, or null. */
    private Component at(Container parent, String place) {
        Component found = null;
        synchronized (places) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponentAt(i);
                if (place.equals(places.get(c))) {
                    found = c;
                }
            }
        }
        return found;
    }

    private static Dimension pref(Component c) {
        return c == null ? new Dimension(0, 0) : c.getPreferredSize();
    }

    private static void place(Component c, int x, int y, int w, int h) {
        if (c != null) {
            c.setX(x);
            c.setY(y);
            c.setSize(new Dimension(Math.max(0, w), Math.max(0, h)));
        }
    }

    /**
     * Lays the children out over the parent's full width and height, with no padding or margins,
     * unlike LWUIT, which places them inside the parent's padding and each child's margins.
     */
    public void layoutContainer(Container parent) {
        Component n = at(parent, NORTH), s = at(parent, SOUTH), e = at(parent, EAST),
                w = at(parent, WEST), c = at(parent, CENTER);
        int width = parent.getWidth(), height = parent.getHeight();
        int top = pref(n).getHeight(), bottom = pref(s).getHeight();
        int left = pref(w).getWidth(), right = pref(e).getWidth();
        int middle = height - top - bottom;
        place(n, 0, 0, width, top);
        place(s, 0, height - bottom, width, bottom);
        place(w, 0, top, left, middle);
        place(e, width - right, top, right, middle);
        place(c, left, top, width - left - right, middle);
    }

    public Dimension getPreferredSize(Container parent) {
        Dimension n = pref(at(parent, NORTH)), s = pref(at(parent, SOUTH)), e = pref(at(parent, EAST)),
                w = pref(at(parent, WEST)), c = pref(at(parent, CENTER));
        int width = Math.max(w.getWidth() + c.getWidth() + e.getWidth(), Math.max(n.getWidth(), s.getWidth()));
        int height = n.getHeight() + s.getHeight() + Math.max(c.getHeight(), Math.max(w.getHeight(), e.getHeight()));
        return new Dimension(width, height);
    }
}
