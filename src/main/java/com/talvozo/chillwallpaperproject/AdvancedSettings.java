/*
 * Shows the advanced settings screen from an XML preference resource. Each time it resumes, it
 * recolors the preference tree with a ColorModifier and hides the host activity's navigation bar.
 */
package com.talvozo.chillwallpaperproject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.preference.PreferenceFragmentCompat;

@Keep
public class AdvancedSettings extends PreferenceFragmentCompat {


    private ColorModifier colorModifier;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.advanced_settings, rootKey);
        // Built here because onCreatePreferences runs before onResume, so applyTo below never sees
        // a null field.
        colorModifier = new ColorModifier(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setPadding takes raw pixels, so this top offset is 56 pixels on every screen density.
        view.setPadding(0, 56, 0, 0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        colorModifier.applyTo(getPreferenceScreen());
        // The host activity's layout must contain NavBar as a RelativeLayout. INVISIBLE hides the
        // bar but keeps its layout space.
        RelativeLayout navBar = requireActivity().findViewById(R.id.NavBar);
        navBar.setVisibility(View.INVISIBLE);

    }
}
