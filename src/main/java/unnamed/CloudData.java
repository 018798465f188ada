/*
 * Keeps one shared set of weather readings and splits a total cloud-cover percentage into low, mid
 * and high layer fractions clamped to 0..1. The constructor restores the weather code, the last
 * layer fractions and the stored per-layer inputs from default shared preferences. Cover,
 * alternate cover, wind and humidity start at 0, so they must be set on the instance before
 * updateCloudLayers runs, or every layer comes out 0. save then puts the layers into an editor.
 * Only creation of the instance is synchronized; the public fields are read and written without
 * locking.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.Serializable;

public final class CloudData implements Serializable {
    /**
     * Published by double-checked locking in getInstance; volatile makes the finished object
     * visible to other threads.
     */
    public static volatile CloudData instance;
    public int cloudCover;
    public int cloudCoverAlt;
    public int weatherCode = 1003;
    public float windSpeed;
    public float humidity;
    public float precipitation;
    public float visibility;
    public float cloudLow;
    public float cloudMid;
    public float cloudHigh;
    /**
     * Total cover the appleCloud layer values belong to; updateCloudLayers rescales them by
     * cloudCover / baseAppleCloud and ignores them when this is 0 or below.
     */
    public int baseAppleCloud = 0;
    public float appleCloudLow = 0.0f;
    public float appleCloudMid = 0.0f;
    public float appleCloudHigh = 0.0f;
    public boolean hasExactCloudData = false;

    public CloudData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.weatherCode = preferences.getInt("weather_code_int_key", 1003);
        this.cloudLow = preferences.getFloat("cloudLow", 0.0f);
        this.cloudMid = preferences.getFloat("cloudMid", 0.0f);
        this.cloudHigh = preferences.getFloat("cloudHigh", 0.0f);
        this.hasExactCloudData = preferences.getBoolean("hasExactCloudData", false);
        this.baseAppleCloud = preferences.getInt("baseAppleCloud", 0);
        this.appleCloudLow = preferences.getFloat("appleCloudLow", 0.0f);
        this.appleCloudMid = preferences.getFloat("appleCloudMid", 0.0f);
        this.appleCloudHigh = preferences.getFloat("appleCloudHigh", 0.0f);
    }

    /**
     * E.g. -0.2 gives 0 and 1.4 gives 1; NaN passes through because Math.max and Math.min both
     * return NaN.
     */
    public static float clamp(float f) {
        return Math.min(1.0f, Math.max(0.0f, f));
    }

    /**
     * The first caller's application context builds the instance, and later contexts are ignored.
     */
    public static CloudData getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudData.class) {
                if (instance == null) {
                    instance = new CloudData(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * With detailed false every layer is cover / 100. Detailed example, code 1003, cover 50, alt
     * 40, wind 5, humidity 20: windFactor 0.5 and humidityFactor 0, so low 0.3 + 0.15 = 0.45, mid
     * 0.16 + 0.25 = 0.41, high 0.2 + 0.3 = 0.5.
     */
    public final void updateCloudLayers(boolean detailed) {
        int cover = this.cloudCover;
        float lowFactor = 0.0f;
        if (cover <= 0) {
            this.cloudLow = 0.0f;
            this.cloudMid = 0.0f;
            this.cloudHigh = 0.0f;
            return;
        }
        if (this.hasExactCloudData && detailed) {
            int base = this.baseAppleCloud;
            if (base > 0) {
                // Scale the stored per-layer values to the current total cover.
                float scale = (float) cover / base;
                this.cloudLow = clamp(this.appleCloudLow * scale);
                this.cloudMid = clamp(this.appleCloudMid * scale);
                this.cloudHigh = clamp(this.appleCloudHigh * scale);
                return;
            }
        }
        float coverFraction = cover * 0.01f;
        float altFraction = this.cloudCoverAlt * 0.01f;
        float windSpeed = this.windSpeed;
        float midFactor = 0.1f;
        float highFactor = 1.0f;
        // Wind and humidity map 0..10 onto 0..1 and saturate above 10, so humidity 4 gives
        // humidityFactor 0.6.
        float windFactor = windSpeed > 10.0f ? 1.0f : windSpeed * 0.1f;
        float humidity = this.humidity;
        float humidityFactor = 1.0f - (humidity > 10.0f ? 1.0f : humidity * 0.1f);
        // Per-layer weights depend on the weather code.
        int code = this.weatherCode;
        // Low/mid/high weights: 1000 gives 0/0.1/0.2, 1003 gives 0.3/0.5/0.6, 1006 gives 0.8/1/1,
        // 1030, 1135 and 1147 give 0.9/0.6/0.4, other codes below 1063 give 0.5/0.9/0.9, and 1009
        // or anything else gives 1/1/1.
        if (code != 1000) {
            if (code != 1003) {
                if (code != 1006) {
                    if (code != 1009) {
                        midFactor = 0.9f;
                        if (code == 1030 || code == 1135 || code == 1147) {
                            lowFactor = 0.9f;
                            highFactor = 0.4f;
                            midFactor = 0.6f;
                        } else if (code < 1063) {
                            highFactor = 0.9f;
                            lowFactor = 0.5f;
                        } else {
                            lowFactor = 1.0f;
                            midFactor = 1.0f;
                        }
                    } else {
                        lowFactor = 1.0f;
                        midFactor = 1.0f;
                    }
                } else {
                    lowFactor = 0.8f;
                    midFactor = 1.0f;
                }
            } else {
                lowFactor = 0.3f;
                highFactor = 0.6f;
                midFactor = 0.5f;
            }
        } else {
            highFactor = 0.2f;
        }
        this.cloudLow = !detailed ? coverFraction : clamp(humidityFactor * 0.4f + (windFactor * 0.6f + lowFactor * coverFraction));
        this.cloudMid = !detailed ? coverFraction : clamp(0.4f * altFraction + midFactor * coverFraction);
        this.cloudHigh = detailed ? clamp(altFraction * 0.5f + coverFraction * highFactor) : coverFraction;
    }

    /**
     * Only adds entries; the caller must apply or commit the editor. The weather code key read by
     * the constructor is not written here.
     */
    public final void save(SharedPreferences.Editor editor) {
        editor.putFloat("cloudLow", this.cloudLow);
        editor.putFloat("cloudMid", this.cloudMid);
        editor.putFloat("cloudHigh", this.cloudHigh);
        editor.putBoolean("hasExactCloudData", this.hasExactCloudData);
        editor.putInt("baseAppleCloud", this.baseAppleCloud);
        editor.putFloat("appleCloudLow", this.appleCloudLow);
        editor.putFloat("appleCloudMid", this.appleCloudMid);
        editor.putFloat("appleCloudHigh", this.appleCloudHigh);
    }
}
