/*
 * Stand-in for LWUIT's com.sun.lwuit.plaf.Style: the colours, background transparency and
 * padding one component paints with. Each component has its own Style, made by
 * UIManager.getComponentStyle(uiid); values come from the current theme (UIManager.setThemeProps)
 * unless the code set them, and follow later theme changes.
 */
package com.sun.lwuit.plaf;

public class Style {
    static final int FG = 1, BG = 2, TRANSPARENCY = 4, PADDING = 8, GRADIENT = 16, MARGIN = 32;

    final String uiid;
    /** The theme version this style last took its values from. */
    int version = -1;
    /** Bits of the values the code set; a theme change keeps those. */
    int modified;
    int fgColor;
    int bgColor;
    int bgTransparency;
    /** Indexed by Component.TOP, LEFT, BOTTOM, RIGHT. */
    final int[] padding = new int[4];
    /** End colour of a background gradient, 0xRRGGBB. */
    int gradientEnd;
    /** Space kept free around the component, indexed like padding (used by List). */
    final int[] margin = new int[4];

    Style(String uiid) {
        this.uiid = uiid;
    }

    private void sync() {
        UIManager.getInstance().update(this);
    }

    /** Text colour, 0xRRGGBB. */
    public int getFgColor() {
        sync();
        return fgColor;
    }

    /** Background colour, 0xRRGGBB (used by the stand-in's painting). */
    public int getBgColor() {
        sync();
        return bgColor;
    }

    /** 0 = no background painted, 255 = opaque (used by the stand-in's painting). */
    public int getBgTransparency() {
        sync();
        return bgTransparency;
    }

    /** Space between the component's edge and its content on one side (Component.TOP/LEFT/BOTTOM/RIGHT). */
    public int getPadding(int side) {
        sync();
        return padding[side];
    }

    /** The colour a gradient background ends with, 0xRRGGBB (theme key bgGradientEndColor). */
    public int getBackgroundGradientEndColor() {
        sync();
        return gradientEnd;
    }

    /** Space kept free outside the content on one side (Component.TOP/LEFT/BOTTOM/RIGHT). */
    public int getMargin(int side) {
        sync();
        return margin[side];
    }

    public void setMargin(int top, int bottom, int left, int right) {
        sync();
        margin[0] = top;
        margin[1] = left;
        margin[2] = bottom;
        margin[3] = right;
        modified |= MARGIN;
    }

    public void setBgColor(int color) {
        sync();
        bgColor = color & 0xffffff;
        modified |= BG;
    }

    public void setBgTransparency(int transparency) {
        sync();
        bgTransparency = Math.max(0, Math.min(255, transparency));
        modified |= TRANSPARENCY;
    }
}
