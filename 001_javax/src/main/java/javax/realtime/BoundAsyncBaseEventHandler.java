package javax.realtime;

/**
 * Marks event handlers that are permanently bound to a dedicated thread of
 * their own (never a shared pooled thread).
 */
public interface BoundAsyncBaseEventHandler
{
}
