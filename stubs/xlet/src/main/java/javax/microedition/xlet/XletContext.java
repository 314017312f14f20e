/* Stand-in of the JSR 217 Xlet API (javax.microedition.xlet), which the platform's Xlet manager provides. */
package javax.microedition.xlet;

import java.awt.Container;

/** What the Xlet manager gives an Xlet: its screen, its properties and the way to report state changes. */
public interface XletContext {
    Container getContainer() throws UnavailableContainerException;

    Object getXletProperty(String key);

    void notifyPaused();

    /**
     * Unlike the JSR 217 XletContext, this stub has no resumeRequest.
     */
    void notifyDestroyed();
}
