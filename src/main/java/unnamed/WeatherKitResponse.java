/*
 * Gson model of a WeatherKit reply. The top-level object holds three data sets, each read through
 * a plain accessor, and the nested classes mirror the JSON fields through their @SerializedName
 * keys. Gson fills the fields by reflection, so a data set missing from the reply reads as null
 * and a missing number reads as 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** WeatherKit REST reply for the currentWeather, forecastNextHour and forecastHourly data sets. */
public final class WeatherKitResponse {
    @SerializedName("currentWeather")
    private CurrentWeather currentWeather;
    @SerializedName("forecastNextHour")
    private MinuteForecastList forecastNextHour;
    @SerializedName("forecastHourly")
    private HourlyForecastList forecastHourly;

    /**
     * Null when the reply has no currentWeather key.
     */
    public CurrentWeather currentWeather() {
        return currentWeather;
    }

    public MinuteForecastList forecastNextHour() {
        return forecastNextHour;
    }

    public HourlyForecastList forecastHourly() {
        return forecastHourly;
    }

    /**
     * Current conditions; the numbers keep the units and scales of the reply, since nothing here
     * converts them.
     */
    public static final class CurrentWeather {
        @SerializedName("conditionCode")
        private String conditionCode;
        /**
         * cloudCover is the overall amount, kept apart from the three altitude bands below, which
         * come from keys ending in Pct.
         */
        @SerializedName("cloudCover")
        private float cloudCover;
        @SerializedName("cloudCoverLowAltPct")
        private float cloudCoverLow;
        @SerializedName("cloudCoverMidAltPct")
        private float cloudCoverMid;
        @SerializedName("cloudCoverHighAltPct")
        private float cloudCoverHigh;
        @SerializedName("precipitationIntensity")
        private float precipitationIntensity;
        @SerializedName("temperature")
        private float temperature;
        @SerializedName("windSpeed")
        private float windSpeed;
        /**
         * windDirection is parsed as an int, unlike the other readings, which are floats.
         */
        @SerializedName("windDirection")
        private int windDirection;
        @SerializedName("visibility")
        private float visibility;

        /**
         * Pass this to WeatherCodes.fromAppleCondition to get the weather API's code; it may be
         * null if the key is missing.
         */
        public String getConditionCode() {
            return conditionCode;
        }

        public float getCloudCover() {
            return cloudCover;
        }

        public float getCloudCoverLow() {
            return cloudCoverLow;
        }

        public float getCloudCoverMid() {
            return cloudCoverMid;
        }

        public float getCloudCoverHigh() {
            return cloudCoverHigh;
        }

        public float getPrecipitationIntensity() {
            return precipitationIntensity;
        }

        public float getTemperature() {
            return temperature;
        }

        public float getWindSpeed() {
            return windSpeed;
        }

        public int getWindDirection() {
            return windDirection;
        }

        public float getVisibility() {
            return visibility;
        }
    }

    /**
     * Wraps the hours array of the forecastHourly object; hours() returns null when the array is
     * missing.
     */
    public static final class HourlyForecastList {
        @SerializedName("hours")
        private List<HourlyForecast> hours;

        public List<HourlyForecast> hours() {
            return hours;
        }
    }
}
