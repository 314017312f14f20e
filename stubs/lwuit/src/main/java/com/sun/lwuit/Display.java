/*
 * Stand-in for LWUIT's com.sun.lwuit.Display: the one screen. init(container) puts one AWT
 * component (a Canvas filling the Xlet's java.awt.Container) into the container; it paints the
 * current Form (a shown Dialog over the form below it, which is dimmed) through an off-screen
 * buffer, and passes pointer and key events to the current Form. The AWT event thread is the
 * stand-in's event thread: callSerially queues on it, painting, layout and input run on it.
 * A timer on it (every 50 ms) asks the current form's registered animations to animate.
 */
package com.sun.lwuit;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class Display {
    private static final int ANIMATION_MS = 50;
    private static Display instance;

    private final Screen screen = new Screen();
    private volatile Form current;
    private boolean pureTouch;
    private javax.swing.Timer timer;

    private Display() {
    }

    /** Shows the display in the given java.awt.Container (a later call moves it to another container). */
    public static void init(Object container) {
        getInstance().attach((java.awt.Container) container);
    }

    public static synchronized Display getInstance() {
        if (instance == null) {
            instance = new Display();
        }
        return instance;
    }

    private synchronized void attach(java.awt.Container container) {
        if (screen.getParent() != container) {
            if (screen.getParent() != null) {
                screen.getParent().remove(screen);
            }
            current = null;
            container.setLayout(new java.awt.BorderLayout());
            container.add(screen, java.awt.BorderLayout.CENTER);
            container.validate();
        }
        if (timer == null) {
            timer = new javax.swing.Timer(ANIMATION_MS, e -> {
                Form f = current;
                if (f != null && f.animateAll()) {
                    repaint();
                }
            });
            timer.start();
        }
        repaint();
    }

    /** Runs r later on the event thread; returns at once. */
    public void callSerially(Runnable r) {
        EventQueue.invokeLater(r);
    }

    /** Recorded only: the stand-in always takes both pointer and keys. */
    public void setPureTouch(boolean pureTouch) {
        this.pureTouch = pureTouch;
    }

    /** The form (or dialog) on screen, or null. */
    public Form getCurrent() {
        return current;
    }

    /** Makes the form current; a dialog remembers the form it covers. */
    synchronized void setCurrent(Form f) {
        if (f instanceof Dialog && current != f) {
            ((Dialog) f).setUnder(current);
        }
        current = f;
        repaint();
    }

    /** Takes a closing dialog off the screen: the form it covered is current again. */
    synchronized void dialogClosed(Dialog d) {
        if (current == d) {
            current = d.getUnder();
        }
        repaint();
    }

    void repaint() {
        screen.repaint();
    }

    /** Whether the form is on the screen: the current one or one under a shown dialog. */
    boolean isShown(Form f) {
        for (Form c = current; c != null; c = c instanceof Dialog ? ((Dialog) c).getUnder() : null) {
            if (c == f) {
                return true;
            }
        }
        return false;
    }

    /** Lays out and paints a form at full size, or a dialog centred at its preferred size over its form. */
    private void paintForm(Form f, Graphics g, int w, int h) {
        if (f instanceof Dialog) {
            Form under = ((Dialog) f).getUnder();
            if (under != null) {
                paintForm(under, g, w, h);
            }
            g.setColor(0);
            g.fillRect(0, 0, w, h, 96);
            com.sun.lwuit.geom.Dimension p = f.getPreferredSize();
            int dw = Math.min(w - 20, Math.max(p.getWidth(), w / 2));
            f.setSize(new com.sun.lwuit.geom.Dimension(dw, h - 20));
            f.layoutContainer(); // its components' widths are known now, wrapped text asks for its lines
            int dh = Math.min(h - 20, f.getPreferredSize().getHeight());
            f.setX((w - dw) / 2);
            f.setY((h - dh) / 2);
            f.setSize(new com.sun.lwuit.geom.Dimension(dw, dh));
        } else {
            f.setX(0);
            f.setY(0);
            f.setSize(new com.sun.lwuit.geom.Dimension(w, h));
        }
        f.layoutContainer();
        f.paintComponent(g);
    }

    /** The AWT component the display paints on and takes input from. */
    private class Screen extends Canvas {
        private BufferedImage buffer;

        Screen() {
            setFocusable(true);
            MouseAdapter mouse = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                    pointer(e);
                }

                public void mouseReleased(MouseEvent e) {
                    pointer(e);
                }

                public void mouseDragged(MouseEvent e) {
                    pointer(e);
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
            addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    Form f = current;
                    if (f != null && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                        f.keyTyped(e.getKeyChar() == '\r' ? '\n' : e.getKeyChar());
                    }
                }
            });
        }

        private void pointer(MouseEvent e) {
            Form f = current;
            if (f != null) {
                f.pointerEvent(e.getID(), e.getX(), e.getY());
            }
        }

        public void update(java.awt.Graphics g) {
            paint(g);
        }

        public void paint(java.awt.Graphics g) {
            int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
            if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
                buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            }
            java.awt.Graphics2D bg = buffer.createGraphics();
            bg.setColor(java.awt.Color.BLACK);
            bg.fillRect(0, 0, w, h);
            Form f = current;
            if (f != null) {
                paintForm(f, new Graphics(bg), w, h);
            }
            bg.dispose();
            g.drawImage(buffer, 0, 0, null);
        }
    }
}
