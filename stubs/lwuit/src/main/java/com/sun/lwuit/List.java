/*
 * Stand-in for LWUIT's com.sun.lwuit.List: shows the items of a ListModel one below the other.
 * Each row is painted by the ListCellRenderer's component, a "rubber stamp": the renderer fills
 * it with the row's value and the list places, lays out and paints it at the row's place (it is
 * never added to the list). Rows take the stamp's preferred height.
 * A press on the list and a release on a row (also after a drag) selects the row and fires the
 * action listeners with an ActionEvent whose source is the list; enter fires for the selected row,
 * the keypad keys '2'/'8' move the selection down/up.
 * A list never reaches past the bottom of a container that is not scrollable: rows that do not fit
 * scroll (setScrollY), and the current LookAndFeel draws the vertical scroll bar in a gutter of its
 * getVerticalScrollWidth() at the right. The Style's margins are kept free around the rows.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.LookAndFeel;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class List extends Component {
    /** Renders a row as a label with the value's text. */
    static class DefaultListCellRenderer implements ListCellRenderer {
        private final Label stamp = new Label("ListItem", "");

        public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
            stamp.setText(value == null ? "" : value.toString());
            stamp.getStyle().setBgTransparency(isSelected && list.hasFocus() ? 80 : 0);
            return stamp;
        }

        /**
         * This stub returns null, so no focus component is painted behind the selected row, while
         * LWUIT's default renderer returns a focus component.
         */
        public Component getListFocusComponent(List list) {
            return null;
        }
    }

    private final CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
    private volatile ListModel model;
    private volatile ListCellRenderer renderer = new DefaultListCellRenderer();
    private int pressedRow = -1;
    /** Height of all rows with padding and margins, as last computed on the event thread. */
    private volatile int contentHeight;

    List(String uiid, ListModel model) {
        super(uiid);
        this.model = model;
    }

    public List(ListModel model) {
        this("List", model);
    }

    public ListModel getModel() {
        return model;
    }

    /** Shows another model, from its top. */
    public void setModel(ListModel model) {
        this.model = model;
        super.setScrollY(0);
        repaint();
    }

    public void addItem(Object item) {
        model.addItem(item);
        repaint();
    }

    public int size() {
        return model.getSize();
    }

    public int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        model.setSelectedIndex(index);
        repaint();
    }

    /** The selected value of the model, or null. */
    public Object getSelectedItem() {
        ListModel m = model;
        return m.getItemAt(m.getSelectedIndex());
    }

    public void setListCellRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
        repaint();
    }

    public ListCellRenderer getRenderer() {
        return renderer;
    }

    /** The stand-in scrolls the same way in every fixed selection mode. */
    public void setFixedSelection(int fixedSelection) {
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /** Calls the action listeners with the list as source (on the calling thread). */
    protected void fireActionEvent() {
        ActionEvent e = new ActionEvent(this);
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    boolean isFocusable() {
        return true;
    }

    // ------------------------------------------------------------------ geometry

    /** The stamp of one row, filled by the renderer. */
    private Component stamp(ListModel m, int index, boolean selected) {
        return renderer.getListCellRendererComponent(this, m.getItemAt(index), index, selected);
    }

    /** Top of each row relative to the first row, and the total height as the last entry. */
    private int[] rowOffsets(ListModel m) {
        int n = m.getSize();
        int selected = m.getSelectedIndex();
        int[] offsets = new int[n + 1];
        for (int i = 0; i < n; i++) {
            offsets[i + 1] = offsets[i] + stamp(m, i, i == selected).getPreferredSize().getHeight();
        }
        return offsets;
    }

    private int vertical(Style s) {
        return s.getPadding(TOP) + s.getPadding(BOTTOM) + s.getMargin(TOP) + s.getMargin(BOTTOM);
    }

    protected Dimension calcPreferredSize() {
        ListModel m = model;
        Style s = getStyle();
        int width = 0;
        int selected = m.getSelectedIndex();
        for (int i = 0; i < m.getSize(); i++) {
            width = Math.max(width, stamp(m, i, i == selected).getPreferredSize().getWidth());
        }
        width += s.getPadding(LEFT) + s.getPadding(RIGHT) + s.getMargin(LEFT) + s.getMargin(RIGHT);
        contentHeight = rowOffsets(m)[m.getSize()] + vertical(s);
        return new Dimension(width, contentHeight);
    }

    /** The rows' height as last laid out or painted (the renderer is only used on the event thread). */
    protected Dimension getScrollDimension() {
        return new Dimension(getWidth(), contentHeight);
    }

    /** Keeps the list within the height of a container that does not scroll; what does not fit scrolls. */
    public void setSize(Dimension d) {
        int h = d.getHeight();
        Container parent = getParent();
        if (parent != null && !parent.isScrollable() && parent.getHeight() > 0 && getY() + h > parent.getHeight()) {
            h = Math.max(0, parent.getHeight() - getY());
        }
        super.setSize(new Dimension(d.getWidth(), h));
    }

    private boolean scrolls(int contentHeight) {
        return contentHeight > getHeight();
    }

    // ------------------------------------------------------------------ painting

    void paintBackground(Graphics g) {
        Style s = getStyle();
        g.setColor(s.getBgColor());
        g.fillRect(getX() + s.getMargin(LEFT), getY() + s.getMargin(TOP),
                getWidth() - s.getMargin(LEFT) - s.getMargin(RIGHT),
                getHeight() - s.getMargin(TOP) - s.getMargin(BOTTOM), s.getBgTransparency());
    }

    public void paint(Graphics g) {
        ListModel m = model;
        Style s = getStyle();
        int[] offsets = rowOffsets(m);
        int content = offsets[m.getSize()] + vertical(s);
        contentHeight = content;
        LookAndFeel laf = UIManager.getInstance().getLookAndFeel();
        boolean scrolls = scrolls(content);
        int left = getX() + s.getMargin(LEFT) + s.getPadding(LEFT);
        int rowWidth = getWidth() - s.getMargin(LEFT) - s.getMargin(RIGHT) - s.getPadding(LEFT) - s.getPadding(RIGHT)
                - (scrolls ? laf.getVerticalScrollWidth() : 0);
        int top = getY() + s.getMargin(TOP) + s.getPadding(TOP) - getScrollY();
        int selected = m.getSelectedIndex();
        for (int i = 0; i < m.getSize(); i++) {
            int y = top + offsets[i];
            int h = offsets[i + 1] - offsets[i];
            if (y + h < getY() || y > getY() + getHeight()) {
                continue;
            }
            if (i == selected) {
                Component focus = renderer.getListFocusComponent(this);
                if (focus != null) {
                    paintStamp(g, focus, left, y, rowWidth, h);
                }
            }
            paintStamp(g, stamp(m, i, i == selected), left, y, rowWidth, h);
        }
        if (scrolls) {
            laf.drawVerticalScroll(g, this, getScrollY() / (float) content, getHeight() / (float) content);
        }
    }

    private static void paintStamp(Graphics g, Component stamp, int x, int y, int w, int h) {
        stamp.setX(x);
        stamp.setY(y);
        stamp.setSize(new Dimension(Math.max(0, w), h));
        if (stamp instanceof Container) {
            ((Container) stamp).layoutContainer();
        }
        stamp.paintComponent(g);
    }

    // ------------------------------------------------------------------ input

    /** The row at a screen y, or -1. */
    int rowAt(int absY) {
        ListModel m = model;
        int[] offsets = rowOffsets(m);
        Style s = getStyle();
        int y = absY - getAbsoluteY() - s.getMargin(TOP) - s.getPadding(TOP) + getScrollY();
        for (int i = 0; i < m.getSize(); i++) {
            if (y >= offsets[i] && y < offsets[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    public void pointerPressed(int x, int y) {
        pressedRow = rowAt(y);
    }

    public void pointerReleased(int x, int y) {
        int row = rowAt(y);
        boolean fire = row >= 0 && pressedRow >= 0;
        pressedRow = -1;
        if (fire) {
            setSelectedIndex(row);
            fireActionEvent();
        }
    }

    void keyTyped(char c) {
        ListModel m = model;
        if (c == '\n' || c == ' ') {
            if (m.getSelectedIndex() >= 0) {
                fireActionEvent();
            }
        } else if ((c == '2' || c == 'j') && m.getSelectedIndex() < m.getSize() - 1) {
            setSelectedIndex(m.getSelectedIndex() + 1);
        } else if ((c == '8' || c == 'k') && m.getSelectedIndex() > 0) {
            setSelectedIndex(m.getSelectedIndex() - 1);
        }
    }
}
