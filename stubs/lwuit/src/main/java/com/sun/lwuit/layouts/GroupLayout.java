/*
 * Stand-in for LWUIT's com.sun.lwuit.layouts.GroupLayout (a port of Swing's GroupLayout): places
 * the children of one container by two trees of groups, one per axis. A sequential group puts
 * its members one after another (with the LayoutStyle's gap between them), a parallel group puts
 * them side by side on the same span. Components take their preferred size; in a parallel group
 * they are stretched to the group's span, and the last member of the horizontal sequence takes the
 * width left over. With autocreate container gaps the whole is kept off the container's edges.
 * A component added to a group is added to the host container too (as in LWUIT).
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GroupLayout extends Layout {
    /** Alignments of a parallel group. */
    public static final int LEADING = 1;
    public static final int TRAILING = 2;
    public static final int CENTER = 4;
    public static final int BASELINE = 3;

    private static final boolean HORIZONTAL = false;
    private static final boolean VERTICAL = true;

    /** A node of a group tree: a group or a component. */
    private abstract static class Spring {
        abstract int pref(boolean axis, GroupLayout l);

        abstract void place(boolean axis, int start, int size, GroupLayout l, Map<Component, int[]> bounds);

        abstract Component first();

        abstract Component last();
    }

    private static final class ComponentSpring extends Spring {
        final Component c;

        ComponentSpring(Component c) {
            this.c = c;
        }

        int pref(boolean axis, GroupLayout l) {
            Dimension d = c.getPreferredSize();
            return axis == VERTICAL ? d.getHeight() : d.getWidth();
        }

        void place(boolean axis, int start, int size, GroupLayout l, Map<Component, int[]> bounds) {
            int[] b = bounds.computeIfAbsent(c, k -> new int[4]);
            b[axis == VERTICAL ? 1 : 0] = start;
            b[axis == VERTICAL ? 3 : 2] = size;
        }

        Component first() {
            return c;
        }

        Component last() {
            return c;
        }
    }

    /** The base of SequentialGroup and ParallelGroup. */
    public abstract class Group extends Spring {
        final List<Spring> members = new ArrayList<Spring>();

        Component first() {
            return members.isEmpty() ? null : members.get(0).first();
        }

        Component last() {
            return members.isEmpty() ? null : members.get(members.size() - 1).last();
        }
    }

    /** Members one after another along the axis. */
    public class SequentialGroup extends Group {
        SequentialGroup() {
        }

        public SequentialGroup add(Group group) {
            members.add(group);
            return this;
        }

        private int gap(int i, boolean axis) {
            return i == 0 ? 0 : layoutStyle.getPreferredGap(members.get(i - 1).last(), members.get(i).first(),
                    LayoutStyle.RELATED, axis == VERTICAL ? Component.BOTTOM : Component.RIGHT, host);
        }

        int pref(boolean axis, GroupLayout l) {
            int sum = 0;
            for (int i = 0; i < members.size(); i++) {
                sum += gap(i, axis) + members.get(i).pref(axis, l);
            }
            return sum;
        }

        void place(boolean axis, int start, int size, GroupLayout l, Map<Component, int[]> bounds) {
            int extra = Math.max(0, size - pref(axis, l));
            int pos = start;
            for (int i = 0; i < members.size(); i++) {
                Spring s = members.get(i);
                pos += gap(i, axis);
                int len = s.pref(axis, l) + (i == members.size() - 1 ? extra : 0);
                s.place(axis, pos, len, l, bounds);
                pos += len;
            }
        }
    }

    /** Members side by side, each over the group's whole span. */
    public class ParallelGroup extends Group {
        final int alignment;

        ParallelGroup(int alignment) {
            this.alignment = alignment;
        }

        public ParallelGroup add(Component component) {
            members.add(new ComponentSpring(component));
            addToHost(component);
            return this;
        }

        int pref(boolean axis, GroupLayout l) {
            int max = 0;
            for (Spring s : members) {
                max = Math.max(max, s.pref(axis, l));
            }
            return max;
        }

        void place(boolean axis, int start, int size, GroupLayout l, Map<Component, int[]> bounds) {
            for (Spring s : members) {
                s.place(axis, start, size, l, bounds);
            }
        }
    }

    private final Container host;
    private LayoutStyle layoutStyle = new LayoutStyle();
    private boolean containerGaps;
    private Group horizontal;
    private Group vertical;

    public GroupLayout(Container host) {
        this.host = host;
    }

    public ParallelGroup createParallelGroup() {
        return new ParallelGroup(LEADING);
    }

    public ParallelGroup createParallelGroup(int alignment) {
        return new ParallelGroup(alignment);
    }

    public SequentialGroup createSequentialGroup() {
        return new SequentialGroup();
    }

    public void setAutocreateContainerGaps(boolean autocreate) {
        containerGaps = autocreate;
    }

    public void setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setHorizontalGroup(Group group) {
        horizontal = group;
    }

    public void setVerticalGroup(Group group) {
        vertical = group;
    }

    private void addToHost(Component component) {
        if (component.getParent() != host) {
            host.addComponent(component);
        }
    }

    private int edge() {
        return containerGaps ? layoutStyle.getContainerGap(host) : 0;
    }

    public void layoutContainer(Container parent) {
        if (horizontal == null || vertical == null) {
            return;
        }
        Map<Component, int[]> bounds = new IdentityHashMap<Component, int[]>();
        int e = edge();
        horizontal.place(HORIZONTAL, e, parent.getWidth() - 2 * e, this, bounds);
        vertical.place(VERTICAL, e, vertical.pref(VERTICAL, this), this, bounds);
        for (Map.Entry<Component, int[]> b : bounds.entrySet()) {
            int[] r = b.getValue();
            b.getKey().setX(r[0]);
            b.getKey().setY(r[1]);
            b.getKey().setSize(new Dimension(Math.max(0, r[2]), Math.max(0, r[3])));
        }
    }

    public Dimension getPreferredSize(Container parent) {
        int e = 2 * edge();
        int w = horizontal == null ? 0 : horizontal.pref(HORIZONTAL, this);
        int h = vertical == null ? 0 : vertical.pref(VERTICAL, this);
        return new Dimension(w + e, h + e);
    }
}
