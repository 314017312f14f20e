/*
 * Stand-in for LWUIT's com.sun.lwuit.impl.midp.VirtualKeyboard: an on-screen keyboard, a Dialog
 * of key buttons over the form. A line on top shows the bound field's text; each character key
 * appends its character to the field, "Del" deletes the last one, "Space" adds a blank and
 * "Close" closes the keyboard (showDialog() then returns).
 */
package com.sun.lwuit.impl.midp;

import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;

public class VirtualKeyboard extends Dialog {
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm.,"};
    private static final int KEY_W = 40, KEY_H = 30;

    private final Label preview = new Label("");
    private volatile TextField field;

    public VirtualKeyboard() {
        addComponent(preview);
        for (String row : ROWS) {
            Container keys = new Container(new BoxLayout(BoxLayout.X_AXIS));
            for (char c : row.toCharArray()) {
                keys.addComponent(key(String.valueOf(c), KEY_W, () -> type(c)));
            }
            addComponent(keys);
        }
        Container last = new Container(new BoxLayout(BoxLayout.X_AXIS));
        last.addComponent(key("Space", KEY_W * 4, () -> type(' ')));
        last.addComponent(key("Del", KEY_W * 2, this::delete));
        last.addComponent(key("Close", KEY_W * 2, this::dispose));
        addComponent(last);
    }

    private static Component key(String label, int width, Runnable action) {
        Button b = new Button(label);
        b.setAlignment(Component.CENTER);
        b.setPreferredSize(new Dimension(width, KEY_H));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                action.run();
            }
        });
        return b;
    }

    /** The field the keys type into. */
    public void setTextField(TextField field) {
        this.field = field;
        preview.setText(field == null ? "" : field.getText());
    }

    private void type(char c) {
        TextField f = field;
        if (f != null) {
            f.setText(f.getText() + c);
            preview.setText(f.getText());
        }
    }

    private void delete() {
        TextField f = field;
        if (f != null && !f.getText().isEmpty()) {
            f.setText(f.getText().substring(0, f.getText().length() - 1));
            preview.setText(f.getText());
        }
    }
}
