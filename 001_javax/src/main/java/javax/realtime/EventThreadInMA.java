package javax.realtime;

/**
 * The event-dispatch thread slot of a memory area (MemoryArea.eventThread()).
 * In the Jamaica VM the VM fills it; 001 only passes it around.
 */
class EventThreadInMA
{
}
