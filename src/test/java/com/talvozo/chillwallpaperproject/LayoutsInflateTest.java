package com.talvozo.chillwallpaperproject;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void eachLayoutInflatesInTheAppTheme() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int[] layouts = {R.layout.dialog_location, R.layout.dialog_review_deflection, R.layout.fragment_store,
                R.layout.item_scene_recyclerview, R.layout.scenes_layout, R.layout.weather_layout};
        for (int layout : layouts) {
            assertNotNull(inflater.inflate(layout, null));
        }
    }
}
