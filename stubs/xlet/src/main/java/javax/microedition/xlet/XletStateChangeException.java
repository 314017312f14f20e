/* Stand-in of the JSR 217 Xlet API (javax.microedition.xlet), which the platform's Xlet manager provides. */
package javax.microedition.xlet;

/** Thrown by an Xlet that cannot make the requested state change. */
public class XletStateChangeException extends Exception {
    private static final long serialVersionUID = 1L;

    public XletStateChangeException() {
    }

    public XletStateChangeException(String message) {
        super(message);
    }
}
