package unnamed;

import android.app.WallpaperColors;
import android.graphics.Color;

public final class WallpaperColorsCompat {

    /** Colours with the primary alone and the given hints (1 supports dark text, 2 dark theme). */
    public static WallpaperColors create(Color primary, int hints) {
        return new WallpaperColors(primary, null, null, hints);
    }
}
