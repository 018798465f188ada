/*
 * Retrofit endpoints, relative to the client's base URL, for a forecast by query and a city
 * search; each sends the API key as the key query parameter.
 */
package unnamed;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherApi {
    @GET("forecast.json")
    Call<WeatherResponse> fetchForecast(@Query("key") String key, @Query("q") String query, @Query("days") int days,
                                        @Query("aqi") String aqi, @Query("alerts") String alerts);

    @GET("search.json")
    Call<List<CityResult>> searchCity(@Query("key") String key, @Query("q") String query);
}
