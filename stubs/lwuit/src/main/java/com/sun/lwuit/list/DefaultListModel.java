/*
 * Stand-in for LWUIT's com.sun.lwuit.list.DefaultListModel: a ListModel over a java.util list;
 * the first item is selected once there is one.
 */
package com.sun.lwuit.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultListModel implements ListModel {
    private final List<Object> items = new ArrayList<Object>();
    private int selectedIndex;

    public DefaultListModel() {
    }

    public DefaultListModel(Object[] items) {
        this.items.addAll(Arrays.asList(items));
    }

    public synchronized Object getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized int getSize() {
        return items.size();
    }

    public synchronized int getSelectedIndex() {
        return items.isEmpty() ? -1 : Math.min(selectedIndex, items.size() - 1);
    }

    public synchronized void setSelectedIndex(int index) {
        // In this stub a negative index is stored as 0 and no selection listeners are notified,
        // unlike LWUIT's model.
        selectedIndex = Math.max(0, index);
    }

    public synchronized void addItem(Object item) {
        items.add(item);
    }
}
