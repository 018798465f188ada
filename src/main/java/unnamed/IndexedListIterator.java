/*
 * Read-only ListIterator over r82 by index, where position is the cursor between elements: next
 * reads at position and then advances, and previous steps back and then reads. The size is
 * captured once at construction, so hasNext ignores later size changes. add and set always throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class IndexedListIterator extends IteratorBase implements ListIterator {
    public int position;
    public final int size;
    public final r82 list;

    public IndexedListIterator(r82 list, int position) {
        super(2);
        int size = list.size();
        // Valid starting positions run from 0 to size inclusive; passing size places the cursor
        // after the last element.
        IndexChecks.checkPositionIndex(position, size);
        this.size = size;
        this.position = position;
        this.list = list;
    }

    public final Object getElement(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Iterator, java.util.ListIterator
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override // java.util.Iterator, java.util.ListIterator
    public final Object next() {
        if (hasNext()) {
            return getElement(this.position++);
        }
        ThrowHelper.throwNoSuchElement();
        return null;
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.position;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (!hasPrevious()) {
            ThrowHelper.throwNoSuchElement();
            return null;
        }
        // Example: at position 2, previous returns element 1 and leaves position at 1, so
        // nextIndex then returns 1 and previousIndex returns 0.
        return getElement(--this.position);
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        return this.position - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
