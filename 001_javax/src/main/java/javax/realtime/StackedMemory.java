package javax.realtime;

/**
 * Scoped memory without a backing store of its own: its memory is carved
 * from the backing store of the scope it is entered from.
 */
class StackedMemory extends ScopedMemory
{
  StackedMemory(long size, Runnable logic)
  {
    super(size, logic);
  }
}
