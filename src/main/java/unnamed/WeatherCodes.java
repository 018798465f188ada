/*
 * Sorts the weather API's condition codes into groups that overlap: thunder codes 1273 and 1276
 * are also rain, 1279 and 1282 are also snow, and blizzard 1117 is both snow and stormy.
 * isPrecipitation joins the four falling groups. fromAppleCondition maps WeatherKit condition
 * strings onto codes from these sets, and getDrawable loads drawable resources for callers such as
 * TreeRenderer.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The weather API's condition codes (1000 clear ... 1282 heavy snow with thunder) and drawables. */
public final class WeatherCodes {
    /** Random weather draws one of the first nine: clear to overcast, mist, rain, snow, storm. */
    public static final int[] randomCodes = { 1000, 1003, 1006, 1009, 1030, 1183, 1195, 1213, 1276 };

    /**
     * Five codes; 1087 is the only one that is in neither the rain nor the snow list.
     */
    public static boolean isThunder(int code) {
        return code == 1087 || code == 1273 || code == 1276 || code == 1279 || code == 1282;
    }

    /** Thunder, or a blizzard. */
    public static boolean isStormy(int code) {
        return isThunder(code) || code == 1117;
    }

    public static boolean isSleet(int code) {
        return code == 1069 || code == 1204 || code == 1207 || code == 1249 || code == 1252;
    }

    /** Ice pellets. */
    public static boolean isHail(int code) {
        return code == 1237 || code == 1261 || code == 1264;
    }

    public static boolean isFog(int code) {
        return code == 1135 || code == 1147;
    }

    public static boolean isRainCode(int code) {
        switch (code) {
            case 1063: case 1072: case 1150: case 1153: case 1168: case 1171: case 1180: case 1183:
            case 1186: case 1189: case 1192: case 1195: case 1198: case 1201: case 1240: case 1243:
            case 1246: case 1273: case 1276:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSnowCode(int code) {
        switch (code) {
            case 1066: case 1114: case 1117: case 1210: case 1213: case 1216: case 1219: case 1222:
            case 1225: case 1255: case 1258: case 1279: case 1282:
                return true;
            default:
                return false;
        }
    }

    /** Anything that falls: rain, snow, sleet or ice pellets. */
    public static boolean isPrecipitation(int code) {
        return isRainCode(code) || isSnowCode(code) || isSleet(code) || isHail(code);
    }

    /** A WeatherKit condition code ("PartlyCloudy", "HeavyRain", ...) as the weather API's code. */
    public static int fromAppleCondition(String condition) {
        // A null condition becomes an empty string and falls through to 1000; lowercasing makes
        // every match ignore case.
        String c = condition == null ? "" : condition.toLowerCase(java.util.Locale.ROOT);
        // Checks run from severe to mild and the first hit wins, so a string holding both
        // "thunder" and "rain" returns 1276.
        if (c.contains("thunder") || c.contains("storm") || c.contains("hurricane")) return 1276;
        // "freezing" is tested before rain, so "FreezingRain" gives 1204, not 1189.
        if (c.contains("sleet") || c.contains("wintry") || c.contains("hail") || c.contains("freezing")) return 1204;
        if (c.contains("snow") || c.contains("flurries") || c.contains("blizzard")) return 1225;
        if (c.contains("rain") || c.contains("drizzle") || c.contains("showers")) return 1189;
        if (c.contains("fog")) return 1135;
        if (c.contains("haze") || c.contains("smok") || c.contains("dust")) return 1030;
        // The partly and mostly variants must come before plain "cloudy", which would otherwise
        // catch them: "MostlyCloudy" gives 1006, "Cloudy" gives 1009.
        if (c.contains("partlycloudy") || c.contains("mostlyclear")) return 1003;
        if (c.contains("mostlycloudy")) return 1006;
        if (c.contains("cloudy")) return 1009;
        // Any condition that matches none of the words above, such as "Clear", counts as 1000.
        return 1000;
    }

    /**
     * Wraps ContextCompat.getDrawable; TreeRenderer's atlas loader skips a null result.
     */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
