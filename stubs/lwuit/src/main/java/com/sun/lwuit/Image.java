/*
 * Stand-in for LWUIT's com.sun.lwuit.Image: an image held as a java.awt.image.BufferedImage.
 */
package com.sun.lwuit;

import java.awt.image.BufferedImage;

public class Image {
    private final BufferedImage image;

    Image(BufferedImage image) {
        this.image = image;
    }

    /** An image of the given ARGB pixels, row by row. */
    public static Image createImage(int[] argb, int width, int height) {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        b.setRGB(0, 0, width, height, argb, 0, width);
        return new Image(b);
    }

    /**
     * Decodes an image file (PNG, also GIF/JPEG) from data[offset..offset+length).
     * @throws IllegalArgumentException if the bytes are no image
     */
    public static Image createImage(byte[] data, int offset, int length) {
        try {
            BufferedImage b = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data, offset, length));
            if (b == null) {
                throw new IllegalArgumentException("not an image file");
            }
            return new Image(b);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A new white image of the given size. */
    public static Image createImage(int width, int height) {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = b.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return new Image(b);
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** The pixels, for the stand-in's painting. */
    BufferedImage awt() {
        return image;
    }
}
