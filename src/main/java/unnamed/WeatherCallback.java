/*
 * Reports the outcome of a weather lookup as fresh data, cached data or an error message.
 */
package unnamed;

public interface WeatherCallback {
    void onSuccess(long elapsedMinutes, String provider, String elapsedText, boolean fresh);

    void onCached(long elapsedMinutes, String lastUpdate, String elapsedText, boolean fresh);

    void onError(String message);
}
