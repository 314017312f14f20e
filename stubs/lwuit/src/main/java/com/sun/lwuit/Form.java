/*
 * Stand-in for LWUIT's com.sun.lwuit.Form: a screen with a title bar on top, a content pane
 * (addComponent/setLayout act on it) and, when it has commands, a command bar at the bottom with
 * one soft button per command. Pressing a soft button calls the command listeners with an
 * ActionEvent whose getCommand() is that command. show() makes the form the current one.
 * The form sends the pointer to the component under it and typed keys to the focused component;
 * animations registered with registerAnimated repaint on the display's timer.
 */
package com.sun.lwuit;

import com.sun.lwuit.animations.Animation;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.Layout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Form extends Container {
    private final Label title;
    private final Container contentPane = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    private final Container commandBar = new Container(new BoxLayout(BoxLayout.X_AXIS));
    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private final List<ActionListener> commandListeners = new CopyOnWriteArrayList<>();
    private final List<Animation> animations = new CopyOnWriteArrayList<>();
    private final List<ActionListener> dragListeners = new CopyOnWriteArrayList<>();
    private volatile Command backCommand;
    private Component focused;
    private Component pressed;

    Form(String uiid, String titleUIID, String title) {
        super(uiid, null);
        this.title = new Label(titleUIID, title);
        this.title.setParent(this);
        contentPane.setParent(this);
        commandBar.setParent(this);
    }

    public Form() {
        this("");
    }

    public Form(String title) {
        this("Form", "Title", title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public String getTitle() {
        return title.getText();
    }

    public void setLayout(Layout layout) {
        contentPane.setLayout(layout);
    }

    public void addComponent(Component c) {
        contentPane.addComponent(c);
    }

    public void addComponent(Object constraint, Component c) {
        contentPane.addComponent(constraint, c);
    }

    public void removeComponent(Component c) {
        contentPane.removeComponent(c);
    }

    public int getComponentCount() {
        return contentPane.getComponentCount();
    }

    public Component getComponentAt(int index) {
        return contentPane.getComponentAt(index);
    }

    /** Adds a soft button for the command to the command bar. */
    public void addCommand(final Command cmd) {
        // Each command gets its own soft button here, while LWUIT shows only a few soft buttons
        // and moves further commands into a menu.
        commands.add(cmd);
        Button b = new Button("SoftButton", cmd.getCommandName());
        b.setAlignment(CENTER);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionCommand(cmd);
            }
        });
        commandBar.addComponent(b);
    }

    public void addCommandListener(ActionListener l) {
        commandListeners.add(l);
    }

    /** The command that the back key (Esc) presses. */
    public void setBackCommand(Command cmd) {
        backCommand = cmd;
    }

    /** Told (source: the form) of every pointer drag on the form, before the dragged component. */
    public void addPointerDraggedListener(ActionListener l) {
        dragListeners.add(l);
    }

    public void setScrollable(boolean scrollable) {
        contentPane.setScrollable(scrollable);
    }

    /** Called when a command of this form is pressed: tells the command listeners. */
    void actionCommand(Command cmd) {
        // Only the form's command listeners hear the command here, while LWUIT also calls the
        // pressed command's own actionPerformed first.
        ActionEvent e = new ActionEvent(cmd);
        for (ActionListener l : commandListeners) {
            l.actionPerformed(e);
        }
    }

    /** The animation is asked to animate (and repainted if it says so) on each timer tick while the form is shown. */
    public void registerAnimated(Animation a) {
        animations.add(a);
    }

    /** True if one of the registered animations wants a repaint. */
    boolean animateAll() {
        boolean any = false;
        for (Animation a : animations) {
            any |= a.animate();
        }
        return any;
    }

    public void show() {
        Display.getInstance().setCurrent(this);
    }

    protected Dimension calcPreferredSize() {
        Dimension t = titleSize(), c = contentPane.getPreferredSize(), b = barSize();
        return new Dimension(Math.max(t.getWidth(), Math.max(c.getWidth(), b.getWidth())),
                t.getHeight() + c.getHeight() + b.getHeight());
    }

    private Dimension titleSize() {
        return title.getText().isEmpty() ? new Dimension(0, 0) : title.getPreferredSize();
    }

    private Dimension barSize() {
        return commands.isEmpty() ? new Dimension(0, 0) : commandBar.getPreferredSize();
    }

    /** Places the title, the content pane and the command bar (soft buttons of equal width). */
    void layoutContainer() {
        int w = getWidth(), h = getHeight();
        int titleH = titleSize().getHeight(), barH = barSize().getHeight();
        title.setX(0);
        title.setY(0);
        title.setSize(new Dimension(w, titleH));
        commandBar.setX(0);
        commandBar.setY(h - barH);
        commandBar.setSize(new Dimension(w, barH));
        int n = commandBar.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component b = commandBar.getComponentAt(i);
            b.setX(i * w / n);
            b.setY(0);
            b.setSize(new Dimension((i + 1) * w / n - i * w / n, barH));
        }
        contentPane.setX(0);
        contentPane.setY(titleH);
        contentPane.setSize(new Dimension(w, h - titleH - barH));
        contentPane.layoutContainer();
    }

    public void paint(Graphics g) {
        g.translate(getX(), getY());
        title.paintComponent(g);
        contentPane.paintComponent(g);
        commandBar.paintComponent(g);
        g.translate(-getX(), -getY());
    }

    Component componentAt(int absX, int absY) {
        if (!contains(absX, absY)) {
            return null;
        }
        Component hit = commandBar.componentAt(absX, absY);
        if (hit == null) {
            hit = contentPane.componentAt(absX, absY);
        }
        return hit == null ? this : hit;
    }

    /** A pointer event from the display, in screen coordinates. */
    void pointerEvent(int type, int x, int y) {
        if (type == java.awt.event.MouseEvent.MOUSE_PRESSED) {
            pressed = componentAt(x, y);
            if (pressed != null && pressed.isFocusable()) {
                setFocused(pressed);
            }
            if (pressed != null) {
                pressed.pointerPressed(x, y);
            }
        } else if (pressed != null && type == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
            for (ActionListener l : dragListeners) {
                l.actionPerformed(new ActionEvent(this));
            }
            pressed.pointerDragged(x, y);
        } else if (pressed != null && type == java.awt.event.MouseEvent.MOUSE_RELEASED) {
            Component p = pressed;
            pressed = null;
            p.pointerReleased(x, y);
        }
        repaint();
    }

    private void setFocused(Component c) {
        if (focused != null) {
            focused.setFocus(false);
        }
        focused = c;
        c.setFocus(true);
    }

    /** A typed key from the display: goes to the focused component (the first editable text if none). */
    void keyTyped(char c) {
        Command back = backCommand;
        if (c == 27 && back != null) {
            actionCommand(back);
            return;
        }
        if (focused == null) {
            Component first = firstFocusable(contentPane);
            if (first == null) {
                return;
            }
            setFocused(first);
        }
        focused.keyTyped(c);
        repaint();
    }

    private static Component firstFocusable(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponentAt(i);
            if (child instanceof TextArea && child.isFocusable()) {
                return child;
            }
            if (child instanceof Container) {
                Component inner = firstFocusable((Container) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
