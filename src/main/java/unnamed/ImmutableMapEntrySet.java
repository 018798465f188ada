/*
 * Presents the entries of an EntryArrayMap as a list of immutable map entries. Keys and values are
 * read from one flat array, with the key at slot 2i and the value at slot 2i+1.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class ImmutableMapEntrySet extends ConfigList {
    public final EntryArrayMap backing;

    public ImmutableMapEntrySet(EntryArrayMap entryArrayMap) {
        this.backing = entryArrayMap;
    }

    @Override
    public final Object get(int i) {
        EntryArrayMap entryArrayMap = this.backing;
        // The index is checked against the map's size, not the array length, so slots beyond size
        // are never read.
        MoonTimeCalculator.checkIndex(i, entryArrayMap.size);
        Object[] entries = entryArrayMap.entries;
        // For example, index 1 reads the key from slot 2 and the value from slot 3.
        Object key = entries[i * 2];
        // A null key or value throws NullPointerException instead of producing an entry.
        Objects.requireNonNull(key);
        Object value = entries[(i * 2) + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final int size() {
        return this.backing.size;
    }
}
