/*
 * Declares the lifecycle of an event that can be started, optionally to fire once, and stopped.
 */
package javax.realtime;

public interface ActiveEvent {

    public boolean isActive();

    public boolean isRunning();

    public void start() throws IllegalStateException;

    public void start(boolean fireOnce) throws IllegalStateException;

    public boolean stop() throws IllegalStateException;

}
