/*
 * Fragment showing weather controls that reads and writes settings through its parent
 * LocationSettingsFragment. onViewCreated finds the views, loads the dynamic-weather flag, and
 * attaches listeners to the switch, refresh button, twelve weather buttons, refresh-rate group and
 * six sliders, then lets the controller sync them. restoreControls reapplies controller state and
 * disables manual controls while dynamic weather is on. onDestroyView clears the view references,
 * so updateWindLabels and restoreControls check for null first.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

public class WeatherFragment extends AppBaseFragment {

    /**
     * Passed to bindSliders as an empty third argument.
     */
    public final int[] emptyInts = new int[]{};
    public ImageButton[] cloudButtons;
    public Slider[] sliders;
    public LocationSettingsFragment weatherController;
    public MaterialSwitch dynamicWeatherSwitch;
    public ImageView refreshRateIcon;
    public MaterialButtonToggleGroup refreshRateToggleGroup;
    public ViewGroup weatherContainer;
    public ImageButton weatherTitleIcon,manualRefreshButton;
    public TextView subtitleView,windDegreesView,windDirectionView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_layout,container,false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent must be a LocationSettingsFragment; any other parent throws
        // ClassCastException here.
        weatherController = (LocationSettingsFragment) getParentFragment();
        weatherContainer = view.findViewById(R.id.weather_layout_2);
        subtitleView = view.findViewById(R.id.weatherSubTitle);
        windDegreesView = view.findViewById(R.id.wind_direction_degrees);
        windDirectionView = view.findViewById(R.id.wind_direction_text);
        dynamicWeatherSwitch = view.findViewById(R.id.dynamic_weather_switch);
        manualRefreshButton = view.findViewById(R.id.manual_weather_refresh);
        LocationSettingsFragment controller = weatherController;
        MaterialSwitch weatherSwitch = dynamicWeatherSwitch;
        if (weatherSwitch != null) {
            // The switch's parent must be a LinearLayout; clicks on that row go to a
            // ParentClickListener built with the switch.
            View parent = (LinearLayout) weatherSwitch.getParent();
            if (parent != null) {
                parent.setOnClickListener(new ParentClickListener(weatherSwitch, 2));
            }
            // Caches the flag in the controller and raises updatingSwitch around the programmatic
            // setChecked; the change listener is attached only afterwards.
            boolean enabled = controller.dynamicWeatherEnabled = controller.preferences.getBoolean(controller.dynamicWeatherKey, false);
            controller.updatingSwitch = true;
            weatherSwitch.setChecked(enabled);
            weatherSwitch.setSelected(controller.dynamicWeatherEnabled);
            controller.updatingSwitch = false;
            weatherSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(controller, weatherSwitch, 4));
        }
        manualRefreshButton.setOnClickListener(new ButtonClickListener(weatherController, manualRefreshButton, 0));
        weatherTitleIcon = view.findViewById(R.id.weather_title_icon);
        refreshRateIcon = view.findViewById(R.id.refresh_rate_title_icon);
        refreshRateToggleGroup = view.findViewById(R.id.refresh_rate_outlined_button_group);
        // Each button's index here is passed to its listener, so this order defines what each
        // index means.
        cloudButtons = new ImageButton[]{view.findViewById(R.id.sunnyButton),view.findViewById(R.id.partlyCloudyButton),view.findViewById(R.id.cloudyButton),view.findViewById(R.id.overcastButton),view.findViewById(R.id.rainButton),view.findViewById(R.id.snowButton),view.findViewById(R.id.thunderstormButton),view.findViewById(R.id.thunderstormRainButton),view.findViewById(R.id.sleetButton),view.findViewById(R.id.MistButton),view.findViewById(R.id.fogButton),view.findViewById(R.id.RandomWeatherButton)};
        ImageButton[] buttons = cloudButtons;
        // The bound 12 matches the array length above; adding a button means changing both.
        for (int i = 0; i < 12; i++) {
            buttons[i].setOnClickListener(new WeatherButtonClickListener(weatherController, buttons, i, subtitleView));
        }
        weatherController.updateWeatherSubtitle(subtitleView);
        ToggleGroupListener toggleListener = new ToggleGroupListener(weatherController, 0);
        refreshRateToggleGroup.addOnButtonCheckedListener(toggleListener);
        weatherController.syncRefreshRateGroup(refreshRateToggleGroup);
        // sliderKeys[i] is the preference key for sliders[i]; both arrays must keep the same order
        // and length.
        String[] sliderKeys = {getString(R.string.cloudCoverKey),getString(R.string.precipitationsAmountKey),getString(R.string.windStrengthSeekKey),getString(R.string.visibility_normalized_key),getString(R.string.windDirectionKey),getString(R.string.haze_intensity_key)};
        sliders = new Slider[]{view.findViewById(R.id.cloud_cover_slider),view.findViewById(R.id.precipitations_slider),view.findViewById(R.id.wind_slider),view.findViewById(R.id.visibility_slider),view.findViewById(R.id.wind_direction_slider),view.findViewById(R.id.haze_slider)};
        weatherController.bindSliders(sliders,sliderKeys,emptyInts);
        // The listener keeps the wind labels current, and the formatter truncates to whole
        // degrees, e.g. 45.7 shows as 45°.
        Slider windSlider = view.findViewById(R.id.wind_direction_slider);
        if (windSlider != null) {
            windSlider.addOnChangeListener((slider, value, fromUser) -> {
                updateWindLabels(value);
            });
            windSlider.setLabelFormatter(value-> {
                int direction = (int) value;
                return direction + "°";
            });
            // Shows the slider's starting value before any change happens.
            updateWindLabels(windSlider.getValue());
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the references keeps the destroyed view hierarchy from being held by the
        // fragment.
        manualRefreshButton = null;
        windDegreesView = null;
        windDirectionView = null;
        dynamicWeatherSwitch = null;
        refreshRateIcon = null;
        refreshRateToggleGroup = null;
        weatherTitleIcon = null;
        sliders = null;
        cloudButtons = null;
        subtitleView = null;
        weatherController = null;
        weatherContainer = null;
    }

    public final void updateWindLabels(float degrees) {
        // Returns quietly after onDestroyView or when the layout lacks either label.
        if (windDegreesView == null || windDirectionView == null) return;
        int direction = (int) degrees;
        // Map to compass directions
        int dirRes = windDirectionStringRes(degrees);
        // Set degrees
        windDegreesView.setText(direction + "");
        windDirectionView.setText(getString(dirRes));
    }
    /**
     * Splits the circle into eight 45-degree sectors centred on each compass point; e.g. 100.9
     * truncates to 100, below 112.5, so it maps to east. Negatives and values from 337.5 up,
     * including above 360, fall into north.
     */
    public static int windDirectionStringRes(float degrees) {
        int direction = (int) degrees;
        int dirRes;
        // Compares the truncated integer against half-degree bounds, so 22 is north and 23
        // northeast.
        if (direction >= 337.5 || direction < 22.5) {
            dirRes = R.string.wind_direction_n;
        } else if (direction < 67.5) {
            dirRes = R.string.wind_direction_ne;
        } else if (direction < 112.5) {
            dirRes = R.string.wind_direction_e;
        } else if (direction < 157.5) {
            dirRes = R.string.wind_direction_se;
        } else if (direction < 202.5) {
            dirRes = R.string.wind_direction_s;
        } else if (direction < 247.5) {
            dirRes = R.string.wind_direction_sw;
        } else if (direction < 292.5) {
            dirRes = R.string.wind_direction_w;
        } else {
            dirRes = R.string.wind_direction_nw;
        }
        return dirRes;
    }
    /**
     * Does nothing once the controller is cleared; otherwise reruns the controller syncs and
     * disables manual buttons and sliders while dynamic weather is on.
     */
    public final void restoreControls() {
        LocationSettingsFragment wc = weatherController;
        if (wc == null) return;
        wc.syncDynamicSwitch(dynamicWeatherSwitch);
        wc.syncWeatherButtons(cloudButtons);
        LocationSettingsFragment controller = weatherController;
        ImageButton[] buttons = cloudButtons;
        // Rereads the flag from preferences instead of relying on the cached field.
        controller.dynamicWeatherEnabled = controller.preferences.getBoolean(controller.dynamicWeatherKey, false);
        for (ImageButton b : buttons) {
            b.setEnabled(!controller.dynamicWeatherEnabled);
        }
        if (sliders != null) {
            controller.dynamicWeatherEnabled = controller.preferences.getBoolean(controller.dynamicWeatherKey,false);
            for (Slider s: sliders) {
                s.setEnabled(!controller.dynamicWeatherEnabled);
            }
            controller.applySliderState();
        }
        weatherController.syncSliders(sliders);
        weatherController.syncRefreshRateGroup(refreshRateToggleGroup);
        View refreshView = manualRefreshButton;
        // The refresh button is shown and tinted only while dynamic weather is on, using the
        // primary colour when usePrimaryColor is set and the secondary colour otherwise.
        boolean visible = refreshView != null && controller.preferences.getBoolean(controller.dynamicWeatherKey, false);
        if (refreshView == null) {
            return;
        }
        refreshView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            ThemeColors2.applyIconTintRecursive(controller.themeColors, refreshView, false,
                    controller.primaryColor, controller.secondaryColor,
                    controller.usePrimaryColor ? controller.primaryColor : controller.secondaryColor
            );
        }
    }


}
