/*
 * Builds the scene and weather settings screen. onViewCreated reads the preference keys and theme
 * colours, fills the scene carousel, wires the location switch, adds or recovers the two child
 * pages and registers a network callback; onDestroyView undoes the pending posts, the network
 * callback and the slider map. The child pages call the bind and sync methods here, which read and
 * write the default shared preferences directly. Location flows from the dialog into
 * saveCoordinates, useGpsLocation or findCity. Saving turns location on and forces a weather
 * refresh, whose answer returns through the WeatherCallback methods and redraws the switch and the
 * weather page.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.talvozo.chillwallpaperproject.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The scene and weather settings screen. It hosts the scene page (SceneSelectionFragment) under the
 * scene carousel and the weather page (WeatherFragment), holds the preferences and keys those pages
 * bind their controls to, runs the location switch and dialog, and refreshes the live weather.
 */
public class LocationSettingsFragment extends AppBaseFragment implements ItemClickListener, WeatherCallback {
    // The manual weather picker's buttons 0 to 10; button 11 asks for a random weather.
    public static final int[] WEATHER_CODES = {1000, 1003, 1006, 1009, 1189, 1225, 1087, 1276, 1204, 1030, 1135};
    /**
     * Twelve names against eleven codes: index 11 is the random-weather button, so a picker index
     * fits both arrays only below 11.
     */
    public static final int[] WEATHER_NAMES = {R.string.sunny, R.string.partly_cloudy, R.string.cloudy,
            R.string.overcast, R.string.rain, R.string.snow, R.string.thunderstorm, R.string.thunderstorm_rain,
            R.string.sleet, R.string.mist, R.string.fog, R.string.random_weather};

    /**
     * Set in onViewCreated, either new or found again after recreation. onResume, showWeatherState
     * and applySliderState use weatherFragment, so it must be set before they run.
     */
    public SceneSelectionFragment scenesFragment;
    public WeatherFragment weatherFragment;
    public SharedPreferences preferences;
    public ThemeColors2 themeColors;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs a refresh without force; onDestroyView removes any pending post of it from mainHandler.
     */
    public final Runnable weatherRefreshTask = () -> refreshWeather(false);
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it lives exactly as long
     * as the view.
     */
    public NetworkReadyCallback networkCallback;

    public String auroraAllScenesKey, legacyForestKey, centerHavenKey, treeAmountKey, dynamicWeatherKey,
            latitudeKey, longitudeKey, secondaryColorKey, locationEnabledKey, refreshRateKey;
    /**
     * updatingSwitch is true only during syncDynamicSwitch's own setChecked and setSelected calls;
     * skipLocationDialog is set by updateLocationSwitch on each call.
     */
    public boolean randomSeason, dynamicWeatherEnabled, updatingSwitch, skipLocationDialog, isDayTheme,
            usePrimaryColor;
    /**
     * Filled by loadThemeColors, which runs in onViewCreated and again on each resume.
     */
    public int primaryColor, secondaryColor, dayColor, nightColor;

    public ImageButton sunriseTooltipButton, sunsetTooltipButton;
    public View sunrisePoolLayout, sunsetPoolLayout;
    /**
     * Maps each slider bound by bindSliders to its preference key, so syncSliders can reload it.
     * Cleared in onDestroyView because the sliders belong to the destroyed view.
     */
    public final Map<Slider, String> sliderKeys = new HashMap<>();
    /**
     * Owned scene ids in carousel order; onItemClick turns a carousel position back into an id
     * through this list.
     */
    public ArrayList<Integer> scenes;
    public MaterialSwitch locationSwitch;

    // The location dialog's views, set each time the dialog is built (DialogClickListener mode 2).
    public TextInputLayout cityLayout, latitudeLayout, longitudeLayout, sunriseLayout, sunsetLayout,
            moonriseLayout, moonsetLayout;
    /**
     * These fields point at the most recently built dialog, so LocationSaveListener reads whatever
     * that dialog holds.
     */
    public EditText cityInput, latitudeInput, longitudeInput, sunriseInput, sunsetInput, moonriseInput,
            moonsetInput;
    public ImageView locationIcon;

