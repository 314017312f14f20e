/*
 * Stand-in for LWUIT's com.sun.lwuit.plaf.UIManager: holds the current theme (a Hashtable of
 * entries as read by util.Resources) and makes the components' Styles from it.
 *
 * Theme keys: "<key>" applies to every component, "<UIID>.<key>" to one kind only, e.g.
 * "Title.bgColor". Keys: fgColor, bgColor, bgGradientEndColor (hex RRGGBB), transparency (0-255,
 * background opacity), padding, margin (pixels, all four sides). It also holds the LookAndFeel. UIIDs: Form, Title, Label, Button, TextField,
 * TextArea, Container, SoftButton (the command bar), Dialog, DialogTitle, VKB (keyboard keys).
 */
package com.sun.lwuit.plaf;

import java.util.Hashtable;

public class UIManager {
    private static final UIManager INSTANCE = new UIManager();

    /** The look without a theme: "<UIID>.<key>" or "<key>" as in a theme. */
    private static final Hashtable<String, String> DEFAULTS = new Hashtable<>();

    static {
        String[] d = {
            "fgColor", "000000", "bgColor", "ffffff", "transparency", "255", "padding", "4",
            "bgGradientEndColor", "c0c0c0", "margin", "0",
            "Form.bgColor", "e8e8e8",
            "Title.bgColor", "30507f", "Title.fgColor", "ffffff", "Title.padding", "6",
            "DialogTitle.bgColor", "30507f", "DialogTitle.fgColor", "ffffff",
            "SoftButton.bgColor", "303030", "SoftButton.fgColor", "ffffff", "SoftButton.padding", "6",
            "Label.transparency", "0", "Container.transparency", "0", "Container.padding", "0",
            "Button.bgColor", "d0d0d0", "VKB.bgColor", "d0d0d0", "VKB.padding", "2",
        };
        for (int i = 0; i < d.length; i += 2) {
            DEFAULTS.put(d[i], d[i + 1]);
        }
    }

    private Hashtable theme = new Hashtable();
    private int version;
    private volatile LookAndFeel lookAndFeel = new DefaultLookAndFeel();

    public static UIManager getInstance() {
        return INSTANCE;
    }

    /** Makes the given theme current; components repaint with it. A null theme is ignored. */
    public void setThemeProps(Hashtable themeProps) {
        if (themeProps == null) {
            return;
        }
        synchronized (this) {
            theme = new Hashtable(themeProps);
            version++;
        }
    }

    /** The look used for what components do not paint themselves (scroll bars). */
    public LookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(LookAndFeel lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    /** A new Style for a component of the given kind (used by Component). */
    public Style getComponentStyle(String uiid) {
        Style s = new Style(uiid);
        update(s);
        return s;
    }

    /** Takes the values of the current theme into a style, unless the style is up to date. */
    synchronized void update(Style s) {
        if (s.version == version) {
            return;
        }
        s.version = version;
        if ((s.modified & Style.FG) == 0) {
            s.fgColor = Integer.parseInt(lookup(s.uiid, "fgColor"), 16) & 0xffffff;
        }
        if ((s.modified & Style.BG) == 0) {
            s.bgColor = Integer.parseInt(lookup(s.uiid, "bgColor"), 16) & 0xffffff;
        }
        if ((s.modified & Style.TRANSPARENCY) == 0) {
            s.bgTransparency = Integer.parseInt(lookup(s.uiid, "transparency"));
        }
        if ((s.modified & Style.PADDING) == 0) {
            // A padding or margin given as four comma-separated values, as LWUIT themes write it,
            // is not read here: it throws NumberFormatException.
            java.util.Arrays.fill(s.padding, Integer.parseInt(lookup(s.uiid, "padding")));
        }
        if ((s.modified & Style.GRADIENT) == 0) {
            s.gradientEnd = Integer.parseInt(lookup(s.uiid, "bgGradientEndColor"), 16) & 0xffffff;
        }
        if ((s.modified & Style.MARGIN) == 0) {
            java.util.Arrays.fill(s.margin, Integer.parseInt(lookup(s.uiid, "margin")));
        }
    }

    private String lookup(String uiid, String key) {
        Object v = theme.get(uiid + "." + key);
        if (v == null) {
            v = theme.get(key);
        }
        if (v == null) {
            v = DEFAULTS.get(uiid + "." + key);
        }
        if (v == null) {
            v = DEFAULTS.get(key);
        }
        return v.toString().trim();
    }
}
