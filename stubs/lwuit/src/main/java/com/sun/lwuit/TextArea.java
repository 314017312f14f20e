/*
 * Stand-in for LWUIT's com.sun.lwuit.TextArea: editable text in a box, wrapped at word breaks
 * into lines. While it has the focus typed keys edit it (backspace deletes, enter ends a line);
 * a press on it fires its action listeners with an ActionEvent whose source is the text area.
 * A read-only one (setEditable(false)) only shows its text; a single-line one is not wrapped.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextArea extends Component {
    /** Input constraints (as MIDP's TextField); the stand-in accepts any text in all of them. */
    public static final int EMAILADDR = 1;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;

    private static final int MIN_WIDTH = 160;

    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String text;
    /** Whether the user may change the text. */
    volatile boolean editable = true;
    /** Lines the area asks room for. */
    volatile int rows = 1;
    private volatile boolean singleLine;

    TextArea(String uiid, String text) {
        super(uiid);
        this.text = text == null ? "" : text;
    }

    public TextArea() {
        this("TextArea", "");
    }

    /** A text area asking room for the rows; columns and constraint are not used by the stand-in. */
    public TextArea(String text, int rows, int columns, int constraint) {
        this("TextArea", text);
        this.rows = rows;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        repaint();
    }

    public void setRows(int rows) {
        this.rows = rows;
        repaint();
    }

    /** Shows the text in one line, line breaks as spaces, without wrapping. */
    public void setSingleLineTextArea(boolean singleLine) {
        this.singleLine = singleLine;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    boolean isFocusable() {
        return editable;
    }

    public void pointerReleased(int x, int y) {
        if (editable && contains(x, y)) {
            fireActionEvent();
        }
    }

    /** Calls the action listeners (on the calling thread). */
    void fireActionEvent() {
        ActionEvent e = new ActionEvent(this);
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /** Edits the text: backspace deletes the last character, other characters are appended. */
    void keyTyped(char c) {
        if (!editable) {
            return;
        }
        String t = text;
        if (c == '\b') {
            if (!t.isEmpty()) {
                setText(t.substring(0, t.length() - 1));
            }
        } else if (c >= ' ' || c == '\n') {
            setText(t + c);
        }
    }

    /** The text broken into lines that fit the width (at spaces where possible). */
    List<String> lines(FontMetrics fm, int width) {
        List<String> out = new ArrayList<>();
        if (singleLine) {
            out.add(text.replace('\n', ' '));
            return out;
        }
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split("(?<= )")) {
                if (!line.isEmpty() && fm.stringWidth(line + word) > width) {
                    out.add(line);
                    line = "";
                }
                line += word;
            }
            out.add(line);
        }
        return out;
    }

    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        FontMetrics fm = metrics();
        int longest = 0, count = 0;
        for (String line : singleLine ? new String[] {text.replace('\n', ' ')} : text.split("\n", -1)) {
            longest = Math.max(longest, fm.stringWidth(line));
            count++;
        }
        if (getWidth() > 0) { // paint wraps the text at the width: as many lines as it paints
            count = lines(fm, getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT)).size();
        }
        return new Dimension(Math.max(MIN_WIDTH, longest) + s.getPadding(LEFT) + s.getPadding(RIGHT),
                Math.max(rows, count) * fm.getHeight() + s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        g.setFont(getFont());
        FontMetrics fm = g.metrics();
        int x = getX() + s.getPadding(LEFT), y = getY() + s.getPadding(TOP);
        List<String> lines = lines(fm, getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT));
        g.setColor(s.getFgColor());
        for (String line : lines) {
            g.drawString(line, x, y);
            y += fm.getHeight();
        }
        if (hasFocus()) {
            int caretX = x + fm.stringWidth(lines.get(lines.size() - 1));
            g.fillRect(caretX + 1, y - fm.getHeight(), 2, fm.getHeight(), 255);
        }
        if (editable) {
            g.setColor(hasFocus() ? 0x3070d0 : 0x808080);
            g.drawRect(getX(), getY(), getWidth() - 1, getHeight() - 1);
        }
    }
}
