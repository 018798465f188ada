/*
 * Hosts the scene preview and the settings screens. onCreate reads the preference key strings,
 * builds the SceneManager through the shared factory that the wallpaper engine also uses, and
 * attaches its renderer to the layout's GLSurfaceView. Navigation buttons open screens through
 * openScreen, which posts its work to the main handler. The activity listens to preference changes
 * while it exists and runs a delayed refresh only between onResume and onPause.
 */
package com.talvozo.chillwallpaperproject;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import unnamed.DispatchRunnable;
import unnamed.LocationSettingsFragment;
import unnamed.MainActivityRunnable;
import unnamed.PlayBillingManager;
import unnamed.RenderScene;
import unnamed.SceneManager;
import unnamed.StoreFragment;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public GLSurfaceView glSurfaceView;
    public SceneManager sceneManager;
    public RenderScene renderView;
    public Context appContext;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 15 seconds after each onResume and removed in onPause.
     */
    public final Runnable refreshRunnable = new MainActivityRunnable(this, 1);
    public int[] sineTable;
    /**
     * Filled in onCreate from string resources, so they hold the stored preference names rather
     * than the resource ids.
     */
    public String tempUnitKey, mapPrefKey, windowKey, latLonKey, coordinatesKey, locationKey, refreshKey,
            seedKey, windowingKey, sceneTypeKey, visibilityKey, humKey, pressureKey, uvKey, sceneSettingsKey;
    private SharedPreferences prefs;
    public PlayBillingManager playBillingManager;
    public boolean pendingStoreResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tempUnitKey = getString(R.string.tempUnitKey);
        mapPrefKey = getString(R.string.mapPrefKey);
        windowKey = getString(R.string.windowKey);
        latLonKey = getString(R.string.latLonKey);
        coordinatesKey = getString(R.string.coordinatesKey);
        locationKey = getString(R.string.locationKey);
        refreshKey = getString(R.string.refreshKey);
        seedKey = getString(R.string.seedKey);
        windowingKey = getString(R.string.windowingKey);
        sceneTypeKey = getString(R.string.selected_scene);
        visibilityKey = getString(R.string.visibilityKey);
        humKey = getString(R.string.humKey);
        pressureKey = getString(R.string.pressureKey);
        uvKey = getString(R.string.uvKey);
        sceneSettingsKey = getString(R.string.sceneSettingsKey);

        // The same factory as the wallpaper engine, so the preview matches the wallpaper.
        sceneManager = newSceneManager(this, prefs);
        renderView = sceneManager.renderer;
        glSurfaceView = findViewById(R.id.glSurfaceView);
        // Must precede setRenderer, which starts the GL thread.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderView);
        prefs.registerOnSharedPreferenceChangeListener(this);

        findViewById(R.id.navSceneButton).setOnClickListener(v -> openScreen(new LocationSettingsFragment()));
        findViewById(R.id.navStoreButton).setOnClickListener(v -> openScreen(new StoreFragment()));
        findViewById(R.id.navAdvancedButton).setOnClickListener(v -> openScreen(new AdvancedSettings()));
        FragmentManager screens = getSupportFragmentManager();
        // When the last screen is popped, the preview renders continuously again and the
        // navigation bar reappears.
        screens.addOnBackStackChangedListener(() -> {
            if (screens.getBackStackEntryCount() == 0) {
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                findViewById(R.id.NavBar).setVisibility(View.VISIBLE);
            }
        });
    }

    /** Builds the scene for the stored place; the wallpaper engine uses it too. */
    public static SceneManager newSceneManager(Context context, SharedPreferences prefs) {
        // A missing value parses as 0. A stored string that is not a number makes parseFloat
        // throw.
        float lat = Float.parseFloat(prefs.getString(context.getString(R.string.latitudeKey), "0"));
        float lon = Float.parseFloat(prefs.getString(context.getString(R.string.longitudeKey), "0"));
        // A missing value defaults to 1, the northern case; for example, a stored 2 selects south.
        boolean south = prefs.getInt(context.getString(R.string.hemisphere), 1) != 1;
        return new SceneManager(context, null, lat, lon, south);
    }

    /** Shows a screen over the preview; DispatchRunnable's default case finishes the transaction. */
    public void openScreen(Fragment screen) {
        // The new screen replaces whatever is in the container and goes on the back stack, so back
        // returns to the preview.
        Runnable commit = () -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, screen).addToBackStack(null).commit();
        // Both runnables are posted rather than run directly, so they execute in order on a later
        // turn of the main loop.
        handler.post(new DispatchRunnable(9, this, commit, screen));
        handler.post(new MainActivityRunnable(this, 0));
    }

    /** The store's billing, built with the first store view; a later store view is bound to it. */
    public void initializeBilling(View storeView) {
        // The first store view creates the manager; later ones only rebind views and refresh the
        // UI.
        if (playBillingManager == null) {
            playBillingManager = new PlayBillingManager(this, this, storeView);
        } else {
            playBillingManager.rootView = storeView;
            playBillingManager.bindViews(storeView);
            playBillingManager.refreshUi();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs immediately on the thread that reported the change.
        new DispatchRunnable(8, this, key, sharedPreferences).run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        // The delay is counted from each resume, and onPause removes a pending run.
        handler.postDelayed(refreshRunnable, 15000L);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refreshRunnable);
        // Pauses the GL thread; onResume restarts it.
        glSurfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
