/*
 * Gson model of one hour of a WeatherAPI forecast. Each field is filled from the JSON key in its
 * annotation, and the accessors return the parsed values unchanged.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class HourForecast {
    @SerializedName("time_epoch")
    private long timeEpoch;
    @SerializedName("temp_c")
    private double tempC;
    @SerializedName("wind_kph")
    private double windKph;
    @SerializedName("precip_mm")
    private double precipMm;
    @SerializedName("cloud")
    private int cloud;
    @SerializedName("condition")
    private WeatherResponse.Condition condition;

    /**
     * A key missing from the JSON leaves its number at 0, or condition at null.
     */
    public long epochSeconds() {
        return timeEpoch;
    }

    public double temperature() {
        return tempC;
    }

    public double windKph() {
        return windKph;
    }

    public double precipMm() {
        return precipMm;
    }

    public int cloudCover() {
        return cloud;
    }

    public WeatherResponse.Condition condition() {
        return condition;
    }
}
