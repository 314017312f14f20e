/*
 * Stand-in for LWUIT's com.sun.lwuit.geom.Dimension (LWUIT is not served by any registry):
 * a width and a height.
 */
package com.sun.lwuit.geom;

/**
 * Unlike LWUIT's Dimension, which has setWidth and setHeight, this one cannot be changed once
 * made.
 */
public class Dimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
