/* Stand-in of the JSR 217 Xlet API (javax.microedition.xlet), which the platform's Xlet manager provides. */
package javax.microedition.xlet;

/** The life cycle an Xlet manager drives: initXlet, startXlet, pauseXlet, destroyXlet. */
public interface Xlet {
    void initXlet(XletContext ctx) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
