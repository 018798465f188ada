/*
 * Runs the app's OpenGL scene as a live wallpaper. Each engine builds its own SceneManager from
 * the shared preferences and draws it on a GL thread bound to the engine's surface. Visibility
 * changes pause or resume that thread and the gyroscope feed. Preference changes raise the scene's
 * update flags and ask the system to recompute the wallpaper colours.
 */
package com.talvozo.chillwallpaperproject;

import android.app.WallpaperColors;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import unnamed.SceneManager;
import unnamed.WeatherSyncManager;

/** The live wallpaper: the same scene as MainActivity's preview, drawn into the wallpaper surface. */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call builds an independent engine with its own scene, sensors and listener, since
        // the system may run several at once.
        return new SceneEngine();
    }

    /**
     * One engine is both the sensor listener and the preference listener; onCreate registers it
     * and onDestroy removes it.
     */
    public class SceneEngine extends Engine implements SensorEventListener,
            SharedPreferences.OnSharedPreferenceChangeListener {
        public SceneManager sceneManager;
        private SharedPreferences prefs;
        private EngineSurfaceView surfaceView;
        private SensorManager sensorManager;
        private WeatherSyncManager weatherSync;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            // Built the same way as the activity's preview, so both start from the same stored
            // place.
            sceneManager = MainActivity.newSceneManager(LiveWallpaperService.this, prefs);
            surfaceView = new EngineSurfaceView();
            // Must come before setRenderer, which starts the GL thread.
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setRenderer(sceneManager.renderer);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            setTouchEventsEnabled(true);
            weatherSync = new WeatherSyncManager(LiveWallpaperService.this);
            // Balanced by unregister in onDestroy.
            weatherSync.register();
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        /** Every setting the app changes reaches the running scene, as MainActivity's preview takes it. */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The scene writes its own clock while it draws: re-reading everything for it would never stop.
            if (key == null || key.equals(sceneManager.systemTimeKey)) {
                // A null key arrives when the preferences are cleared, and no single setting can
                // be re-read.
                return;
            }
            sceneManager.onPreferenceChanged(key);
            // All four flags are raised together, whichever setting changed.
            sceneManager.sceneChanged = true;
            sceneManager.needsCloudUpdate = true;
            sceneManager.needsWindUpdate = true;
            sceneManager.needsColorUpdate = true;
            // Makes the system ask onComputeColors again.
            notifyColorsChanged();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (visible) {
                // The sync runs right away, on this thread, only when the boolean under l_w_k is
                // true.
                if (prefs.getBoolean(getString(R.string.l_w_k), false)) {
                    weatherSync.syncTask.run();
                }
                sceneManager.updateSeason();
                // The random mode and season are refreshed on each show, so changes made while
                // hidden take effect.
                sceneManager.randomSceneRequested = prefs.getBoolean(getString(R.string.random_scene_mode_key), false);
                sceneManager.sceneChanged = true;
                notifyColorsChanged();
                surfaceView.onResume();
                // Devices without a gyroscope simply get no motion input.
                if (gyroscope != null) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                surfaceView.onPause();
                // Removes this listener from every sensor, including the gyroscope.
                sensorManager.unregisterListener(this);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            sceneManager.onTouchEvent(event);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            sceneManager.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public WallpaperColors onComputeColors() {
            // Delegates to the scene, which the visibility and preference handlers flag for
            // recolouring.
            return sceneManager.getWallpaperColors();
        }

        @Override
        public void onDestroy() {
            sensorManager.unregisterListener(this);
            weatherSync.unregister();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            // Called directly because this view is never attached to a window.
            surfaceView.onDetachedFromWindow();
            super.onDestroy();
        }

        /** A GLSurfaceView whose GL thread draws into the engine's surface instead of a window's. */
        private class EngineSurfaceView extends GLSurfaceView {
            EngineSurfaceView() {
                super(LiveWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView attaches its surface callbacks to the holder returned here, so the
                // GL thread follows the engine's surface.
                return getSurfaceHolder();
            }

            /** Stops the GL thread, as a window's GLSurfaceView does when it is taken off the screen. */
            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
            }
        }
    }
}
