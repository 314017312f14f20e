/*
 * Stand-in for LWUIT's com.sun.lwuit.list.ListCellRenderer: gives the component that paints one
 * row of a List. The component is a "rubber stamp": the same instance may come back for every
 * row, filled with that row's value, and the List paints it at the row's place.
 */
package com.sun.lwuit.list;

import com.sun.lwuit.Component;
import com.sun.lwuit.List;

public interface ListCellRenderer {
    Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected);

    /** A component painted under the selected row, or null. */
    Component getListFocusComponent(List list);
}
