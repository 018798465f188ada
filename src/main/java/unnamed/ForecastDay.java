/*
 * Gson model of one forecast day, holding its hourly entries from the JSON "hour" array.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ForecastDay {
    @SerializedName("hour")
    private List<HourForecast> hours;

    public List<HourForecast> hours() {
        return hours;
    }
}
