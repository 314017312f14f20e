/*
 * Checks the behaviour of the com.norrerel.util collections through small worked cases: an
 * int-to-int map, dense object indexes, canonical constant sets, counting and weak sets, sorted
 * arrays and a sparse boolean matrix, a transitive order, a function cache, list helpers and Pair
 * equality. Package-private add methods are called by reflection.
 */
package com.norrerel.util;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** The collections of com.norrerel.util. */
public class CollectionsTest {

  @Test
  public void integerMapMapsIntsToInts() {
    IntegerMap m = new IntegerMap();
    for (int k = -500; k < 500; k++) {
      // put returns the previous value, 0 for a new key; values are 2k+1, so key 0 holds 1 and key
      // -500 holds -999.
      assertEquals(0, m.put(k, k * 2 + 1));
    }
    assertEquals(1000, m.size());
    assertEquals(1, m.get(0));
    assertEquals(-999, m.get(-500));
    // Key 3 held 3*2+1 = 7, which put returns while storing 8.
    assertEquals(7, m.put(3, 8));
    assertEquals(8, m.remove(3));
    assertFalse(m.containsKey(3));
    // An absent key also reads as 0, so only containsKey tells it apart from a stored 0.
    assertEquals(0, m.get(3));
    assertTrue(m.containsKey(499));
    assertEquals(999, m.size());
  }

  @Test
  public void indexMapsNumberObjectsDensely() {
    Map2Int<String> m = new Map2Int<String>();
    m.add("a");
    m.add("b");
    m.add("c");
    // Adding "a" again does not grow the map; indexes follow first insertion: a=0, b=1, c=2.
    m.add("a");
    assertEquals(3, m.size());
    assertEquals(1, m.get("b"));
    m.remove("a");
    // Removing "a" frees index 0 and "c", the last element, takes it, while "b" keeps 1.
    assertEquals("c", m.get(0));
    assertEquals(0, m.get("c"));
    assertFalse(m.has("a"));

    IndexMap<String> im = new IndexMap<String>();
    im.add("x");
    im.add("y");
    // Unlike Map2Int, invalidating "x" leaves "y" at index 1 instead of moving it.
    im.invalidate("x");
    assertFalse(im.has("x"));
    assertEquals(1, im.get("y"));
  }

  @Test
  public void constantSetsAreCanonical() {
    ConstantSet empty = new ConstantSet();
    ConstantSet ab = empty.plus("a").plus("b");
    // The same members added in any order must give the identical instance, which is what
    // assertSame checks.
    assertSame(ab, empty.plus("b").plus("a"));
    ConstantSet bc = empty.plus("b").plus("c");
    // {a,b} intersected with {b,c} is {b}, and must be the instance already produced by
    // empty.plus("b").
    assertSame(empty.plus("b"), ab.intersect(bc));
    ConstantSet abc = ab.union(bc);
    assertTrue(abc.contains("a") && abc.contains("c"));
    assertFalse(ab.contains("c"));
    // {a,b} union {b,c} and {b,c} plus "a" must again be one instance.
    assertSame(abc, bc.plus("a"));
  }

  @Test
  public void countingAndWeakSets() {
    CountingSet cs = new CountingSet();
    // Counts come out as x 3, y 2, z 1: 3 distinct strings, 6 in total, and sortedArray is
    // expected in ascending count, z, y, x.
    for (String s : new String[] { "x", "y", "x", "z", "x", "y" }) {
      cs.add(s);
    }
    assertEquals(3, cs.count("x"));
    assertEquals(3, cs.size());
    assertEquals(6, cs.totalSize());
    assertEquals(Arrays.asList("z", "y", "x"), Arrays.asList(cs.sortedArray()));

    // A minimal entry whose get returns itself and whose equality and hash come from its string.
    class E implements WeakSet.Entry {
      final String s;
      E(String s) { this.s = s; }
      public WeakSet.Entry get() { return this; }
      public boolean equals(Object o) { return o instanceof E && ((E) o).s.equals(s); }
      public int hashCode() { return s.hashCode(); }
    }
    // In both modes a second, equal entry must return the first one already entered and leave the
    // size at 1.
    for (boolean weak : new boolean[] { false, true }) {
      WeakSet ws = new WeakSet(weak);
      E first = new E("k");
      assertSame(first, ws.enter(first));
      assertSame(first, ws.enter(new E("k")));
      assertEquals(1, ws.size());
      assertSame(first, ws.iterator().next());
    }
  }

