/*
 * Sets SDK_VERSION_FLAG to 0 and, on API level 30 or higher, queries SdkExtensionHelper for four
 * extension versions without keeping the results.
 */
package unnamed;

import android.os.Build;

public abstract class SdkVersionFlags {
    public static final int SDK_VERSION_FLAG;

    static {
        SDK_VERSION_FLAG = 0;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            SdkExtensionHelper.getExtensionVersion(30);
        }
        if (sdkInt >= 30) {
            SdkExtensionHelper.getExtensionVersion(31);
        }
        if (sdkInt >= 30) {
            SdkExtensionHelper.getExtensionVersion(33);
        }
        if (sdkInt >= 30) {
            SdkExtensionHelper.getExtensionVersion(1000000);
        }
    }
}
