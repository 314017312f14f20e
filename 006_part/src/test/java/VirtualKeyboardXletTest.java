/*
 * Drives the VirtualKeyboardTest xlet with real mouse clicks from an AWT Robot. It types h and i
 * on the on-screen keyboard, closes it, and checks that Send shows the text in a dialog. It then
 * reopens the keyboard from the field, deletes both letters and checks the message for an empty
 * field. LWUIT components are found by walking the current form, their centres become screen
 * points through the runner frame's component, and every step waits for the expected form before
 * going on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norrerel.xlet.manager.XletRunner;
import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;
import com.sun.lwuit.impl.midp.VirtualKeyboard;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs VirtualKeyboardTest under the Xlet runner and uses it with the (X server's) mouse. */
public class VirtualKeyboardXletTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Taken when the test object is built, before the xlet is initialised.
     */
    private final Display display = Display.getInstance();
    /**
     * Set once the runner's frame exists; click uses it to turn LWUIT coordinates into screen
     * coordinates.
     */
    private java.awt.Component screen;

    @Test(timeout = 60000)
    public void typesOnTheKeyboardAndSends() throws Exception {
        XletRunner runner = new XletRunner("VirtualKeyboardTest", null, home.getRoot());
        runner.init();
        runner.start();
        try {
            screen = runner.getFrame().getComponent(0);
            // The keyboard is current as soon as the xlet starts, before its own form is.
            waitFor("keyboard at start", () -> display.getCurrent() instanceof VirtualKeyboard);
            press(key("h"));
            press(key("i"));
            press(key("Close"));
            waitFor("form after the keyboard", () -> "Sample".equals(display.getCurrent().getTitle()));
            Form form = display.getCurrent();
            assertEquals("hi", ((TextField) form.getComponentAt(0)).getText());
            sendAndGoBack(form, "hi");

            press(form.getComponentAt(0)); // the field's listener opens the keyboard again
            waitFor("keyboard on the field's press", () -> display.getCurrent() instanceof VirtualKeyboard);
            press(key("Del"));
            press(key("Del"));
            press(key("Close"));
            // Two Del presses remove both letters of hi; the wait checks both that the form is
            // back and that its field is empty.
            waitFor("empty field", () -> display.getCurrent() == form && ((TextField) form.getComponentAt(0)).getText().isEmpty());
            sendAndGoBack(form, "Nothing to Send");
        } finally {
            runner.destroy();
        }
    }

    /** Presses Send, reads the dialog's label, presses its "back" command (at the bottom). */
    private void sendAndGoBack(Form form, String expected) throws Exception {
        // Component 1 of the form is pressed as the Send button, and component 0 of the dialog is
        // read as the message label.
        press(form.getComponentAt(1));
        waitFor("dialog", () -> "Sending SMS".equals(display.getCurrent().getTitle()));
        Form dialog = display.getCurrent();
        assertEquals(expected, ((Label) dialog.getComponentAt(0)).getText());
        // The back command is clicked at the dialog's horizontal middle, 5 px above its bottom
        // edge.
        click(dialog.getX() + dialog.getWidth() / 2, dialog.getY() + dialog.getHeight() - 5);
        waitFor("back to the form", () -> display.getCurrent() == form);
    }

    private Component key(String text) throws InterruptedException {
        Component[] found = new Component[1];
        // Waits until a matching Button exists and has been laid out with a non-zero width,
        // because before layout its position would send the click to the wrong place.
        waitFor("key " + text, () -> (found[0] = find(display.getCurrent(), text)) != null && found[0].getWidth() > 0);
        return found[0];
    }

    /**
     * Searches depth first: a container child is searched in turn and a leaf child is tested
     * itself, so a Container is never matched; the first Button whose text equals text is
     * returned, else null.
     */
    private static Component find(Container c, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponentAt(i);
            Component hit = child instanceof Container ? find((Container) child, text) : child;
            if (hit instanceof Button && ((Button) hit).getText().equals(text)) {
                return hit;
            }
        }
        return null;
    }

    private void press(Component c) throws Exception {
        // Clicks the centre of the component, using its absolute coordinates within the LWUIT
        // display.
        click(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
    }

    private void click(int x, int y) throws Exception {
        Point p = screen.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // waitForIdle lets the AWT event queue process the press and release before the next step.
        robot.waitForIdle();
    }

    /**
     * Polls every 20 ms and fails once 5 s have passed; the condition is checked before the
     * deadline, so a condition that is already true returns without sleeping.
     */
    private static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }
}
