package unnamed;

public final class PurchaseFlags {
    /** The premium weather route is open only to a purchased subscription. */
    public static boolean isPremium(boolean purchased) {
        return purchased;
    }

    /** The annual pass bit (128) of PurchaseStatus.getStatusFlags(). */
    public static boolean hasAnnualFlag(int flags) {
        return (flags & 128) != 0;
    }
}
