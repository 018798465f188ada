/*
 * A view of `length` elements of another ImmutableList2, starting at `offset`. Each read adds
 * `offset` and goes to the source, and the start and end offsets build on the source's own
 * offsets, so both lists index the same underlying array.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;

public final class ImmutableSubList extends ImmutableList2 {
    public final ImmutableList2 source;
    public final transient int offset, length;

    public ImmutableSubList(ImmutableList2 source, int offset, int length) {
        super(0);
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ImmutableList2 subList(int from, int to) {
        dj.h(from, to, length);

        // Asks the source for the shifted range instead of wrapping this view again, so views
        // never nest; with offset 3, subList(1, 4) becomes source.subList(4, 7).
        return source.subList(from + offset, to + offset);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }


    @Override
    public final int size() {
        return length;
    }

    @Override
    public final Object get(int index) {
        dj.g(index, length);
        // Index 0 of this view maps to source index `offset`.
        return source.get(index + offset);
    }

    @Override
    public final Object[] getUnderlyingArray() {
        // Shares the source's array, so callers need the start and end offsets below to find this
        // view's slice in it.
        return source.getUnderlyingArray();
    }

    @Override
    public final int getEndOffset() {
        // Exclusive end in the shared array; with source start 2, offset 3 and length 4 this gives
        // 9.
        return source.getStartOffset() + offset + length;
    }

    @Override
    public final int getStartOffset() {
        return source.getStartOffset() + offset;
    }
}
