/*
 * Keeps one shared holder for a MemoryAreaSecrets accessor that gets or sets internal MemoryArea
 * values: index, size in bytes and block count. getSharedSecrets hands the holder only to callers
 * with no class loader. setMemoryAreaSecrets must run exactly once, before any
 * getMemoryAreaSecrets call; a second set, or a get before the set, throws InternalError.
 */
package com.norrerel.jamaica.realtime;

import javax.realtime.MemoryArea;

import sun.reflect.Reflection;

public class MemoryAreaSharedSecrets {

  public static interface MemoryAreaSecrets {
    public int getIndex(MemoryArea m);
    public void setSizeInBytes(MemoryArea m, long sizeInBytes);
    public int getNumBlocks(MemoryArea m);
    public void setNumBlocks(MemoryArea m, int numBlocks);
  }

  private static final MemoryAreaSharedSecrets SECRETS;

  static {
    SECRETS = new MemoryAreaSharedSecrets();
  }

  private MemoryAreaSecrets memoryAreaSecrets;

  private MemoryAreaSharedSecrets() {
  }

  public static MemoryAreaSharedSecrets getSharedSecrets() {
    // Depth 2 is the class that called getSharedSecrets; a null loader means the bootstrap loader,
    // so classes from any other loader get SecurityException.
    Class caller = Reflection.getCallerClass(2);
    if (caller.getClassLoader() != null) {
      throw new SecurityException("MemoryAreaSharedSecrets");
    }
    return SECRETS;
  }

  public void setMemoryAreaSecrets(MemoryAreaSecrets memoryAreaSecrets) {
    if (this.memoryAreaSecrets != null)
      throw new InternalError("memory area secrets already set");
    this.memoryAreaSecrets = memoryAreaSecrets;
  }

  public MemoryAreaSecrets getMemoryAreaSecrets() {
    if (memoryAreaSecrets == null)
      throw new InternalError("memory area secrets not set");
    return memoryAreaSecrets;
  }

}
