/*
 * Checks how CloudData splits total cover into low, mid and high layers. It also checks that saved
 * layers come back when a new CloudData reads the default preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splitsCoverIntoLayersAndSavesThem() {
        CloudData data = new CloudData(context);
        data.cloudCover = 60;
        data.cloudCoverAlt = 20;
        data.weatherCode = 1003;
        data.updateCloudLayers(true);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // save only writes into the editor. commit stores the values synchronously before the
        // second CloudData reads them.
        data.save(editor);
        editor.commit();

        CloudData loaded = new CloudData(context);
        assertEquals(0.58f, loaded.cloudLow, 1e-5f);
        assertEquals(0.38f, loaded.cloudMid, 1e-5f);
        assertEquals(0.46f, loaded.cloudHigh, 1e-5f);
    }

    @Test
    public void exactLayersScaleToCoverAndNoCoverClearsThem() {
        CloudData data = new CloudData(context);
        data.hasExactCloudData = true;
        // Worked case: the exact layers were given at base cover 50 and the cover is now 75, a
        // factor of 1.5. So 0.2, 0.4 and 0.8 become 0.3, 0.6 and 1.2, and the last is capped at
        // 1.0.
        data.baseAppleCloud = 50;
        data.appleCloudLow = 0.2f;
        data.appleCloudMid = 0.4f;
        data.appleCloudHigh = 0.8f;
        data.cloudCover = 75;
        data.updateCloudLayers(true);
        assertEquals(0.3f, data.cloudLow, 1e-5f);
        assertEquals(0.6f, data.cloudMid, 1e-5f);
        assertEquals(1.0f, data.cloudHigh, 0f);

        // With false, the mid layer is expected to equal cover over 100, so 75 gives 0.75.
        data.updateCloudLayers(false);
        assertEquals(0.75f, data.cloudMid, 1e-5f);

        data.cloudCover = 0;
        data.updateCloudLayers(true);
        assertEquals(0f, data.cloudLow + data.cloudMid + data.cloudHigh, 0f);
    }
}
