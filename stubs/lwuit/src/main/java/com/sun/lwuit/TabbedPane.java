/*
 * Stand-in for LWUIT's com.sun.lwuit.TabbedPane: a row of tabs on top and, below it, the
 * component of the selected tab. A press and release on a tab selects it. The first added tab is
 * selected.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public class TabbedPane extends Container {
    private final Container tabBar = new Container(new BoxLayout(BoxLayout.X_AXIS));
    private final java.util.List<String> titles = new CopyOnWriteArrayList<String>();
    private final java.util.List<Component> contents = new CopyOnWriteArrayList<Component>();
    private volatile int selected = -1;

    /** A tab: a button marked while its tab is the selected one. */
    private class Tab extends Button {
        private final int index;

        Tab(String title, int index) {
            super("Tab", title);
            this.index = index;
            setAlignment(CENTER);
        }

        void paintBackground(Graphics g) {
            super.paintBackground(g);
            if (index == selected) {
                g.setColor(getStyle().getFgColor());
                g.fillRect(getX() + 2, getY() + getHeight() - 4, getWidth() - 4, 3, 255);
            }
        }
    }

    public TabbedPane() {
        super("TabbedPane", new BorderLayout());
        addComponent(BorderLayout.NORTH, tabBar);
    }

    public void addTab(String title, Component content) {
        final int index = titles.size();
        titles.add(title);
        contents.add(content);
        Tab tab = new Tab(title, index);
        tab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setSelectedIndex(index);
            }
        });
        tabBar.addComponent(tab);
        if (selected < 0) {
            setSelectedIndex(0);
        }
    }

    public int getTabCount() {
        return titles.size();
    }

    public String getTabTitle(int index) {
        return titles.get(index);
    }

    public Component getTabComponentAt(int index) {
        return contents.get(index);
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** Shows the component of the tab at the index. */
    public synchronized void setSelectedIndex(int index) {
        if (selected >= 0) {
            removeComponent(contents.get(selected));
        }
        selected = index;
        addComponent(BorderLayout.CENTER, contents.get(index));
    }
}
