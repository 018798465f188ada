/*
 * A latch of one lets a test block until the first answer arrives. The string records which
 * callback ran.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Records the one answer a weather request or city lookup gives: "success:", "cached:" or "error:". */
final class RecordingCallback implements WeatherCallback {
    private final CountDownLatch done = new CountDownLatch(1);
    volatile String result;

    @Override
    public void onSuccess(long elapsedMinutes, String provider, String elapsedText, boolean fresh) {
        finish("success:" + provider);
    }

    @Override
    public void onCached(long elapsedMinutes, String lastUpdate, String elapsedText, boolean fresh) {
        finish("cached:");
    }

    @Override
    public void onError(String message) {
        finish("error:" + message);
    }

    /**
     * Later answers overwrite result, but they cannot lower the latch below zero.
     */
    private void finish(String r) {
        result = r;
        done.countDown();
    }

    /**
     * Waits at most 20 seconds and then returns result anyway, which is null if no answer came.
     */
    String await() throws InterruptedException {
        done.await(20, TimeUnit.SECONDS);
        return result;
    }
}
