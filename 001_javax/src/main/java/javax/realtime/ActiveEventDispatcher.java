/*
 * Abstract base for dispatchers that register and deregister event sources of type T and can be
 * destroyed. Subclasses implement all three operations, and each may throw IllegalStateException.
 */
package javax.realtime;

public abstract class ActiveEventDispatcher<T> {

	protected ActiveEventDispatcher(SchedulingParameters sp) {
		}

    public abstract void register( T eventSource )  throws RegistrationException,
                                                IllegalStateException,IllegalArgumentException;

    public abstract void deregister( T eventSource) throws DeregistrationException,
                                                   IllegalStateException,IllegalArgumentException;

    public abstract void destroy() throws IllegalStateException;
     
}
