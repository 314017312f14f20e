/*
 * Stand-in for LWUIT's com.sun.lwuit.Label: paints an optional icon followed by one line of text,
 * vertically centred, aligned LEFT, CENTER or RIGHT within its padding.
 */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

import java.awt.FontMetrics;

public class Label extends Component {
    private static final int ICON_GAP = 4;

    private volatile String text;
    private volatile Image icon;
    private volatile int alignment = LEFT;

    Label(String uiid, String text) {
        super(uiid);
        this.text = text == null ? "" : text;
    }

    public Label() {
        this("");
    }

    public Label(String text) {
        this("Label", text);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        repaint();
    }

    /** Component.LEFT, CENTER or RIGHT. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        repaint();
    }

    /**
     * This stub measures the label itself, while LWUIT's Label asks the LookAndFeel's
     * getLabelPreferredSize.
     */
    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        FontMetrics fm = metrics();
        Image i = icon;
        int w = fm.stringWidth(text), h = fm.getHeight();
        if (i != null) {
            w += i.awt().getWidth() + (text.isEmpty() ? 0 : ICON_GAP);
            h = Math.max(h, i.getHeight());
        }
        return new Dimension(w + s.getPadding(LEFT) + s.getPadding(RIGHT), h + s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    /** Paints the icon and the text. */
    public void paint(Graphics g) {
        // This stub paints the icon and text itself, while LWUIT's Label hands its painting to the
        // current LookAndFeel's drawLabel.
        String shown = text;
        Style s = getStyle();
        g.setFont(getFont());
        FontMetrics fm = g.metrics();
        Image i = icon;
        int iconW = i == null ? 0 : i.awt().getWidth() + (shown.isEmpty() ? 0 : ICON_GAP);
        int contentW = iconW + fm.stringWidth(shown);
        int left = getX() + s.getPadding(LEFT), right = getX() + getWidth() - s.getPadding(RIGHT);
        int cx = alignment == CENTER ? (left + right - contentW) / 2 : alignment == RIGHT ? right - contentW : left;
        int top = getY() + s.getPadding(TOP), bottom = getY() + getHeight() - s.getPadding(BOTTOM);
        if (i != null) {
            g.drawImage(i, cx, (top + bottom - i.getHeight()) / 2);
        }
        g.setColor(s.getFgColor());
        g.drawString(shown, cx + iconW, (top + bottom - fm.getHeight()) / 2);
    }
}
