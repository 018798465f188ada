package unnamed;

/** Main-thread report of the city lookup; kind 10: no search could be made (offline or no key). */
public final class UiTask implements Runnable {
    public final WeatherLocationResolver resolver;
    public final int kind;

    public UiTask(WeatherLocationResolver resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 10 && resolver.callback != null) resolver.callback.onError("No internet connection.");
    }
}
