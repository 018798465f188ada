/*
 * Exposes one shared UTF-8 Charset, resolved once when the class loads.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Encodings {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
