/*
 * Metadata with zero entries: count is zero, any indexed read of a key or value throws
 * IndexOutOfBoundsException, and lookup of any key returns null.
 */
package unnamed;

public final class EmptyMetadata extends IndexChecks {
    public static final EmptyMetadata INSTANCE = new EmptyMetadata();

    @Override
    public final MetadataKey getEntry(int index) {
        throw new IndexOutOfBoundsException("cannot read from empty metadata");
    }

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final Object getValue(int index) {
        throw new IndexOutOfBoundsException("cannot read from empty metadata");
    }

    @Override
    public final Object lookup(MetadataKey key) {
        return null;
    }

    public EmptyMetadata() {
        // Passes zero to IndexChecks, matching what count reports.
        super(0);
    }
}
