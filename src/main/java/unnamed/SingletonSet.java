/*
 * Set of a single non-null element: membership, hash code and string form all come from that
 * element, and the list view, iterator and array copy each hold just that element.
 */
package unnamed;

/** Read-only set holding exactly one element. */
public final class SingletonSet extends ConfigHolder {
  public final transient Object element;

  public SingletonSet(Object element) {
   if (element == null) {
      // throw null raises a NullPointerException, so a null element is rejected at construction.
      throw null;
    }
    this.element = element;
  }

  @Override
  public boolean contains(Object target) {
    // Membership is decided by the stored element's equals, called on the target.
    return this.element.equals(target);
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public KeyTables asList() {
    ListCursor emptyIterator = KeyTables.EMPTY_ITERATOR;
    Object[] elements = {this.element};
    ElementChecks.checkElementsNotNull(1, elements);
    return KeyTables.wrapArray(1, elements);
  }

  @Override
  public IteratorBase elementIterator() {
    return new SingleItemIterator(this.element);
  }

  @Override
  public boolean isPartialView() {
    return false;
  }

  @Override
  public int copyIntoArray(Object[] dst) {
    // Writes only index 0, so dst must have at least one slot.
    dst[0] = this.element;
    return 1;
  }

  public int hashCode() {
    return this.element.hashCode();
  }

  public String toString() {
    // Example: an element whose toString is x gives [x].
    return '[' + this.element.toString() + ']';
  }
}
