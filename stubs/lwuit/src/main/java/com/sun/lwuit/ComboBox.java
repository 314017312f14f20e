/*
 * Stand-in for LWUIT's com.sun.lwuit.ComboBox: a List that shows only its selected item, with a
 * drop-down mark. A press and release on it (or enter) pops up a modal Dialog listing all items;
 * choosing one there selects it and fires the combo box's action listeners (source: the combo box).
 * The first item is selected at the start.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.Style;

public class ComboBox extends List {
    private static final int MARK = 14;

    public ComboBox(ListModel model) {
        super("ComboBox", model);
    }

    public ComboBox(Object[] items) {
        this(new DefaultListModel(items));
    }

    private Component stamp() {
        return getRenderer().getListCellRendererComponent(this, getSelectedItem(), getSelectedIndex(), false);
    }

    protected Dimension calcPreferredSize() {
        Style s = getStyle();
        ListModel m = getModel();
        int w = 0, h = 0;
        for (int i = 0; i < m.getSize(); i++) {
            Dimension d = getRenderer().getListCellRendererComponent(this, m.getItemAt(i), i, false).getPreferredSize();
            w = Math.max(w, d.getWidth());
            h = Math.max(h, d.getHeight());
        }
        return new Dimension(w + MARK + s.getPadding(LEFT) + s.getPadding(RIGHT),
                h + s.getPadding(TOP) + s.getPadding(BOTTOM));
    }

    protected Dimension getScrollDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        int x = getX() + s.getPadding(LEFT), y = getY() + s.getPadding(TOP);
        int w = getWidth() - s.getPadding(LEFT) - s.getPadding(RIGHT) - MARK;
        int h = getHeight() - s.getPadding(TOP) - s.getPadding(BOTTOM);
        Component stamp = stamp();
        stamp.setX(x);
        stamp.setY(y);
        stamp.setSize(new Dimension(Math.max(0, w), Math.max(0, h)));
        stamp.paintComponent(g);
        // the drop-down mark: a triangle pointing down
        g.setColor(s.getFgColor());
        int mx = x + w + 2, my = y + h / 2 - 3;
        for (int i = 0; i < 5; i++) {
            g.fillRect(mx + i, my + i, MARK - 4 - 2 * i, 1, 255);
        }
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        if (contains(x, y)) {
            showPopup();
        }
    }

    void keyTyped(char c) {
        if (c == '\n' || c == ' ') {
            showPopup();
        }
    }

    /** Lets the user choose an item in a modal dialog; fires the action listeners on a choice. */
    private void showPopup() {
        final Dialog popup = new Dialog();
        final List choices = new List(getModel());
        choices.setListCellRenderer(getRenderer());
        final boolean[] chosen = {false};
        choices.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chosen[0] = true;
                popup.dispose();
            }
        });
        popup.addComponent(choices);
        popup.showDialog();
        if (chosen[0]) {
            repaint();
            fireActionEvent();
        }
    }
}
