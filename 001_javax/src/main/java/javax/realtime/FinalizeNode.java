package javax.realtime;

/**
 * A node of a scoped memory area's list of objects waiting to be finalized
 * when the scope is left. The VM appends the nodes; ScopedMemory drains the
 * list (a node with a null next ends it).
 */
class FinalizeNode
{
  /** The object to finalize. */
  Object object;

  /** The next node of the list. */
  FinalizeNode next;

  FinalizeNode()
  {
  }
}
