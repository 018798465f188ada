package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** WeatherKit's forecastNextHour: the minute entries of the next hour. */
public final class MinuteForecastList {
    @SerializedName("minutes")
    private List<MinuteForecast> minutes;

    public List<MinuteForecast> minutes() {
        return minutes;
    }
}