    // GPS asks for the location permission first and carries on once it is granted.
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                // If permission is denied nothing happens here; the switch keeps whatever state it
                // was last given.
                if (granted) {
                    useGpsLocation();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.location_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = requireContext();
        // All the keys below are read once per view; the child pages and the bind methods depend
        // on them being set before the pages are added.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        themeColors = ThemeColors2.getInstance(context);
        auroraAllScenesKey = getString(R.string.aurora_all_scenes_key);
        legacyForestKey = getString(R.string.legacy_forest_key);
        centerHavenKey = getString(R.string.center_haven_key);
        treeAmountKey = getString(R.string.treeAmountKey);
        dynamicWeatherKey = getString(R.string.l_w_k);
        latitudeKey = getString(R.string.latitudeKey);
        longitudeKey = getString(R.string.longitudeKey);
        secondaryColorKey = getString(R.string.secondaryHintColor);
        locationEnabledKey = getString(R.string.locationEnabledKey);
        refreshRateKey = getString(R.string.refresh_rate_key);
        loadThemeColors();

        // Runs before the switch and pages are set up; it needs preferences and the colours loaded
        // just above.
        bindCarousel(view.findViewById(R.id.scene_carousel));

        locationSwitch = view.findViewById(R.id.location_switch);
        locationSwitch.setChecked(preferences.getBoolean(locationEnabledKey, false));
        // The switch first shows the stored state; DialogClickListener mode 2 decides what a tap
        // does.
        locationSwitch.setOnClickListener(new DialogClickListener(this, locationSwitch, context, 2));

        // The pages read scenesFragment and the keys above when their views are created.
        if (savedInstanceState == null) {
            scenesFragment = new SceneSelectionFragment();
            weatherFragment = new WeatherFragment();
            // commitNow runs the transaction before this method returns, rather than at some later
            // point.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.scenes_container, scenesFragment)
                    .add(R.id.weather_container, weatherFragment)
                    .commitNow();
        } else {
            // After recreation the fragment manager restores the pages itself, so they are looked
            // up by container; adding them again would make duplicates.
            scenesFragment = (SceneSelectionFragment) getChildFragmentManager().findFragmentById(R.id.scenes_container);
            weatherFragment = (WeatherFragment) getChildFragmentManager().findFragmentById(R.id.weather_container);
        }

        // A weather refresh owed while offline runs once the network is back.
        networkCallback = new NetworkReadyCallback(this, 1);
        // The callback is registered with the default network, so it hears when that network
        // becomes available again.
        context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours and controls are reread on every resume, so values stored while the screen was
        // hidden show up. The icon tint is 0 when adaptive colour is off.
        loadThemeColors();
        weatherFragment.restoreControls();
        View view = requireView();
        themeColors.applyTextColors(requireActivity(), (ViewGroup) view, false);
        themeColors.applyIconTints((ViewGroup) view, usePrimaryColor ? primaryColor : 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending refresh and the network callback, so neither reaches this fragment
        // once its view is gone.
        mainHandler.removeCallbacks(weatherRefreshTask);
        requireContext().getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        sliderKeys.clear();
    }

    /** Day or night text colours, and the scene's own UI colour when adaptive text colour is on. */
    public final void loadThemeColors() {
        isDayTheme = themeColors.isLightBackground();
        dayColor = themeColors.greyColor;
        nightColor = themeColors.enabledNightColor;
        // secondaryColor follows the background's lightness, and primaryColor falls back to it
        // when no UI colour is stored.
        secondaryColor = isDayTheme ? dayColor : nightColor;
        primaryColor = preferences.getInt(getString(R.string.ui_colors), secondaryColor);
        usePrimaryColor = preferences.getBoolean(getString(R.string.adaptative_text_color_key), true);
    }

    // ---- scene carousel -------------------------------------------------------------------------

    public final void bindCarousel(RecyclerView carousel) {
        Context context = requireContext();
        // Each scene id is also the index of its thumbnail in R.array.scene_thumbnails.
        scenes = new ArrayList<>(SceneManager.ownedScenes(PurchaseStatus.getInstance(context)));
        TypedArray thumbnails = getResources().obtainTypedArray(R.array.scene_thumbnails);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (int scene : scenes) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), thumbnails.getResourceId(scene, 0)));
        }
        // TypedArray must be recycled once read; the bitmaps are already decoded by this point.
        thumbnails.recycle();
        carousel.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        carousel.setAdapter(new ThumbnailAdapter(bitmaps, this, context, carousel));
        // The list is endless: start in its middle, on the current scene.
        int middle = Integer.MAX_VALUE / 2;
        // A stored scene that is not owned gives indexOf -1, which max turns into the first scene.
        int current = Math.max(0, scenes.indexOf(preferences.getInt(getString(R.string.selected_scene), 0)));
        // middle - middle % size is a multiple of the list size, so adding current lands on a
        // position whose remainder by size is current. With 4 scenes: 1073741823 - 3 = 1073741820,
        // and current 2 gives 1073741822.
        carousel.scrollToPosition(middle - middle % scenes.size() + current);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes scenes directly, so it must already be reduced to 0 to scenes.size() -
        // 1.
        preferences.edit().putInt(getString(R.string.selected_scene), scenes.get(position)).apply();
    }

    // ---- scene page -----------------------------------------------------------------------------

    public final void bindSwitch(MaterialSwitch materialSwitch, String key, boolean defaultValue) {
        materialSwitch.setChecked(preferences.getBoolean(key, defaultValue));
        // Each change is stored as soon as it happens, with apply writing in the background.
        materialSwitch.setOnCheckedChangeListener((button, checked) ->
                preferences.edit().putBoolean(key, checked).apply());
        themeColors.tintSwitch(materialSwitch, primaryColor);
    }

    /** The palettes a random sunrise or sunset may pick; none stored means all five (1 to 5). */
    public final void bindPoolButtons(ImageButton[] buttons, View layout, boolean sunrise) {
        // These two keys are literal strings, not string resources like the other keys.
        String key = sunrise ? "allowed_sunrise_palettes" : "allowed_sunset_palettes";
        if (sunrise) {
            sunrisePoolLayout = layout;
        } else {
            sunsetPoolLayout = layout;
        }
        String randomKey = getString(sunrise ? R.string.random_sunrise_palette_key : R.string.random_sunset_palette_key);
        // The pool row shows only while random palettes are on. bindRandomPaletteSwitch later
        // toggles the layout saved here, so this must run first.
        layout.setVisibility(preferences.getBoolean(randomKey, false) ? View.VISIBLE : View.GONE);
        for (int i = 0; i < buttons.length; i++) {
            // Palette numbers start at 1, so buttons[0] stands for palette "1".
            String palette = String.valueOf(i + 1);
            ImageButton button = buttons[i];
            button.setSelected(palettePool(key).contains(palette));
            button.setOnClickListener(v -> {
                // palettePool returns a new set on each call, so the toggle edits a copy rather
                // than the set that preferences handed out.
                Set<String> pool = palettePool(key);
                // remove returns false when the palette is absent, so it is added instead.
                // Clearing every palette stores an empty set, which is not null and does not fall
                // back to all five.
                if (!pool.remove(palette)) {
                    pool.add(palette);
                }
                button.setSelected(pool.contains(palette));
                preferences.edit().putStringSet(key, pool).apply();
            });
        }
    }

    public final Set<String> palettePool(String key) {
        Set<String> stored = preferences.getStringSet(key, null);
        Set<String> pool = new HashSet<>();
        if (stored == null) {
            for (int i = 1; i <= 5; i++) {
                pool.add(String.valueOf(i));
            }
        } else {
            // The stored set is copied, never returned as is.
            pool.addAll(stored);
        }
        return pool;
    }

    /** Palette buttons in the order default, pink, golden, nordic, purple, rose (index = palette). */
    public final void bindPaletteButtons(ImageButton[] buttons, TextView subtitle, boolean sunrise) {
        String key = getString(sunrise ? R.string.sunrise_palette_key : R.string.sunset_palette_key);
        String[] names = getResources().getStringArray(R.array.palette_names);
        int stored = preferences.getInt(key, 0);
        for (int i = 0; i < buttons.length; i++) {
            // A final copy of i for the click lambda; the stored int is the button index.
            int palette = i;
            buttons[i].setSelected(i == stored);
            buttons[i].setOnClickListener(v -> {
                preferences.edit().putInt(key, palette).apply();
                for (ImageButton b : buttons) {
                    b.setSelected(b == v);
                }
                subtitle.setText(names[palette]);
            });
        }
        // The index is clamped to the last name: stored 7 with 6 names shows names[5].
        subtitle.setText(names[Math.min(stored, names.length - 1)]);
    }

    public final void bindRandomPaletteSwitch(MaterialSwitch materialSwitch, boolean sunrise) {
        String key = getString(sunrise ? R.string.random_sunrise_palette_key : R.string.random_sunset_palette_key);
        materialSwitch.setChecked(preferences.getBoolean(key, false));
        materialSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Stores the switch and shows or hides the matching pool row.
            preferences.edit().putBoolean(key, checked).apply();
            (sunrise ? sunrisePoolLayout : sunsetPoolLayout).setVisibility(checked ? View.VISIBLE : View.GONE);
        });
        themeColors.tintSwitch(materialSwitch, primaryColor);
    }

    /** Each slider shows its stored int and stores what the user sets; a missing default keeps the slider's. */
    public final void bindSliders(Slider[] sliders, String[] keys, int[] defaults) {
        for (int i = 0; i < sliders.length; i++) {
            String key = keys[i];
            sliderKeys.put(sliders[i], key);
            // When defaults is shorter than sliders, later sliders fall back to their current
            // value: 3 sliders with 2 defaults use getValue() for the third.
            bindSlider(sliders[i], key, i < defaults.length ? defaults[i] : sliders[i].getValue(), true);
        }
    }

    /** Shows the stored value; with store set, the slider also writes the user's value as an int. */
    public final void bindSlider(Slider slider, String key, float defaultValue, boolean store) {
        // With store false the slider only shows the stored value and writes nothing back.
        setSliderValue(slider, key, defaultValue);
        if (store) {
            slider.addOnChangeListener((s, value, fromUser) -> {
                if (fromUser) {
                    // Only user moves are stored, truncated to int: 42.7 is stored as 42. Changes
                    // made by setValue are not written back.
                    preferences.edit().putInt(key, (int) value).apply();
                }
            });
        }
        ThemeColors2.tintSlider(requireContext(), slider, primaryColor, secondaryColor);
    }

    public final void setSliderValue(Slider slider, String key, float defaultValue) {
        // Live or random weather may have stored a float under the same key.
        Object stored = preferences.getAll().get(key);
        // An Integer or a Float both read as a float; anything else, or a missing key, uses the
        // default.
        float value = stored instanceof Number ? ((Number) stored).floatValue() : defaultValue;
        // Clamped to the slider's range: 150 on a 0 to 100 slider shows 100.
        slider.setValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), value)));
    }

    // ---- weather page ---------------------------------------------------------------------------

    public final void syncDynamicSwitch(MaterialSwitch materialSwitch) {
        // The stored flag is cached in dynamicWeatherEnabled and drives both the checked and
        // selected states.
        dynamicWeatherEnabled = preferences.getBoolean(dynamicWeatherKey, false);
        updatingSwitch = true;
        materialSwitch.setChecked(dynamicWeatherEnabled);
        materialSwitch.setSelected(dynamicWeatherEnabled);
        updatingSwitch = false;
    }

    /** The picker button of the stored weather (or of random weather) is the selected one. */
    public final void syncWeatherButtons(ImageButton[] buttons) {
        // Starts at 11, the random button. A stored code that is not in the table also leaves 11.
        // The default code 1003 gives index 1.
        int selected = WEATHER_CODES.length;
        if (!preferences.getBoolean(getString(R.string.randomWeatherKey), false)) {
            int code = preferences.getInt(getString(R.string.weather_code_int_key), 1003);
            for (int i = 0; i < WEATHER_CODES.length; i++) {
                if (WEATHER_CODES[i] == code) {
                    selected = i;
                }
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            // Exactly one button ends up selected, or none when buttons has fewer entries than the
            // selected index.
            buttons[i].setSelected(i == selected);
        }
    }

    public final void updateWeatherSubtitle(TextView subtitle) {
        if (preferences.getBoolean(getString(R.string.randomWeatherKey), false)) {
            subtitle.setText(R.string.random_weather);
        } else {
            // Shows the stored weather name, or "sunny" when none is stored.
            subtitle.setText(preferences.getString(getString(R.string.weatherCode), getString(R.string.sunny)));
        }
    }

    public final void syncRefreshRateGroup(MaterialButtonToggleGroup group) {
        int position = preferences.getInt(refreshRateKey, 0);
        // A stored position beyond the group's buttons leaves the group as it is.
        if (position < group.getChildCount()) {
            group.check(group.getChildAt(position).getId());
        }
    }

    public final void syncSliders(Slider[] sliders) {
        if (sliders == null) {
            // A null array means there is nothing to reload.
            return;
        }
        for (Slider slider : sliders) {
            // Each slider falls back to its current value when no number is stored under its key.
            setSliderValue(slider, sliderKeys.get(slider), slider.getValue());
        }
    }

    /** Tints the weather sliders for their enabled state. */
    public final void applySliderState() {
        for (Slider slider : weatherFragment.sliders) {
            ThemeColors2.tintSlider(requireContext(), slider, primaryColor, secondaryColor);
        }
    }

    /** Live weather for the stored place, if any; force skips the weather cache (the refresh button). */
    public final void refreshWeather(boolean force) {
        // Nothing is fetched while the fragment is detached or live weather is off.
        if (!isAdded() || !preferences.getBoolean(dynamicWeatherKey, false)) {
            return;
        }
        double lat = Double.parseDouble(preferences.getString(latitudeKey, "999.0"));
        double lon = Double.parseDouble(preferences.getString(longitudeKey, "999.0"));
        // The coordinates are stored as strings, and 999.0 marks a place never set.
        if (lat == 999.0 || lon == 999.0) {
            return;
        }
        // This fragment is the WeatherCallback, so the answer comes back to onSuccess, onCached or
        // onError.
        WeatherRepository.getInstance(requireContext()).refreshWeather(lat, lon, force, null, this);
    }

    @Override
    public void onSuccess(long elapsedMinutes, String provider, String elapsedText, boolean fresh) {
        showWeatherState();
    }

    @Override
    public void onCached(long elapsedMinutes, String lastUpdate, String elapsedText, boolean fresh) {
        showWeatherState();
    }

    @Override
    public void onError(String message) {
        // The toast and redraw are skipped once the view is gone, since the answer can arrive
        // late.
        if (getView() != null) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            showWeatherState();
        }
    }

    /** After a weather or city answer: the location switch and the weather page show what is stored. */
    public final void showWeatherState() {
        if (getView() != null) {
            // The switch is reset from preferences, so it reflects what the weather or city answer
            // stored.
            locationSwitch.setChecked(preferences.getBoolean(locationEnabledKey, false));
            weatherFragment.restoreControls();
        }
    }

    // ---- location -------------------------------------------------------------------------------

    /**
     * Shows the stored location state. A switch the user has just turned off turns the location
     * off, and the dialog is skipped: there is nothing to ask.
     */
    public final void updateLocationSwitch(MaterialSwitch materialSwitch) {
        boolean enabled = preferences.getBoolean(locationEnabledKey, false);
        // Stored on but switch now off means the user just turned it off, so location is stored
        // off and the dialog is skipped. Stored off with the switch on sets the switch back off,
        // and the dialog is not skipped.
        skipLocationDialog = enabled && !materialSwitch.isChecked();
        if (skipLocationDialog) {
            preferences.edit().putBoolean(locationEnabledKey, false).apply();
            enabled = false;
        }
        materialSwitch.setChecked(enabled);
    }

    public final void setupInput(EditText input) {
        // Single line with the done action, so the keyboard closes instead of adding a new line.
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public final void styleInput(EditText input) {
        // Input text follows the day or night colour, not the adaptive UI colour.
        input.setTextColor(isDayTheme ? dayColor : nightColor);
    }

    /** Stores the place (hemisphere, coordinates, then its sun and moon times) and turns location on. */
    public final void saveCoordinates(double lat, double lon) {
        // The editor already carries location on; saveLocation receives it together with the
        // coordinates.
        SharedPreferences.Editor editor = preferences.edit().putBoolean(locationEnabledKey, true);
        WeatherRepository.getInstance(requireContext()).saveLocation(lat, lon, editor, false);
        // The forced refresh is posted to the main thread, so it runs after the current call
        // returns.
        locationSwitch.setChecked(true);
        // A new place: its own weather, not the last place's cache (as a found city does).
        mainHandler.post(() -> refreshWeather(true));
    }

    public final void useGpsLocation() {
        Context context = requireContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The launcher's result calls useGpsLocation again once the permission is granted.
            permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        LocationManager manager = context.getSystemService(LocationManager.class);
        // The first enabled provider, in getProviders order, that has a last known fix is used.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                saveCoordinates(location.getLatitude(), location.getLongitude());
                return;
            }
        }
        // No fix yet: ask for one and save it when it comes.
        String provider = manager.getBestProvider(new Criteria(), true);
        // With no enabled provider nothing is requested and no message is shown.
        if (provider != null) {
            manager.requestSingleUpdate(provider, location -> {
                // The fix can arrive after the fragment has left, so it is saved only while the
                // fragment is attached.
                if (isAdded()) {
                    saveCoordinates(location.getLatitude(), location.getLongitude());
                }
            }, Looper.getMainLooper());
        }
    }

    /** Looks the city up off the main thread (DispatchRunnable case 7); the answer comes back as a WeatherCallback. */
    public final void findCity(String city) {
        WeatherLocationResolver resolver = new WeatherLocationResolver(requireContext(), locationEnabledKey, this);
        // Each lookup starts a new thread. The not-found text is passed along for the resolver to
        // report.
        new Thread(new DispatchRunnable(7, resolver, city, getString(R.string.city_not_found))).start();
    }
}
