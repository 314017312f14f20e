package com.norrerel.util;

public class BinaryFunctionCache {

  static final int LOG2_OF_NUM_ENTRIES = 16; 
  static final int NUM_ENTRIES = (1 << LOG2_OF_NUM_ENTRIES);
  static final int MAX_ENTRY = NUM_ENTRIES - 1;

  static final boolean SHOW_STATISTICS = false;
  static final boolean DISABLE = false;

  //a[i * 4] = first argument, a[i * 4 + 1] = second argument,
  //a[i * 4 + 2] = result, a[i * 4 + 3] unused
  Object values[] = new Object[4 * NUM_ENTRIES];
  int requests, hits, puts, collisions; //for statistics
  String name_;

  public BinaryFunctionCache (String name) {
    name_ = name;
  }

  public void add (Object a, Object b, Object result) {
    int ha = a.hashCode();
    int hb = b.hashCode();
    int i = ((ha << 9) ^ hb);
    // slot start, a multiple of 4 within the array
    i = (i ^ (i >> LOG2_OF_NUM_ENTRIES)) & 0x3fffc;
    values[i + 0] = a;
    values[i + 1] = b;
    values[i + 2] = result;
  }

  public Object get (Object a, Object b) {
    int ha = a.hashCode();
    int hb = b.hashCode();
    int i = ((ha << 9) ^ hb);
    // slot start, a multiple of 4 within the array
    i = (i ^ (i >> LOG2_OF_NUM_ENTRIES)) & 0x3fffc;
    Object result = null;
    if (a == values[i + 0] && b == values[i + 1]) {
      result = values[i + 2];
    }
    return result;
  }
}
