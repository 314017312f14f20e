/*
 * Stand-in for LWUIT's com.sun.lwuit.Button: a Label drawn as a raised box; a press and release
 * on it (or enter/space while it has the focus) fires its action listeners with an ActionEvent
 * whose source is the button.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Button extends Label {
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean pressed;

    Button(String uiid, String text) {
        super(uiid, text);
    }

    public Button(String text) {
        this("Button", text);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /** Calls the listeners (on the calling thread). */
    void fireActionEvent() {
        ActionEvent e = new ActionEvent(this);
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    boolean isFocusable() {
        return true;
    }

    public void pointerPressed(int x, int y) {
        pressed = true;
        repaint();
    }

    public void pointerReleased(int x, int y) {
        boolean fire = pressed && contains(x, y);
        pressed = false;
        repaint();
        if (fire) {
            fireActionEvent();
        }
    }

    void keyTyped(char c) {
        if (c == '\n' || c == ' ') {
            fireActionEvent();
        }
    }

    void paintBackground(Graphics g) {
        int bg = getStyle().getBgColor();
        if (pressed) {
            // Halves each colour channel, so 0xff8040 becomes 0x7f4020. LWUIT's Button shows its
            // pressed style here.
            bg = (bg >> 1) & 0x7f7f7f;
        }
        g.setColor(bg);
        g.fillRect(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, getStyle().getBgTransparency());
        g.setColor(hasFocus() ? 0x3070d0 : 0x808080);
        g.drawRect(getX(), getY(), getWidth() - 1, getHeight() - 1);
    }
}
