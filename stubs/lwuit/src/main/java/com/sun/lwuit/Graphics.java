/*
 * Stand-in for LWUIT's com.sun.lwuit.Graphics: draws on a java.awt.Graphics2D. Colours are
 * 0xRRGGBB. The package-private members are the stand-in's own drawing used by its components.
 */
package com.sun.lwuit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class Graphics {
    private final Graphics2D g;
    private int color;

    Graphics(Graphics2D g) {
        this.g = g;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        setColor(0);
    }

    public void setColor(int rgb) {
        color = rgb & 0xffffff;
        g.setColor(new Color(color));
    }

    /** Makes the current colour lighter: adds factor to each of red, green and blue (at most 255). */
    public void lighterColor(int factor) {
        int r = Math.min(255, ((color >> 16) & 0xff) + factor);
        int gr = Math.min(255, ((color >> 8) & 0xff) + factor);
        int b = Math.min(255, (color & 0xff) + factor);
        setColor((r << 16) | (gr << 8) | b);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawImage(Image img, int x, int y) {
        g.drawImage(img.awt(), x, y, null);
    }

    void fillRect(int x, int y, int width, int height, int alpha) {
        if (alpha <= 0) {
            return;
        }
        g.setColor(new Color(color | (Math.min(alpha, 255) << 24), true));
        g.fillRect(x, y, width, height);
        g.setColor(new Color(color));
    }

    void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    void setFont(Font font) {
        g.setFont(font);
    }

    FontMetrics metrics() {
        return g.getFontMetrics();
    }

    /** Draws a string whose top-left corner is at (x, y). */
    void drawString(String s, int x, int y) {
        g.drawString(s, x, y + g.getFontMetrics().getAscent());
    }

    void translate(int x, int y) {
        g.translate(x, y);
    }

    Rectangle getClip() {
        return g.getClipBounds();
    }

    void setClip(Rectangle clip) {
        g.setClip(clip);
    }

    void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }
}
