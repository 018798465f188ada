package unnamed;

/**
 * Writing a null object calls writer.F() without reaching delegate. On reading, an S() value of 9
 * returns null without calling delegate.
 */
public final class NullSafeTypeAdapter extends mo1 {
    public final mo1 delegate;

    public NullSafeTypeAdapter(mo1 typeAdapter) {
        this.delegate = typeAdapter;
    }

    @Override
    public final Object b(jk0 reader) {
        if (reader.S() == 9) {

            reader.O();
            return null;
        }
        return this.delegate.b(reader);
    }

    @Override
    public final String toString() {
        return "NullSafeTypeAdapter[" + this.delegate + "]";
    }

    @Override
    public final void c(mk0 writer, Object obj) {
        if (obj == null) {

            writer.F();
            return;
        }
        this.delegate.c(writer, obj);
    }
}
