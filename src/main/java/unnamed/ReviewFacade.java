package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.chillwallpaperproject.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * kind chooses what get() returns: 3 builds PlatformServices, and any other value returns
 * Support.instance for the context.
 */
public final class ReviewFacade implements yj1 {
    public final int kind;
    public Context context;

    public ReviewFacade(int i) {
        this.kind = i;
    }

    public ReviewFacade(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market URI, pinned to the Play Store package, is tried first. The https store
            // page is used only when no activity handles it.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setPackage("com.android.vending");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when context is not an Activity.
            intent.addFlags(268435456);
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(268435456);
            context.startActivity(intent);
            return;
        }
    }

    public static void requestReview(Activity activity, Context context) {
        Context applicationContext = activity.getApplicationContext();
        // Falls back to the activity itself when it has no application context.
        if (applicationContext == null) {
            applicationContext = activity;
        }
        final ReviewManagerWrapper reviewManagerWrapper = new ReviewManagerWrapper(new ReviewImpl(applicationContext));
        ReviewImpl reviewImpl = (ReviewImpl) reviewManagerWrapper.delegate;
        ReviewLogger reviewLogger = ReviewImpl.LOGGER;
        reviewLogger.debug("requestInAppReview (%s)", new Object[]{reviewImpl.packageName});
        ReviewService reviewService = reviewImpl.service;
        Task task;
        // A missing service means no official Play Store app is present. The task then fails with
        // error code -1, and the same listener still receives it.
        if (reviewService == null) {
            Object[] noArgs = new Object[0];
            // Priority 6 is Log.ERROR.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", ReviewLogger.formatMessage(reviewLogger.tag, "Play Store app is either not installed or not the official version", noArgs));
            }
            task = Tasks.forException(new ReviewApiException(new Status(-1, String.format(Locale.getDefault(), "Review Error(%d): %s", new Object[]{Integer.valueOf(-1), ReviewErrorCodes.messages.containsKey(-1) ? (String) ReviewErrorCodes.messages.get(-1) + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" + ((String) ReviewErrorCodes.urls.get(-1)) + ")" : ""}), null, null)));
        } else {
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
            // The request runs on the service's handler. The returned task completes through the
            // completion source.
            reviewService.getHandler().post(new ReviewRequestTask(reviewService, taskCompletionSource, taskCompletionSource, new ReviewCallback(reviewImpl, taskCompletionSource, taskCompletionSource)));
            task = taskCompletionSource.getTask();
        }
        task.addOnCompleteListener(new ReviewCompleteListener(0, reviewManagerWrapper, activity, context));
    }

    public static void shareApp(Activity activity, Context context) {
        try {
            String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            String shareText = activity.getString(R.string.share_text_1) + storeLink;
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_text_1));
            intent.putExtra("android.intent.extra.TEXT", shareText);
            activity.startActivity(Intent.createChooser(intent, "Share app via"));
        } catch (Exception e) {
            // Any failure while sharing shows a short toast (0 is LENGTH_SHORT) instead of
            // throwing.
            Toast.makeText(context, "Unable to share at this time.", 0).show();
        }
    }

    public static void showReviewDialog(Activity activity, Context context) {
        Dialog dialog = new Dialog(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        dialog.requestWindowFeature(1);
        dialog.setContentView((int) R.layout.dialog_review_deflection);
        float density = activity.getResources().getDisplayMetrics().density;
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent inset keeps a 24 dp margin around the dialog, e.g. 72 px at density 3.
            // setLayout(-1, -2) means full width and wrapped height.
            dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(0), (int) (24.0f * density)));
            dialog.getWindow().setLayout(-1, -2);
        }
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.dialogRoot);
        TextView textView = (TextView) dialog.findViewById(R.id.btnReportBug);
        TextView textView2 = (TextView) dialog.findViewById(R.id.btnRateApp);
        TextView textView3 = (TextView) dialog.findViewById(R.id.btnCancel);
        // uiMode & 48 keeps the night bits, and 32 means night mode is on.
        boolean nightMode = (activity.getResources().getConfiguration().uiMode & 48) == 32;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // -1 is opaque white, used in day mode.
        gradientDrawable.setColor(nightMode ? Color.parseColor("#222222") : -1);
        gradientDrawable.setCornerRadius(24.0f * density);
        linearLayout.setBackground(gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(Color.parseColor("#1AF44336"));
        // Radii are in dp times density, so 16 dp is 48 px at density 3.
        gradientDrawable2.setCornerRadius(density * 16.0f);
        textView.setBackground(gradientDrawable2);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(Color.parseColor("#4CAF50"));
        gradientDrawable3.setCornerRadius(density * 16.0f);
        textView2.setBackground(gradientDrawable3);
        textView.setOnClickListener(new CloseClickListener(0, dialog, context));
        textView2.setOnClickListener(new DialogClickListener(dialog, activity, context, 0));
        textView3.setOnClickListener(new DismissClickListener(dialog, 0));
        dialog.show();
    }

    /**
     * Needs the context from the two-argument constructor and throws IllegalStateException
     * otherwise. keyStore and config must be set before the providers built from them.
     */
    public ResourceHolder buildComponent() {
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        ResourceHolder resourceHolder = new ResourceHolder();
        resourceHolder.readerHolder = ScopedProvider.provider(Support.DEFAULT);
        kh2 keyStore = new kh2(context, 16);
        resourceHolder.keyStore = keyStore;
        resourceHolder.writerHolder = ScopedProvider.provider(new ExperimentState(5, keyStore, new WriterFactory(keyStore, 12)));
        AppConfig appConfig = new AppConfig(resourceHolder.keyStore, 22);
        resourceHolder.config = appConfig;
        LazyHolder connectionSource = ScopedProvider.provider(new ConnectionFactory(resourceHolder.keyStore, 11));
        LazyHolder connectionHolder = ScopedProvider.provider(new ExperimentState(20, appConfig, connectionSource));
        resourceHolder.connectionHolder = connectionHolder;
        d9 clock = new d9(21);
        kh2 contextStore = resourceHolder.keyStore;
        BillingManager billingManager = new BillingManager(26, contextStore, connectionHolder, clock);
        LazyHolder readerHolder = resourceHolder.readerHolder;
        LazyHolder writerHolder = resourceHolder.writerHolder;
        // The same connectionHolder fills several slots, so they all share one provider.
        ComponentFactory componentFactory = new ComponentFactory(readerHolder, writerHolder, billingManager, connectionHolder, connectionHolder);
        ComponentBuilder componentBuilder = new ComponentBuilder(contextStore, writerHolder, connectionHolder, billingManager, readerHolder, connectionHolder, connectionHolder);
        resourceHolder.statementHolder = ScopedProvider.provider(new KeyParts(1, componentFactory, componentBuilder, new Reporter(readerHolder, connectionHolder, billingManager, connectionHolder, 21)));
        return resourceHolder;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 3:
                Object sharedInstance = PlatformServices.instance;
                PlatformBuilder platformBuilder = new PlatformBuilder();
                Context context = this.context;
                // getClass() throws NullPointerException when context is null, before anything is
                // built.
                context.getClass();
                platformBuilder.context = context;
                // Each builder slot gets a default only while it is still null.
                if (((yj1) platformBuilder.serviceProvider) == null) {
                    platformBuilder.serviceProvider = PlatformServices.defaultProvider;
                }
                if (((yj1) platformBuilder.dispatcher) == null) {
                    Context context2 = (Context) platformBuilder.context;
                    platformBuilder.dispatcher = Support.doubleCheck(new Writer2(context2, 12));
                }
                if (((Listener) platformBuilder.listener) == null) {
                    platformBuilder.listener = new Listener(platformBuilder, 14);
                }
                if (((yj1) platformBuilder.handlers) == null) {
                    Context context3 = (Context) platformBuilder.context;
                    ArrayList processors = new ArrayList();
                    EmojiInitParams emojiInitParams = new EmojiInitParams(context3, 3);
                    CallbackProcessor callbackProcessor = new CallbackProcessor(emojiInitParams);
                    new ConcurrentHashMap();
                    Collections.addAll(processors, new MessageProcessor[]{callbackProcessor, new FallbackProcessor()});
                    platformBuilder.handlers = Support.doubleCheck(new ProcessorGroup(processors));
                }
                if (((Writer2) platformBuilder.factory) == null) {
                    platformBuilder.factory = new Writer2(platformBuilder, 11);
                }
                return new PlatformServices((Context) platformBuilder.context, (yj1) platformBuilder.serviceProvider, (yj1) platformBuilder.dispatcher, (Listener) platformBuilder.listener, (yj1) platformBuilder.handlers, (Writer2) platformBuilder.factory);
            default:
                Object holderInstance = InstanceHolder.instance;
                return Support.instance((Context) this.context);
        }
    }
}
