/*
 * A Retrofit call for one location's weather. Language, latitude and longitude go into the path,
 * the data sets and timezone into the query, and the Authorization header is passed on each call.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppleWeatherApi {
    @GET("weather/{language}/{latitude}/{longitude}")
    Call<WeatherKitResponse> fetchWeather(@Header("Authorization") String authorization, @Path("language") String language,
                                          @Path("latitude") String latitude, @Path("longitude") String longitude,
                                          @Query("dataSets") String dataSets, @Query("timezone") String timezone);
}
