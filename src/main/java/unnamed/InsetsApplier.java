/*
 * Converts an inset type and an InsetsCompat value to their platform forms and sets them on the
 * inherited platformBuilder.
 */
package unnamed;

import android.graphics.Insets;

public class InsetsApplier extends BaseInsetsHelper {
    public InsetsApplier(InsetsHost insetsHost) {
        super(insetsHost);
    }

    public InsetsApplier() {
    }

    @Override
    public void applyInsets(int type, InsetsCompat insetsCompat) {
        int platformType = InsetsUtils.toPlatformType(type);
        Insets platform = insetsCompat.toPlatform();
        this.platformBuilder.setInsets(platformType, platform);
    }
}
