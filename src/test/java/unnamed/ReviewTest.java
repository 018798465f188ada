/*
 * Robolectric tests that drive the review helpers against a bare Activity. Each showDialog call
 * asks ReviewFacade for its dialog and takes the newest one Robolectric recorded, so each button
 * check opens a fresh dialog. A click's effect is read back as the Intent the activity was asked
 * to start, taken from the shadow in start order. The share and don't-show-again paths are checked
 * through the chooser's inner Intent and the default SharedPreferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * Activity and its own queue of started Intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Dialog showDialog() {
        ReviewFacade.showReviewDialog(activity, activity);
        // getLatestDialog returns the last dialog shown, and the isShowing check makes sure it is
        // the one just opened, not one an earlier click dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void reviewDialogRatesReportsAndCloses() {
        Dialog dialog = showDialog();
        for (int id : new int[] {R.id.btnReportBug, R.id.btnRateApp, R.id.btnCancel}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }

        // Rate: no Play Store answers the review request, so it ends on the store page.
        dialog.findViewById(R.id.btnRateApp).performClick();
        assertFalse(dialog.isShowing());
        // The store page is started only once the main looper runs its posted work, so the Intent
        // is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), page.getDataString());

        dialog = showDialog();
        dialog.findViewById(R.id.btnReportBug).performClick();
        assertFalse(dialog.isShowing());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        dialog = showDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts nothing, so the queue of started activities is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTextAndDontShowAgainIsStored() {
        ReviewFacade.shareApp(activity, activity);
        // The started Intent is a wrapper whose EXTRA_INTENT holds the ACTION_SEND Intent with the
        // share text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text_1) + "https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // The click is made with a null view, so the result depends only on the prefs and dialog
        // the listener was built with.
        new DialogClickListener(prefs, activity, dialog).onClick(null);
        assertTrue(prefs.getBoolean(activity.getString(R.string.communication_dialog_hide_key), false));
        assertFalse(dialog.isShowing());
    }
}
