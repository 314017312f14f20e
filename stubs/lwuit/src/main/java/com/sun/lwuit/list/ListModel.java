/*
 * Stand-in for LWUIT's com.sun.lwuit.list.ListModel: the items a List shows and which one is selected.
 */
package com.sun.lwuit.list;

public interface ListModel {
    /** The item at the index, or null outside 0..getSize()-1. */
    Object getItemAt(int index);

    int getSize();

    /** -1 when nothing is selected. */
    int getSelectedIndex();

    void setSelectedIndex(int index);

    void addItem(Object item);
}
