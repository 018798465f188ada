/*
 * Array-backed immutable list over the first length slots of elements, starting at index 0 and
 * never a partial view; EMPTY is a shared zero-length instance.
 */
package unnamed;

import java.util.Objects;

public final class RegularImmutableList extends BillingErrorCodes {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableList(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int copyIntoArray(Object[] target) {
        Object[] source = this.elements;
        int length = this.length;
        // Copies length elements to the start of target, which must hold at least that many, and
        // returns the count.
        System.arraycopy(source, 0, target, 0, length);
        return length;
    }

    @Override
    public final int internalLength() {
        return this.length;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object[] internalArray() {
        // Returns the backing array itself, which may be longer than length.
        return this.elements;
    }

    @Override
    public final Object get(int i) {
        // Bounds come from length, not from the array: with 8 slots and length 3, get(3) fails,
        // and a null slot throws NullPointerException.
        Preconditions.checkElementIndex(i, this.length);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
