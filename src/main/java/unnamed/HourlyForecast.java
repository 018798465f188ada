/*
 * Holds the fields Gson reads for one hourly forecast entry, each from the JSON key in its
 * annotation. The getters hand them back unchanged, leaving any unit conversion to the code that
 * reads them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** One hour of WeatherKit's forecastHourly. */
public final class HourlyForecast {
    @SerializedName("forecastStart")
    private Date forecastStart;
    @SerializedName("temperature")
    private float temperature;
    @SerializedName("windSpeed")
    private float windSpeed;
    @SerializedName("precipitationIntensity")
    private float precipitationIntensity;
    @SerializedName("cloudCover")
    private float cloudCover;
    /**
     * The condition stays a text code; a missing key leaves it null, and missing numbers stay 0.
     */
    @SerializedName("conditionCode")
    private String conditionCode;

    public Date getForecastStart() {
        return forecastStart;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public float getPrecipitationIntensity() {
        return precipitationIntensity;
    }

    public float getCloudCover() {
        return cloudCover;
    }

    public String getConditionCode() {
        return conditionCode;
    }
}
