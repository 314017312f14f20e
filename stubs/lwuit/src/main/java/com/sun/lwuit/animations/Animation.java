/*
 * Stand-in for LWUIT's com.sun.lwuit.animations.Animation: something a Form redraws on a timer
 * (Form.registerAnimated). Every Component is one.
 */
package com.sun.lwuit.animations;

import com.sun.lwuit.Graphics;

public interface Animation {
    /** Called on each tick of the animation timer; true asks for a repaint. */
    boolean animate();

    void paint(Graphics g);
}
