/*
 * Decides whether the UI should use light or dark styling, based on weather, sun times, cloud
 * cover and a dim level stored in default shared preferences, and recolors view trees to match.
 * getInstance keeps one shared object. Its constructor reads color resources and preference keys,
 * then loads localized weather words that isLightBackground later uses as its default and its
 * match terms. applyTextColors, applyTextColorsForMode and applyIconTints each call
 * isLightBackground, walk the view hierarchy recursively, and two of them set the status bar icon
 * style through setLightStatusBar. Static helpers tint drawables, sliders and inputs, and mix,
 * scale and split ARGB colors. Text color animators are stored on each TextView under a tag, so a
 * later call can cancel them.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Locale;

public final class ThemeColors2 {

    /**
     * Preference key for a cloud cover value; isLightBackground multiplies it by 0.01 to narrow
     * the daytime margin when the weather is not clear.
     */
    public final String cloudCoverKey;
    /**
     * Localized word that isLightBackground compares to the stored weather text by exact equality,
     * while the other words are matched by containment.
     */
    public String cloudyText;

    /**
     * When set and polarDay is not, isLightBackground returns false without reading time, weather
     * or dim level.
     */
    public boolean polarNight = false;

    /**
     * When set, isLightBackground returns true whatever the other inputs are.
     */
    public boolean polarDay = false;

    /**
     * Shared object created lazily by getInstance under the class lock.
     */
    public static ThemeColors2 instance;
    public String mistText;

    /**
     * Preference key for a dim level; isLightBackground needs it below 25 to report a light
     * background.
     */
    public final String dimKey;
    /**
     * The disabled colors are used by applyTextColors for text views that are not enabled, day or
     * night by isLightBackground.
     */
    public final int disabledDayColor;
    public final int disabledNightColor;
    public final int greyColor;
    public final Context appContext;
    public final int enabledNightColor;
    public String partlyCloudyText;
    /**
     * Preference key for the scene index that applyTextColors compares with 8.
     */
    public final String sceneIndexKey;
    /**
     * Default shared preferences opened in the constructor; applyTextColors reads the scene index
     * from it.
     */
    public final SharedPreferences prefs;
    /**
     * Serves both as the default weather text and as a match term, so with no stored weather
     * isLightBackground treats conditions as clear.
     */
    public String sunnyText;

    public final String sunriseKey;
    public final String sunsetKey;
    public final String systemTimeKey;
    public final String weatherCodeKey;

    /**
     * Recolors every TextView under viewGroup, including nested groups, with a 300 ms animation
     * from each view's current color. Enabled text goes to greyColor when isLightBackground() is true
     * and to enabledNightColor otherwise. Disabled text takes the disabled colors. Each recursion
     * level also sets the status bar.
     */
    public final void applyTextColors(Activity activity, ViewGroup viewGroup, boolean applyPreviewColors) {

        // A missing scene index reads as 0, so the preview exception below needs index 8 stored
        // explicitly.
        int sceneIndex = prefs.getInt(sceneIndexKey, 0);
        boolean lightBackground = isLightBackground();
        // Starts from the night color; the check below replaces it with greyColor for enabled text
        // on a light background.
        int nightModeTextColor = enabledNightColor;
        // Scene 8 with the preview flag keeps enabledNightColor for enabled text even when
        // isLightBackground() is true.
        boolean shouldUsePreviewColors = sceneIndex == 8 && applyPreviewColors;

        if (!shouldUsePreviewColors && lightBackground) {
            nightModeTextColor = greyColor;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView textView) {

                // Any running animator is cancelled first, so two animators never write the same
                // text color at once.
                cancelTextColorAnimation(textView);

                int enabledTextColor;

                // The animation starts from the color shown now, which may be partway through a
                // transition that was just cancelled.
                int startDayNightColor = textView.getCurrentTextColor();

                if (!textView.isEnabled()) {
                    if (lightBackground) {
                        enabledTextColor = disabledDayColor;
                    } else {
                        enabledTextColor = disabledNightColor;
                    }
                } else {
                    enabledTextColor = nightModeTextColor;
                }

                // When the color already matches, no animator is created and the tag stays
                // cleared.
                if (startDayNightColor != enabledTextColor) {
                    ValueAnimator animator = ValueAnimator.ofArgb(startDayNightColor, enabledTextColor);
                    animator.setDuration(300);
                    animator.addUpdateListener(animation ->
                            textView.setTextColor((int) animation.getAnimatedValue()));
                    // Stored under the tag so the next cancelTextColorAnimation call on this view
                    // can stop it.
                    textView.setTag(R.id.text_color_animator, animator);
                    animator.start();

                }

            } else if (child instanceof ViewGroup vg) {

                // The same preview flag goes down the tree, so nested groups pick their colors by
                // the same rule.
                applyTextColors(activity, vg, applyPreviewColors);

            }
        }

        // The isLightBackground() result goes straight in, so true turns on dark status-bar icons.
        setLightStatusBar(activity, lightBackground);

    }

    /**
     * Stops the animator stored on the view by animateTextColor or applyTextColors and clears the
     * tag; a view without such a tag is left unchanged.
     */
    public static void cancelTextColorAnimation(TextView textView) {
        Object tag = textView.getTag(R.id.text_color_animator);
        if (tag instanceof ValueAnimator existing) {
            existing.cancel();
            textView.setTag(R.id.text_color_animator, null);
        }
    }

    /**
     * Same 300 ms animation that applyTextColors uses, but for one view with colors given by the
     * caller; any earlier animator on the view is cancelled first.
     */
    public static void animateTextColor(TextView textView, int startColor, int endColor) {
        cancelTextColorAnimation(textView);
        ValueAnimator animator = ValueAnimator.ofArgb(startColor, endColor);
        animator.setDuration(300);
        animator.addUpdateListener(animation ->
                textView.setTextColor((int) animation.getAnimatedValue()));
        textView.setTag(R.id.text_color_animator, animator);
        animator.start();
    }


    /**
     * Keeps red, green and blue and sets alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
     */
    public static int clampColor(int color) {
        return Color.rgb(Math.min(255, Math.max(0, Color.red(color))),
                Math.min(255, Math.max(0, Color.green(color))), Math.min(255, Math.max(0, Color.blue(color))));
    }

    /**
     * Builds a 7 by 3 table from the first three entries of each array. Rows 0 and 5 are night, 1
     * and 6 sunrise, 2 and 3 day, and 4 sunset. An entry with no value reads as 0.
     */
    public static int[][] loadColorStates(Context context,
                                          int sunrise,
                                          int day,
                                          int sunset,
                                          int night) {

        int[][] colorSet = new int[7][3];

        Resources res = context.getResources();
        TypedArray sunriseArray = res.obtainTypedArray(sunrise);
        TypedArray dayArray = res.obtainTypedArray(day);
        TypedArray sunsetArray = res.obtainTypedArray(sunset);
        TypedArray nightArray = res.obtainTypedArray(night);

        for (int i = 0; i < 3; i++) {

            colorSet[0][i] = nightArray.getColor(i, 0);
            colorSet[1][i] = sunriseArray.getColor(i, 0);
            colorSet[2][i] = dayArray.getColor(i, 0);
            colorSet[3][i] = dayArray.getColor(i, 0);
            colorSet[4][i] = sunsetArray.getColor(i, 0);
            colorSet[5][i] = nightArray.getColor(i, 0);
            colorSet[6][i] = sunriseArray.getColor(i, 0);

        }

        // The arrays are recycled only after every read, because a recycled TypedArray must not be
        // read again.
        sunriseArray.recycle();
        dayArray.recycle();
        sunsetArray.recycle();
        nightArray.recycle();

        return colorSet;

    }

    /**
     * The first call must pass a non-null context, since the constructor reads from it. Later
     * calls with a context only reload the localized weather words, so colors and keys keep their
     * first values.
     */
    public static synchronized ThemeColors2 getInstance(Context context) {

        if (instance == null) {
            instance = new ThemeColors2(context);
        } else if (context != null) {
            instance.refreshLocalizedStrings(context);
        }
        return instance;

    }

    /**
     * Uses luma 0.299 R + 0.587 G + 0.114 B over 255. Pure red gives 1 - 0.299 = 0.701 and counts
     * as dark; grey 128 gives 0.498 and counts as light.
     */
    public static boolean isDarkColor(int color) {

        double darkness = 1 - (0.299 * Color.red(color) +
                0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        return darkness >= 0.5;

    }

    /**
     * Sets the tint after mutate, so drawables sharing the same constant state are not tinted too.
     * On a TextView, x picks the compound slot (0 left, 1 top, 2 right, 3 bottom) and must lie in
     * 0 to 3; on an ImageView the drawable becomes the image; other views get nothing.
     */
    public static void tintDrawable(View view, Drawable drawable, int nightModeTextColor, int x) {

        if (drawable == null) {
            return;
        }

        Drawable wrapped = drawable.mutate();

        wrapped.setTint(nightModeTextColor);

        if (view instanceof TextView textView) {

            Drawable[] drawables = textView.getCompoundDrawables();
            Drawable[] updated = new Drawable[4];
            // The current four drawables are copied so that only slot x changes.
            System.arraycopy(drawables, 0, updated, 0, 4);

            updated[x] = wrapped;

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    updated[0], updated[1], updated[2], updated[3]
            );
        } else if (view instanceof ImageView imageView) {

            imageView.setImageDrawable(wrapped);
        }
    }

    /**
     * Sets the box stroke color, and one hint color for every state.
     */
    public static void tintTextInput(TextInputLayout inputLayout, int enabledBorder, int disabledHint) {

        inputLayout.setBoxStrokeColor(enabledBorder);
        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(disabledHint));
    }

    /**
     * Recolors views tagged card_bg and their descendants. A GradientDrawable gets a new fill
     * color; any other background gets a SRC_IN filter, which keeps its shape and replaces its
     * colors.
     */
    public static void tintCardBackgrounds(View view, int nightModeTextColor) {

        if ("card_bg".equals(view.getTag())) {
            Drawable background = view.getBackground();
            if (background instanceof GradientDrawable drawable) {

                ((GradientDrawable) drawable.mutate()).setColor(nightModeTextColor);
            } else if (background != null) {
                background.mutate().setColorFilter(nightModeTextColor, PorterDuff.Mode.SRC_IN);
            }
        }

        // Recursion goes into children whether or not the group itself was tagged.
        if (view instanceof ViewGroup vg) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                tintCardBackgrounds(vg.getChildAt(i), nightModeTextColor);
            }
        }
    }

    /**
     * An enabled slider uses the two given colors. A disabled one ignores them and takes the
     * ui_disabled_day and ui_disabled_night resources, with the thumb matching the active track.
     */
    public static void tintSlider(Context context, Slider slider, int enabledSliderTrackColor, int disabledSliderTrackColor) {

        int disabledActiveColor = context.getColor(R.color.ui_disabled_day);

        int disabledInactiveColor = context.getColor(R.color.ui_disabled_night);

        if (slider.isEnabled()) {

            slider.setTrackActiveTintList(ColorStateList.valueOf(enabledSliderTrackColor));

            slider.setTrackInactiveTintList(ColorStateList.valueOf(disabledSliderTrackColor));

            slider.setThumbTintList(ColorStateList.valueOf(enabledSliderTrackColor));

        } else {

            slider.setTrackActiveTintList(ColorStateList.valueOf(disabledActiveColor));

            slider.setTrackInactiveTintList(ColorStateList.valueOf(disabledInactiveColor));

            slider.setThumbTintList(ColorStateList.valueOf(disabledActiveColor));

        }
    }

    /**
     * Below API 34 sets the light status bar flag in the system UI visibility; from API 34 it uses
     * WindowInsetsController. A null activity or a null controller changes nothing.
     */
    public static void setLightStatusBar(Activity activity, boolean lightStatus) {

        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < 34) {

            View decorView = activity.getWindow().getDecorView();

            // The existing flags are read so that only the light status bar bit changes.
            int flags = decorView.getSystemUiVisibility();

            if (lightStatus) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(flags);
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(flags);
            }

        } else {

            WindowInsetsController controller = activity.getWindow().getDecorView().getWindowInsetsController();

            if (controller == null) {
                return;
            }
            if (lightStatus) {
                // The mask limits the change to the light status bar bit; the else branch passes 0
                // with the same mask to clear it.
                controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
    }

    /**
     * Reloads the weather strings that isLightBackground matches against, in the app's chosen locale. A
     * null context leaves the current strings in place.
     */
    public final void refreshLocalizedStrings(Context context) {

        if (context == null) {


            return;

        }

        LocaleListCompat locales;

        // From API 33 the app locales come from LocaleManager; if that service is missing the
        // empty list keeps the context's own locale.
        if (Build.VERSION.SDK_INT >= 33) {

            Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);

            if (localeManager != null) {

                LocaleList systemLocales = ((LocaleManager) localeManager).getApplicationLocales();

                locales = LocaleListCompat.wrap(systemLocales);

            } else {

                locales = LocaleListCompat.getEmptyLocaleList();

            }

        } else {

            // Below API 33 the locales come from those AppCompat keeps for the app.
            locales = AppCompatDelegate.getApplicationLocales();

        }

        // Before API 33 the app locales are applied to a configuration context by hand.
        if (Build.VERSION.SDK_INT <= 32 && !locales.isEmpty()) {

            // The configuration is copied, so the context's own configuration is left unchanged.
            Configuration config = new Configuration(context.getResources().getConfiguration());

            config.setLocales((LocaleList) locales.unwrap());

            // Later lookups use this context, so the strings come out in the app locale.
            context = context.createConfigurationContext(config);

        }

        Resources resources = context.getResources();

        // sunnyText, partlyCloudyText, cloudyText and mistText are the match words in
        // isLightBackground; sunnyText is also its default weather value.
        this.sunnyText = resources.getString(R.string.sunny);

        this.partlyCloudyText = resources.getString(R.string.partly_cloudy);

        this.cloudyText = resources.getString(R.string.cloudy);

        String snowText = resources.getString(R.string.snow);

        String overcastText = resources.getString(R.string.overcast);

        String stormText = resources.getString(R.string.storm);

        this.mistText = resources.getString(R.string.mist);

    }

    /**
     * Sets the colors at once, without animation, and ignores the scene index and the enabled
     * state. Every TextView gets greyColor on a light background and enabledNightColor otherwise,
     * and the status bar is set at each level.
     */
    public final void applyTextColorsForMode(Activity activity, ViewGroup viewGroup) {

        boolean lightBackground = isLightBackground();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView textView) {

                // A running animator would overwrite the color set here on its next frame, so it
                // is cancelled first.
                cancelTextColorAnimation(textView);

                if (lightBackground) {
                    textView.setTextColor(greyColor);
                } else {
                    textView.setTextColor(enabledNightColor);
                }

            } else if (child instanceof ViewGroup vg) {
                applyTextColorsForMode(activity, vg);
            }
        }

        setLightStatusBar(activity, lightBackground);
    }

    // True while the system time lies between sunrise and sunset, widened by a margin
    // that shrinks with cloud cover, and the dim level stays low.
    public final boolean isLightBackground() {

        // Reads the default preferences through appContext, which open the same store as the prefs
        // field.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // polarDay is checked first, so it wins when both flags are set.
        if (polarDay) {
            return true;
        }

        if (polarNight) {
            return false;
        }

        // With no stored weather the default is sunnyText, which matches below and counts as
        // clear.
        String weatherCode = prefs.getString(weatherCodeKey, sunnyText);

        // A lowercase copy is made for the English words below; a null value becomes empty, so it
        // matches none of them.
        String weatherCodeLowerCase = weatherCode != null ? weatherCode.toLowerCase(Locale.ROOT) : "";

        int dim = prefs.getInt(dimKey, 0);

        int cloudValue = prefs.getInt(cloudCoverKey, 0);

        int clearConditionsAddition = 0;

        // Localized words are matched case-sensitively against the raw text, and English literals
        // against the lowercase copy, so the weather counts as clear if either matches.
        if (weatherCode != null && (weatherCode.contains(sunnyText) || weatherCode.contains(partlyCloudyText)
                || weatherCode.equals(cloudyText) || weatherCode.contains(mistText))
                || weatherCodeLowerCase.contains("sunny") || weatherCodeLowerCase.contains("clear")
                || weatherCodeLowerCase.contains("partly cloudy") || weatherCodeLowerCase.equals("cloudy")
                || weatherCodeLowerCase.contains("mist")) {
            clearConditionsAddition = 1;
        }

        float cloudCoverScalar = 0.0f;

        // Clear conditions ignore cloud cover; otherwise a cover of 100 gives a scalar of 1.0.
        if (clearConditionsAddition != 1)
            cloudCoverScalar = 0.01f * cloudValue;

        // The defaults put the system time exactly at sunrise, 6.0; with the 0.3 margin, 6.0 > 5.7
        // holds, so it counts as daytime.
        float systemTime = prefs.getFloat(systemTimeKey, 6.0f);

        float sunriseTime = prefs.getFloat(sunriseKey, 6.0f);

        float sunsetTime = prefs.getFloat(sunsetKey, 18.0f);

        // With clear weather the margin is 0.3. With cover 100 and no match it is 0.3 - 0.65 =
        // -0.35, which narrows the window: sunrise 6.0 and sunset 18.0 then give daytime only from
        // 6.35 to 17.65.
        float twilightMargin = (float) (0.3 - cloudCoverScalar * 0.65F);

        boolean isDaytime = systemTime > sunriseTime - twilightMargin
                && systemTime < sunsetTime + twilightMargin;

        // A dim level of 25 or more gives the dark result even in daytime.
        int brightnessThreshold = 25;

        return isDaytime && dim < brightnessThreshold;
    }

    public ThemeColors2(Context context) {

        // The application context is stored, so the shared instance does not keep the passed
        // context alive.
        this.appContext = context.getApplicationContext();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        // Colors are read once here, and getInstance never builds a second instance, so these
        // values stay fixed.
        this.greyColor = context.getColor(R.color.grey);

        this.enabledNightColor = context.getColor(R.color.ui_enabled_night);

        this.disabledDayColor = context.getColor(R.color.ui_disabled_day);

        this.disabledNightColor = context.getColor(R.color.ui_disabled_night);

        this.sunriseKey = resources.getString(R.string.sunriseTimeFloatKey);

        this.sunsetKey = resources.getString(R.string.sunsetTimeFloatKey);

        this.weatherCodeKey = resources.getString(R.string.weatherCode);

        this.systemTimeKey = resources.getString(R.string.systemTime);

        // This must run before any isLightBackground call, which uses these strings as its default and
        // its match words.
        refreshLocalizedStrings(context);

        String isDayKey = resources.getString(R.string.isDay);

        String saveText = resources.getString(R.string.save);

        this.dimKey = context.getString(R.string.dimKey);

        this.cloudCoverKey = context.getString(R.string.cloudCoverKey);

        this.sceneIndexKey = context.getString(R.string.sceneIndexKey);

        appContext.getColor(R.color.grey);
        appContext.getColor(R.color.grey);
        appContext.getColor(R.color.disabledGreyDay);
        appContext.getColor(R.color.white);
        appContext.getColor(R.color.lightGrey);
        appContext.getColor(R.color.disabledGreyNight);

    }

    /**
     * Marks the view as selected or not and stores the final tint under current_icon_color. It
     * then animates the view's drawables from the color CardStyler.getIconColor returns to that
     * tint. The final tint is checkedColor when selected, otherwise nightModeColor on a light
     * background and elseColor on a dark one.
     */
    public static void applyIconTintRecursive(ThemeColors2 themeColors, View child, boolean selected, int nightModeColor, int elseColor, int checkedColor) {

        // Returns with no change to selection, tag or tint when either argument is null.
        if (child == null || themeColors == null) {
            return;
        }

        child.setSelected(selected);

        boolean lightBackground = themeColors.isLightBackground();

        int initialTint;

        if (selected) {

            initialTint = checkedColor;

        } else {
            if (lightBackground) {

                initialTint = nightModeColor;

            } else {

                initialTint = elseColor;

            }
        }

        int targetColor = CardStyler.getIconColor(child, nightModeColor);

        child.setTag(R.id.current_icon_color, initialTint);

        ThemeColors2.animateDrawableTint(child, targetColor, initialTint);
    }

    // Walks the hierarchy and animates the icon tint of every leaf view not marked skip_tinting.
    public static void tintIconsInGroup(ViewGroup viewGroup, boolean useBaseColor, ThemeColors2 themeColors,
                                        int dayColor, int baseColor, boolean highlightSelected) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            if (child.getTag(R.id.skip_tinting) != null) {
                continue;
            }

            if (child instanceof ViewGroup vg) {

                // Nested groups receive useBaseColor ? baseColor : dayColor as their dayColor, so
                // with useBaseColor false dayColor passes down unchanged.
                tintIconsInGroup(vg, useBaseColor, themeColors, useBaseColor ? baseColor : dayColor, baseColor, highlightSelected);

            } else {

                // The selected color is dayColor only when highlightSelected is set and
                // useBaseColor is not. With useBaseColor true, all three colors are baseColor, so
                // every state ends at baseColor.
                applyIconTintRecursive(themeColors, child, child.isSelected(), useBaseColor ? baseColor : dayColor,
                        baseColor, highlightSelected && !useBaseColor ? dayColor : baseColor);

            }
        }
    }

    /**
     * A color of 0 means "choose by mode": greyColor when isLightBackground() is true, else
     * enabledNightColor. Transparent black therefore cannot be requested.
     */
    public final void applyIconTints(ViewGroup viewGroup, int nightModeColor) {

        // isLightBackground is called even when nightModeColor is non-zero and its result goes
        // unused.
        boolean lightBackground = isLightBackground();

        int effectiveColor = nightModeColor;

        if (nightModeColor == 0) {
            if (lightBackground) {
                effectiveColor = this.greyColor;
            } else {
                effectiveColor = enabledNightColor;
            }
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            if (child.getTag(R.id.skip_tinting) != null) {
                continue;
            }

            // RecyclerView subtrees are skipped entirely, with none of their children tinted.
            if (child instanceof RecyclerView) {
                continue;
            }
            if (child instanceof TextView textView) {

                Drawable[] drawables = textView.getCompoundDrawables();

                Drawable[] tintedDrawables = new Drawable[4];

                // Each non-null compound drawable is mutated and tinted; null slots stay null.
                for (int j = 0; j < 4; ++j) {
                    Drawable drawable = drawables[j];
                    if (drawable != null) {

                        drawable = drawable.mutate();

                        drawable.setTint(effectiveColor);

                        tintedDrawables[j] = drawable;

                    } else {
                        tintedDrawables[j] = null;
                    }
                }

                textView.setCompoundDrawablesWithIntrinsicBounds(
                        tintedDrawables[0], tintedDrawables[1],
                        tintedDrawables[2], tintedDrawables[3]);

            } else if (child instanceof ImageView imageView) {

                Drawable drawable = imageView.getDrawable();

                if (drawable != null) {

                    drawable = drawable.mutate();

                    drawable.setTint(effectiveColor);

                    // Set back on the view so that it shows the mutated drawable.
                    imageView.setImageDrawable(drawable);

                }

            } else if (child instanceof ViewGroup vg) {

                // The raw argument is passed on, so a 0 is resolved by mode again in each nested
                // group.
                applyIconTints(vg, nightModeColor);

            }
        }
    }

    /**
     * Multiplies HSL lightness by factor and clamps it to 0..1; factor 0.5 on lightness 0.8 gives
     * 0.4. The result is opaque, because alpha is not passed through.
     */
    public static int scaleValue(int color, float factor) {

        float[] hsl = new float[3];

        ColorUtils.RGBToHSL(
                Color.red(color),
                Color.green(color),
                Color.blue(color),
                hsl
        );

        float lightness = Math.max(0f, Math.min(1f, hsl[2] * factor));

        hsl[2] = lightness;

        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * Multiplies HSV saturation by factor and clamps it to 0..1 while keeping the original alpha;
     * factor 0 gives a grey of the same value.
     */
    public static int scaleSaturation(int color, float factor) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.max(0f, Math.min(1f, hsv[1] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Mixes each channel by ratio: 0 gives color1's RGB, 1 gives color2's, and 0.5 turns reds of
     * 200 and 100 into 150. Fractions are truncated, and alpha is 255.
     */
    public static int blendColors(int color1, int color2, double ratio) {
        double inverseRatio = 1.0 - ratio;
        int r = (int) ((Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio));
        int g = (int) ((Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio));
        int b = (int) ((Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio));
        return Color.rgb(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Mutates and collects a TextView's compound drawables or an ImageView's drawable, then
     * animates their tint from start to end over 300 ms. This animator is not stored in a tag, so
     * cancelTextColorAnimation cannot stop it.
     */
    public static void animateDrawableTint(View view, int start, int end) {

        ArrayList<Drawable> targets = new ArrayList<>();

        if (view instanceof TextView textView) {

            for (Drawable drawable : textView.getCompoundDrawables()) {

                if (drawable != null) {

                    targets.add(drawable.mutate());

                }
            }
        } else if (view instanceof ImageView imageView) {

            Drawable d = imageView.getDrawable();

            if (d != null) {

                targets.add(d.mutate());

            }
        }

        // With no drawables to tint, no animator is created.
        if (targets.isEmpty()) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofArgb(start, end);

        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            for (Drawable drawable : targets) {
                drawable.setTint((int) animation.getAnimatedValue());
            }
        });
        animator.start();

    }

    /**
     * Writes alpha, red, green and blue into indices 0 to 3, so components needs at least four
     * entries; 0x80FF4000 gives 128, 255, 64, 0.
     */
    public static void splitArgbInto(int[] components, int color) {

        components[0] = (color >> 24) & 0xFF;

        components[1] = (color >> 16) & 0xFF;

        components[2] = (color >> 8) & 0xFF;

        components[3] = color & 0xFF;
    }

    /**
     * Does the same split as splitArgbInto into a new four-element array.
     */
    public static int[] splitArgb(int color) {

        int endA = (color >> 24) & 0xFF;

        int endR = (color >> 16) & 0xFF;

        int endG = (color >> 8) & 0xFF;

        int endB = color & 0xFF;

        return new int[]{endA, endR, endG, endB};
    }

    /**
     * Moves each RGB channel from startColor toward endColor by (duration - position) / (listSize
     * - position) times interpolateColor, never past endColor. With position 0, listSize 10,
     * duration 5 and interpolateColor 1 the factor is 0.5, so red going from 0 to 200 gives 100.
     * The result is opaque unless the RGB values already match, when endColor is returned as it
     * is.
     */
    public static int interpolateColor(int startColor, int endColor,
                                       float duration, float position, float listSize, float interpolateColor) {

        // Extract start color components
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);

        // Extract end color components
        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);

        if (startR == endR && startG == endG && startB == endB) {
            return endColor;
        }

        // Interpolate RGB components
        float factor = (1.0f / (listSize - position)) * (duration - position);

        factor *= interpolateColor;

        float inverseFactor = 1 - factor;

        int interpolatedR = (int) ((startR * inverseFactor) + (endR * factor));

        int interpolatedG = (int) ((startG * inverseFactor) + (endG * factor));

        int interpolatedB = (int) ((startB * inverseFactor) + (endB * factor));

// Clip to the endpoint color.

        if (startR > endR) interpolatedR = Math.max(interpolatedR, endR);

        else interpolatedR = Math.min(interpolatedR, endR);

        if (startG > endG) interpolatedG = Math.max(interpolatedG, endG);

        else interpolatedG = Math.min(interpolatedG, endG);

        if (startB > endB) interpolatedB = Math.max(interpolatedB, endB);
        else interpolatedB = Math.min(interpolatedB, endB);

        return Color.rgb(interpolatedR, interpolatedG, interpolatedB);
    }

    /**
     * Checked switches get colorHandle on the track, enabledNightColor on the thumb and a
     * transparent track decoration. Unchecked ones get an enabledNightColor track, a greyColor
     * thumb and a greyColor decoration.
     */
    public final void tintSwitch(MaterialSwitch materialSwitch,
                                 int colorHandle) {


        // The empty state set comes second; it matches every state, so it serves as the fallback
        // for all unchecked states.
        int[][] states = {
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] trackTints = {colorHandle, enabledNightColor};
        ColorStateList trackTintList = new ColorStateList(states, trackTints);

        int[] thumbTints = {enabledNightColor, greyColor};
        ColorStateList thumbTintList = new ColorStateList(states, thumbTints);

        int[] decorTints = {Color.TRANSPARENT, greyColor};
        ColorStateList trackDecorTintList = new ColorStateList(states, decorTints);

        // With a null switch the lists are built but nothing is applied.
        if (materialSwitch == null) {
            return;
        }

        materialSwitch.setTrackTintList(trackTintList);

        materialSwitch.setThumbTintList(thumbTintList);

        materialSwitch.setTrackDecorationTintList(trackDecorTintList);

    }

}
