package unnamed;

/**
 * Writing a null object calls writer.F() without reaching a. On reading, an S() value of 9 returns
 * null without calling a.
 */
public final class NullSafeTypeAdapter extends mo1 {
    public final mo1 a;

    public NullSafeTypeAdapter(mo1 typeAdapter) {
        this.a = typeAdapter;
    }

    @Override
    public final Object b(jk0 reader) {
        if (reader.S() == 9) {

            reader.O();
            return null;
        }
        return this.a.b(reader);
    }

    @Override
    public final String toString() {
        return "NullSafeTypeAdapter[" + this.a + "]";
    }

    @Override
    public final void c(mk0 writer, Object obj) {
        if (obj == null) {

            writer.F();
            return;
        }
        this.a.c(writer, obj);
    }
}
