/* Stand-in of the JSR 217 Xlet API (javax.microedition.xlet), which the platform's Xlet manager provides. */
package javax.microedition.xlet;

/** Thrown by XletContext.getContainer when the Xlet cannot have a screen. */
public class UnavailableContainerException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnavailableContainerException() {
    }
}
