package unnamed;

/** The app's hidden strings. Nothing is decoded: the value stays what the hidden input gives. */
public final class StringCodec {

    public static String decode(String hidden) {
        return hidden;
    }
}
