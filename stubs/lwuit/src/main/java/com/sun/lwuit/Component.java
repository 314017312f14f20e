/*
 * Stand-in for LWUIT's com.sun.lwuit.Component: the base of every widget. Holds its bounds
 * (relative to its parent's content), an explicit or computed preferred size and its own Style.
 *
 * Painting: paint(Graphics) is called with the graphics' origin at the parent's content origin,
 * so a component draws inside (getX(), getY(), getWidth(), getHeight()); the stand-in clips to
 * that rectangle and paints the Style's background before paint().
 * Pointer hooks get absolute (screen) coordinates: the Form sends pointerPressed/Released to the
 * deepest component under the pointer and pointerDragged to the component the press hit.
 */
package com.sun.lwuit;

import com.sun.lwuit.animations.Animation;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.awt.Font;
import java.awt.Rectangle;

public class Component implements Animation {
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;

    private static final Font PLAIN = new Font(Font.SANS_SERIF, Font.PLAIN, 16);
    private static final Font BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 18);
    private static final java.awt.Graphics2D MEASURE =
            new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();

    private volatile int x, y, width, height;
    private volatile int preferredW = -1, preferredH = -1;
    private volatile int scrollY;
    private Container parent;
    private final String uiid;
    private final Style style;
    /** The style while the component has the focus (made on first use). */
    private Style selectedStyle;
    private boolean focus;

    Component(String uiid) {
        this.uiid = uiid;
        style = UIManager.getInstance().getComponentStyle(uiid);
    }

    /** The selected style while the component has the focus, else the unselected one. */
    public Style getStyle() {
        if (!focus) {
            return style;
        }
        if (selectedStyle == null) {
            selectedStyle = UIManager.getInstance().getComponentStyle(uiid);
        }
        return selectedStyle;
    }

    Font getFont() {
        return uiid.endsWith("Title") ? BOLD : PLAIN;
    }

    /** Measures text in this component's font. */
    java.awt.FontMetrics metrics() {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(getFont());
        }
    }

    public Container getParent() {
        return parent;
    }

    void setParent(Container parent) {
        this.parent = parent;
    }

    /** The Form this component is on, or null. */
    Form getComponentForm() {
        Component c = this;
        while (c != null && !(c instanceof Form)) {
            c = c.parent;
        }
        return (Form) c;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(Dimension d) {
        width = d.getWidth();
        height = d.getHeight();
    }

    /** Screen x of the left edge. */
    public int getAbsoluteX() {
        return parent == null ? x : parent.getAbsoluteX() + x;
    }

    /** Screen y of the top edge. */
    public int getAbsoluteY() {
        return parent == null ? y : parent.getAbsoluteY() - parent.getScrollY() + y;
    }

    boolean contains(int absX, int absY) {
        int ax = getAbsoluteX(), ay = getAbsoluteY();
        return absX >= ax && absY >= ay && absX < ax + width && absY < ay + height;
    }

    public void setPreferredSize(Dimension d) {
        preferredW = d.getWidth();
        preferredH = d.getHeight();
    }

    public void setPreferredH(int h) {
        preferredH = h;
    }

    /** The explicit preferred size where one is set, else calcPreferredSize(). */
    public Dimension getPreferredSize() {
        int w = preferredW, h = preferredH;
        if (w < 0 || h < 0) {
            Dimension calc = calcPreferredSize();
            w = w < 0 ? calc.getWidth() : w;
            h = h < 0 ? calc.getHeight() : h;
        }
        return new Dimension(w, h);
    }

    /** The size this component needs for its content (subclasses compute theirs). */
    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        return new Dimension(s.getPadding(LEFT) + s.getPadding(RIGHT), s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    public int getScrollY() {
        return scrollY;
    }

    /** Scrolls the content up by scrollY pixels (kept within the scroll dimension) and repaints. */
    protected void setScrollY(int scrollY) {
        int max = Math.max(0, getScrollDimension().getHeight() - height);
        this.scrollY = Math.max(0, Math.min(scrollY, max));
        repaint();
    }

    /** The size of the whole scrollable content. */
    protected Dimension getScrollDimension() {
        return getPreferredSize();
    }

    public void setSmoothScrolling(boolean smooth) {
        // scrolling is immediate in the stand-in
    }

    public void setScrollAnimationSpeed(int speed) {
        // scrolling is immediate in the stand-in
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    boolean hasFocus() {
        return focus;
    }

    /** Whether a press gives this component the keyboard focus. */
    boolean isFocusable() {
        return false;
    }

    /** Asks the display to paint again (any thread) if this component is on a form on the screen. */
    public void repaint() {
        Form f = getComponentForm();
        if (f != null && Display.getInstance().isShown(f)) {
            Display.getInstance().repaint();
        }
    }

    /** Draws the content; the Style's background is already painted. */
    public void paint(Graphics g) {
    }

    /** Paints the background and the content, clipped to the bounds. */
    void paintComponent(Graphics g) {
        Rectangle old = g.getClip();
        g.clipRect(x, y, width, height);
        Rectangle clip = g.getClip();
        if (clip == null || !clip.isEmpty()) {
            paintBackground(g);
            paint(g);
        }
        g.setClip(old);
    }

    void paintBackground(Graphics g) {
        Style s = getStyle();
        g.setColor(s.getBgColor());
        g.fillRect(x, y, width, height, s.getBgTransparency());
    }

    /** The deepest component at the screen point, or null. */
    Component componentAt(int absX, int absY) {
        return contains(absX, absY) ? this : null;
    }

    /** Repaint on every tick of the animation timer once registered with Form.registerAnimated. */
    public boolean animate() {
        return true;
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    /** A typed character while this component has the focus ('\b' = backspace, '\n' = enter). */
    void keyTyped(char c) {
    }
}
