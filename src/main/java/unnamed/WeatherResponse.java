/*
 * Holds a forecast reply that Gson fills by reflection from the JSON keys named in each
 * @SerializedName, so the Java field names can differ from the keys. The top object carries the
 * current conditions, the place's coordinates and the list of forecast days. Each nested class
 * exposes its fields only through getters. A key missing from the JSON leaves its field at the
 * Java default: zero for numbers, null for objects and strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** WeatherAPI.com forecast.json reply. */
public final class WeatherResponse {
    @SerializedName("current")
    private Current current;
    @SerializedName("location")
    private Location location;
    @SerializedName("forecast")
    private Forecast forecast;

    public Current current() {
        return current;
    }

    public Location location() {
        return location;
    }

    public Forecast forecast() {
        return forecast;
    }

    /**
     * Current conditions, with units following the JSON keys: precipitation in millimetres,
     * visibility in kilometres, temperature in Celsius and wind speed in kilometres per hour.
     */
    public static final class Current {
        @SerializedName("cloud")
        private int cloud;
        @SerializedName("humidity")
        private int humidity;
        @SerializedName("condition")
        private Condition condition;
        @SerializedName("precip_mm")
        private float precipMm;
        @SerializedName("vis_km")
        private float visKm;
        @SerializedName("temp_c")
        private float tempC;
        @SerializedName("wind_kph")
        private float windKph;
        @SerializedName("wind_degree")
        private int windDegree;
        @SerializedName("wind_dir")
        private String windDir;

        public int cloudCover() {
            return cloud;
        }

        public int humidity() {
            return humidity;
        }

        /**
         * This is null when the reply has no condition object, so callers of code() or text() must
         * check it first.
         */
        public Condition condition() {
            return condition;
        }

        public float precipMm() {
            return precipMm;
        }

        public float visibility() {
            return visKm;
        }

        public float temperature() {
            return tempC;
        }

        public float windKph() {
            return windKph;
        }

        public int windDegree() {
            return windDegree;
        }

        public String windDir() {
            return windDir;
        }
    }

    public static final class Condition {
        @SerializedName("code")
        private int code;
        @SerializedName("text")
        private String text;

        public int code() {
            return code;
        }

        public String text() {
            return text;
        }
    }

    public static final class Location {
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;

        public double latitude() {
            return lat;
        }

        public double longitude() {
            return lon;
        }
    }

    public static final class Forecast {
        @SerializedName("forecastday")
        private List<ForecastDay> forecastDays;

        /**
         * This is null when the reply has no forecastday array.
         */
        public List<ForecastDay> days() {
            return forecastDays;
        }
    }
}
