package com.talvozo.chillwallpaperproject;

import android.app.WallpaperColors;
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
        return new SceneEngine();
    }

    public class SceneEngine extends Engine implements SensorEventListener {
        public SceneManager sceneManager;
        private EngineSurfaceView surfaceView;
        private SensorManager sensorManager;
        private WeatherSyncManager weatherSync;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            sceneManager = MainActivity.newSceneManager(LiveWallpaperService.this,
                    PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this));
            surfaceView = new EngineSurfaceView();
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setRenderer(sceneManager.renderer);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            setTouchEventsEnabled(true);
            weatherSync = new WeatherSyncManager(LiveWallpaperService.this);
            weatherSync.register();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (visible) {
                surfaceView.onResume();
                if (gyroscope != null) {
                    sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                surfaceView.onPause();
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
            return sceneManager.getWallpaperColors();
        }

        @Override
        public void onDestroy() {
            sensorManager.unregisterListener(this);
            weatherSync.unregister();
            surfaceView.onPause();
            super.onDestroy();
        }

        /** A GLSurfaceView whose GL thread draws into the engine's surface instead of a window's. */
        private class EngineSurfaceView extends GLSurfaceView {
            EngineSurfaceView() {
                super(LiveWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }
        }
    }
}
