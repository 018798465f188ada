/*
 * Gson fills the three fields from the JSON keys named in their annotations; only the
 * precipitation intensity and chance have getters, the start time has none.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** One minute of WeatherKit's forecastNextHour. */
public class MinuteForecast {

    @SerializedName("startTime")
    private Date startTime;

    @SerializedName("precipitationIntensity")
    private float precipitationIntensity;

    @SerializedName("precipitationChance")
    private float precipitationChance;

    public final float getPrecipitationChance() {
        return precipitationChance;
    }

    public final float getPrecipitationIntensity() {
        return precipitationIntensity;
    }
}
