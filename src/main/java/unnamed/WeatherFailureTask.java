package unnamed;

/** Reports a city that neither the geocoder (source 1) nor the weather API search (source 0) found. */
public final class WeatherFailureTask implements Runnable {
    public final WeatherLocationResolver resolver;
    public final String message;

    public WeatherFailureTask(WeatherLocationResolver resolver, String message, int source) {
        this.resolver = resolver;
        this.message = message;
    }

    @Override
    public void run() {
        if (resolver.callback != null) resolver.callback.onError(message);
    }
}
