/*
 * Gson fills these four fields by their reply names. The getters only read them, and a missing lat
 * or lon stays 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** One entry of the WeatherAPI.com search.json reply. */
public final class CityResult {
    @SerializedName("name")
    private String name;
    @SerializedName("country")
    private String country;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public String name() {
        return name;
    }

    public String country() {
        return country;
    }

    public double latitude() {
        return lat;
    }

    public double longitude() {
        return lon;
    }
}
