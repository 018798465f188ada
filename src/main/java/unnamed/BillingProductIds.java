package unnamed;

/** The store's product ids. They stay hidden: each comes from the hidden-string call. */
public final class BillingProductIds {
    public static final String[] skus = new String[20];
    public static final String[] ids = skus;

    static {
        for (int i = 0; i < skus.length; i++) {
            skus[i] = CryptoUtils.getDec("");
        }
    }
}
