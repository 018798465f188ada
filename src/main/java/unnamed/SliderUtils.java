package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

public final class SliderUtils {

    /** Gives the slider its label formatter; null keeps the slider's plain number label. */
    public static void prepare(Slider slider, LabelFormatter formatter) {
        slider.setLabelFormatter(formatter);
    }

    /** The tap feedback of a button that starts an action. */
    public static void registerClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
