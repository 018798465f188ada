/*
 * Static helpers for app promotion. They open the app's store listing, with a web fallback, start
 * the Play in-app review flow, share a store link through a chooser, and show a custom review
 * dialog. Each dialog button hands off to its own listener class along with the dialog and
 * contexts.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/** The review prompt, the store page and sharing the app. */
public final class ReviewFacade {
    public final int kind;
    public Context context;

    public ReviewFacade(int kind) {
        this.kind = kind;
    }

    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market URI is aimed at the com.android.vending package. If no activity handles
            // it, ActivityNotFoundException switches to the web URL.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setPackage("com.android.vending");
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fallback launch is not caught, so a failure here reaches the caller.
            context.startActivity(intent);
            return;
        }
    }

    public static void requestReview(Activity activity, Context context) {
        // Prefers the application context and falls back to the activity itself if that is null.
        Context applicationContext = activity.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = activity;
        }
        // requestReview returns right away; ReviewCompleteListener receives the manager, activity
        // and context when the request completes.
        final ReviewManager reviewManager = ReviewManagerFactory.create(applicationContext);
        // Without an official Play Store app the request fails, and the same listener receives it.
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(new ReviewCompleteListener(0, reviewManager, activity, context));
    }

    public static void shareApp(Activity activity, Context context) {
        try {
            String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            // The link is appended directly to the string resource with no separator added, and
            // the same resource is used as the subject.
            String shareText = activity.getString(R.string.share_text_1) + storeLink;
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_text_1));
            intent.putExtra("android.intent.extra.TEXT", shareText);
            activity.startActivity(Intent.createChooser(intent, "Share app via"));
        } catch (Exception e) {
            // Any failure while sharing shows a short toast instead of throwing.
            Toast.makeText(context, "Unable to share at this time.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showReviewDialog(Activity activity, Context context) {
        Dialog dialog = new Dialog(activity);
        // The title feature must be requested before setContentView, or Android rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_review_deflection);
        // density converts dp values to pixels for the inset and corner radii below.
        float density = activity.getResources().getDisplayMetrics().density;
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent inset keeps a 24 dp margin around the dialog, e.g. 72 px at density 3.
            dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), (int) (24.0f * density)));
            // The window fills the screen width, and its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout linearLayout = dialog.findViewById(R.id.dialogRoot);
        TextView reportBugButton = dialog.findViewById(R.id.btnReportBug);
        TextView rateButton = dialog.findViewById(R.id.btnRateApp);
        TextView cancelButton = dialog.findViewById(R.id.btnCancel);
        // Night mode is read from the current configuration's uiMode bits.
        boolean nightMode = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The card is dark grey at night and white otherwise, with 24 dp corners, for example 48
        // px at density 2.
        gradientDrawable.setColor(nightMode ? Color.parseColor("#222222") : Color.WHITE);
        gradientDrawable.setCornerRadius(24.0f * density);
        linearLayout.setBackground(gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        // The alpha byte 0x1A makes this fill about 10% opaque.
        gradientDrawable2.setColor(Color.parseColor("#1AF44336"));
        gradientDrawable2.setCornerRadius(density * 16.0f);
        reportBugButton.setBackground(gradientDrawable2);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(Color.parseColor("#4CAF50"));
        gradientDrawable3.setCornerRadius(density * 16.0f);
        rateButton.setBackground(gradientDrawable3);
        // Report Bug gets the dialog and context; Rate gets the dialog, activity and context;
        // Cancel gets only the dialog.
        reportBugButton.setOnClickListener(new CloseClickListener(0, dialog, context));
        rateButton.setOnClickListener(new DialogClickListener(dialog, activity, context, 0));
        cancelButton.setOnClickListener(new DismissClickListener(dialog, 0));
        dialog.show();
    }
}