  @Test
  public void sortedPowerArraysAndSparseMatrix() throws Exception {
    PsArray<Integer> ps = new PsArray<Integer>();
    Method add = PsArray.class.getDeclaredMethod("add", Comparable.class);
    add.setAccessible(true);
    // Seven inserts with 3 twice give 6 elements; get(9) looks up by value, since there is no
    // position 9.
    for (int i : new int[] { 5, 3, 9, 1, 3, 7, 2 }) {
      add.invoke(ps, i);
    }
    assertEquals(6, ps.size());
    assertTrue(ps.contains(7) && ps.contains(1) && !ps.contains(4));
    assertEquals(Integer.valueOf(9), ps.get(9));

    SparseBooleanMatrix m = new SparseBooleanMatrix();
    // Column 2 is set twice in row 4, so the row holds 0, 2, 5, 8 and 13; visitRow must visit each
    // once, and (1, 0) lies in another row.
    for (int col : new int[] { 8, 2, 5, 2, 0, 13 }) {
      m.set(col, 4);
    }
    m.set(1, 0);
    final TreeSet<Integer> row = new TreeSet<Integer>();
    final int[] visits = new int[1];
    m.visitRow(4, new IntegerVisitor() {
        public void visit(int v) { row.add(v); visits[0]++; }
      });
    assertEquals(new TreeSet<Integer>(Arrays.asList(0, 2, 5, 8, 13)), row);
    assertEquals(5, visits[0]);
  }

  @Test
  public void relationsAreTransitive() {
    HalfOrder h = new HalfOrder();
    // add returns true for a new relation and false when it is already implied, as a < c is after
    // a < b and b < c; adding the reverse c < a must throw.
    assertTrue(h.add("a", "b"));
    assertTrue(h.add("b", "c"));
    assertTrue(h.lessThan("a", "c"));
    assertFalse(h.lessThan("c", "a"));
    assertFalse(h.add("a", "c"));
    try {
      h.add("c", "a");
      fail("contradiction accepted");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void relationsCloseBothSidesOfAnAddedPair() {
    HalfOrder h = new HalfOrder();
    h.add("a", "b");
    h.add("c", "d");
    // b < c links the chains a < b and c < d, so a < d follows only if the closure joins
    // everything below b with everything above c.
    h.add("b", "c");
    assertTrue(h.lessThan("a", "d"));
  }

  @Test
  public void cacheListHelperAndPair() {
    BinaryFunctionCache c = new BinaryFunctionCache("t");
    Object a = new Object(), b = new Object();
    // Keys are ordered pairs, so (b, a) has no entry and gives null.
    c.add(a, b, "r");
    assertEquals("r", c.get(a, b));
    assertNull(c.get(b, a));

    // Three elements give three pairs, and the test expects {2, 3} last.
    ArrayList<Object[]> pairs = ListHelper.combinations2(Arrays.asList(1, 2, 3));
    assertEquals(3, pairs.size());
    assertArrayEquals(new Object[] { 2, 3 }, pairs.get(2));
    @SuppressWarnings("unchecked")
    List<Object>[] lists = new List[] { Arrays.asList("x", "y"), Arrays.asList(1, 2, 3) };
    // One pick from each list: 2 × 3 = 6 combinations.
    ArrayList<Object[]> all = ListHelper.distribute(lists);
    assertEquals(6, all.size());
    final List<Integer> seen = new ArrayList<Integer>();
    // The walk stops when visit returns false: 1 continues, 2 stops it, and 3 is never visited.
    ListHelper.walkList(Arrays.asList(1, 2, 3), new Visitor<Integer>() {
        public boolean visit(Integer i) { seen.add(i); return i < 2; }
      });
    assertEquals(Arrays.asList(1, 2), seen);

    Pair<Object, Object> p = new Pair<Object, Object>(a, b);
    assertEquals(p, new Pair<Object, Object>(a, b));
    assertEquals(p.hashCode(), new Pair<Object, Object>(a, b).hashCode());
    // Components are compared in order, so swapping them gives an unequal pair.
    assertNotEquals(p, new Pair<Object, Object>(b, a));
  }

  @Test
  public void pairsOfEqualComponentsAreEqual() {
    // new String and 1000, which lies outside Integer's small-value cache, give distinct but equal
    // components, so equality must use equals; two null pairs must be equal as well.
    Pair<String, Integer> p = new Pair<String, Integer>(new String("k"), 1000);
    assertEquals(p, new Pair<String, Integer>(new String("k"), 1000));
    assertEquals(new Pair<String, Object>(null, null), new Pair<String, Object>(null, null));
  }

  @Test
  public void psIntArrayKeepsMinusOne() throws Exception {
    PsIntArray a = new PsIntArray();
    Method add = PsIntArray.class.getDeclaredMethod("add", int.class);
    add.setAccessible(true);
    // Negative values, -1 among them, must be stored and found like any others.
    for (int i : new int[] { -1, -5, 3, -7 }) {
      add.invoke(a, i);
    }
    assertEquals(4, a.size());
    assertTrue(a.get(-1) && a.get(-5) && a.get(3) && a.get(-7));
  }
}
