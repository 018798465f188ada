/*
 * Static helpers: a shared UTF-8 Charset, a scan of a builder for an active SPECIAL item, and a
 * byte-prefix test.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class EncodingUtils {
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    public static boolean hasSpecialItem(ItemListBuilder builder) {
        // Returns at the first active SPECIAL entry; an empty item list gives false.
        for (int index = 0; index < builder.items.size(); ++index) {
            ItemEntry entry = builder.getItem(index);
            if (entry.active && entry.type == AcknowledgeParams.SPECIAL) {
                return true;
            }
        }
        return false;
    }

    // Returns whether data begins with the bytes of prefix.
    public static boolean startsWith(final byte[] prefix, final byte[] data) {
        // An empty prefix gives true, and a prefix longer than data gives false.
        if(data.length >= prefix.length) {
            for(int index = 0; index < prefix.length; ++index) {
                if(data[index] != prefix[index]) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

}
