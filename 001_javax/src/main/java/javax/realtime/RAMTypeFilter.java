package javax.realtime;

class RAMTypeFilter extends NotRemovableTypeFilter {
  
  RAMTypeFilter() {
    // nop
  } 

  /**
   * Checks whether the given range of memory can be accessed.
   * @param inBase The base address of the range of memory to be searched.
   * @param inSize The size of the range.
   * @return inBase if the range can be accessed, otherwise -1
   */
  public long find(long inBase, long inSize){
    PhysicalMemoryManager.check(inBase,inSize);
    long result =-1;
    if (MemoryArea.checkAccess(inBase, inSize))
      result=inBase; 
    return result;
  }  
    
  
  
  /**
   * Checks whether the given range of memory can be accessed.
   * @param inBase The base address of the range of memory.
   * @param inSize The size of the range.
   * @return true if the range of memory can be accessed
   */
  public boolean contains(long inBase, long inSize){
        return MemoryArea.checkAccess(inBase, inSize);
  }
}
