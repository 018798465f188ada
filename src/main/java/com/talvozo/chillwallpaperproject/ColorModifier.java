package com.talvozo.chillwallpaperproject;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import unnamed.ThemeColors2;

/** Colours a preference screen's titles and icons for the scene's time of day. */
public final class ColorModifier {
    private final ThemeColors2 themeColors;
    private final int nightColor;

    public ColorModifier(Context context) {
        this.themeColors = ThemeColors2.getInstance(context);
        this.nightColor = context.getColor(R.color.white);
    }

    public void applyTo(PreferenceGroup group) {
        // isLightBackground() is true in daylight, when the scene behind the screen is light.
        int color = themeColors.isLightBackground() ? themeColors.greyColor : nightColor;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            CharSequence title = preference.getTitle();
            if (title != null) {
                SpannableString tinted = new SpannableString(title.toString());
                tinted.setSpan(new ForegroundColorSpan(color), 0, tinted.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // setTitle skips a title with the same characters, so the old one is cleared first.
                preference.setTitle(null);
                preference.setTitle(tinted);
            }
            Drawable icon = preference.getIcon();
            if (icon != null) {
                icon.setTint(color);
            }
            if (preference instanceof PreferenceGroup) {
                applyTo((PreferenceGroup) preference);
            }
        }
    }
}
