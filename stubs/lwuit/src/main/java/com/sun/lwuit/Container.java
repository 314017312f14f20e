/*
 * Stand-in for LWUIT's com.sun.lwuit.Container: a component holding others, placed by its Layout
 * (BoxLayout on the Y axis unless set). Children's bounds are relative to the container's
 * content origin (its top-left, moved up by getScrollY()).
 */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.Layout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Container extends Component {
    private final List<Component> children = new CopyOnWriteArrayList<>();
    private Layout layout;
    private volatile boolean scrollable;

    Container(String uiid, Layout layout) {
        super(uiid);
        this.layout = layout;
    }

    public Container() {
        this(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public Container(Layout layout) {
        this("Container", layout);
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        for (Component c : children) {
            layout.addLayoutComponent(null, c, this);
        }
        repaint();
    }

    /** Whether the content may be taller than the container (a List inside is then not cut to it). */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void addComponent(Component c) {
        addComponent(null, c);
    }

    /** Adds a component with a constraint for the layout (e.g. BorderLayout.CENTER). */
    public void addComponent(Object constraint, Component c) {
        if (c.getParent() != null) {
            c.getParent().removeComponent(c);
        }
        c.setParent(this);
        children.add(c);
        layout.addLayoutComponent(constraint, c, this);
        repaint();
    }

    public void removeComponent(Component c) {
        if (children.remove(c)) {
            layout.removeLayoutComponent(c);
            c.setParent(null);
            repaint();
        }
    }

    public int getComponentCount() {
        return children.size();
    }

    public Component getComponentAt(int index) {
        return children.get(index);
    }

    protected Dimension calcPreferredSize() {
        return layout.getPreferredSize(this);
    }

    /** Places the children by the layout, then lays out the child containers. */
    void layoutContainer() {
        layout.layoutContainer(this);
        for (Component c : children) {
            if (c instanceof Container) {
                ((Container) c).layoutContainer();
            }
        }
    }

    /** Paints the children. */
    public void paint(Graphics g) {
        int dx = getX(), dy = getY() - getScrollY();
        g.translate(dx, dy);
        for (Component c : children) {
            c.paintComponent(g);
        }
        g.translate(-dx, -dy);
    }

    Component componentAt(int absX, int absY) {
        if (!contains(absX, absY)) {
            return null;
        }
        Component[] all = children.toArray(new Component[0]);
        for (int i = all.length - 1; i >= 0; i--) {
            Component hit = all[i].componentAt(absX, absY);
            if (hit != null) {
                return hit;
            }
        }
        return this;
    }
}
