package unnamed;

import android.os.CountDownTimer;

import java.util.Locale;

/** The flash-sale countdown: hh:mm:ss each second; at the end the store hides the sale. */
public final class FlashSaleTimer extends CountDownTimer {
    public final StoreFragment fragment;

    public FlashSaleTimer(StoreFragment fragment, long millis) {
        super(millis, 1000L);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisLeft) {
        long s = millisLeft / 1000L;
        fragment.countdownText.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    public void onFinish() {
        fragment.startFlashSaleTimer();
        fragment.updateFlashSaleCards();
    }
}
