/*
 * Read-only set in which elements keeps iteration order and table answers contains by open
 * addressing. The hash code, mask and size come precomputed from the caller, and the constructor
 * stores them as given. The table must be longer than mask, since every probe indexes it with &
 * mask. Iteration goes through a list view over elements that is created on first use and then
 * cached.
 */
package unnamed;

import java.util.Iterator;

/** Read-only set backed by an element array and a hash table. */
public final class RegularImmutableSet extends ReadOnlySet {
  public static final Object[] EMPTY_ARRAY = new Object[0];
  /**
   * Shared empty instance: contains sees a zero-length table and answers false without hashing.
   */
  public static final RegularImmutableSet EMPTY =
      new RegularImmutableSet(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);

  // Array of all elements in the set.
  public final transient Object[] elements;
  public final transient int hashCode;
  // Array containing all elements in the set, placed according to their hashes (with collisions
  // broken by linear probing), or NULL for unoccupied slots.
  public final transient Object[] table;
  public final transient int mask;
  public final transient int size;

  public RegularImmutableSet(
      int hashCode, int mask, int size, Object[] elements, Object[] table) {
    this.elements = elements;
    this.hashCode = hashCode;
    this.table = table;
    this.mask = mask;
    this.size = size;
  }

  @Override
  public int copyIntoArray(Object[] dst) {
    Object[] elements = this.elements;
    int size = this.size;
    // Copies the first size elements to the start of dst, which must have room for at least size
    // slots.
    System.arraycopy(elements, 0, dst, 0, size);
    return size;
  }

  @Override
  public int sizeForArray() {
    return size;
  }

  @Override
  public int offset() {
    return 0;
  }

  @Override
  public boolean contains(Object target) {
    // A null target is rejected before its hash is taken.
    if (target == null) {
      return false;
    }

    Object[] table = this.table;
    if (table.length == 0) {
      return false;
    }

    // The element's hash is multiplied, rotated left by 15 bits and multiplied again; masking the
    // result gives the first slot to probe.
    int single = Integer.rotateLeft((int) (target.hashCode() * 0xcc9e2d51L), 15) * 461845907;
    int mask = this.mask;
    // Linear probing wraps around with & mask and stops at the first null slot, so the table must
    // keep at least one null slot or a miss would never end.
    for (int index = single & mask; ; index = (index + 1) & mask) {
      Object existing = table[index];
      if (existing == null) {
        return false;
      }
      if (existing.equals(target)) {
        return true;
      }
    }
  }

  @Override
  public Object[] internalArray() {
    return this.elements;
  }

  @Override
  public int hashCode() {
    return this.hashCode;
  }

  @Override
  public Iterator iterator() {
    ReadOnlyList listView = this.cachedList;
    // The list view is built once and reused; an empty set shares ArrayBackedList.EMPTY.
    if (listView == null) {
      ReadOnlyListIterator emptyIterator = ReadOnlyList.EMPTY_ITERATOR;
      int size = this.size;
      if (size != 0) {
        listView = new ArrayBackedList(size, this.elements);
      } else {
        listView = ArrayBackedList.EMPTY;
      }
      this.cachedList = listView;
    }
    return listView.listIterator(0);
  }

  @Override
  public int size() {
    return this.size;
  }
}
