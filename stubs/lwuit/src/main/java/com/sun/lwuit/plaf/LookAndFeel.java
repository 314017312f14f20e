/*
 * Stand-in for LWUIT's com.sun.lwuit.plaf.LookAndFeel: the painting that is not a component's
 * own. In the stand-in: the scroll bars of scrollable components (List) and the room they take.
 * The current one is UIManager.getLookAndFeel(); a List calls drawVerticalScroll when its rows do
 * not fit, with the graphics in the list's own paint coordinates (see Component.paint).
 */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Component;
import com.sun.lwuit.Graphics;

public abstract class LookAndFeel {

    /**
     * Draws the vertical scroll bar of c.
     * @param offsetRatio scroll position / whole content height
     * @param blockSizeRatio visible height / whole content height
     */
    public void drawVerticalScroll(Graphics g, Component c, float offsetRatio, float blockSizeRatio) {
        int w = getVerticalScrollWidth();
        int x = c.getX() + c.getWidth() - w;
        int y = c.getY() + (int) (c.getHeight() * offsetRatio);
        g.setColor(c.getStyle().getFgColor());
        g.fillRoundRect(x + w / 4, y, Math.max(1, w / 2), Math.max(4, (int) (c.getHeight() * blockSizeRatio)), 4, 4);
    }

    /** Width of the vertical scroll bar, taken from the component's width for its content. */
    public int getVerticalScrollWidth() {
        return 6;
    }

    /** Height of the horizontal scroll bar. */
    public int getHorizontalScrollHeight() {
        return 6;
    }
}
