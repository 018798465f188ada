/*
 * Receives the result of a review-info request. On success it launches the review flow with the
 * returned ReviewInfo on the stored activity; on failure it falls back to
 * ReviewFacade.openPlayStore. The kind argument is accepted but never stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/** Kind 0: shows the in-app review once it is granted, else opens the app's store page. */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager manager;
    public final Activity activity;
    public final Context context;

    /**
     * kind is not kept, so every instance acts the same.
     */
    public ReviewCompleteListener(int kind, ReviewManager manager, Activity activity, Context context) {
        this.manager = manager;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, task.getResult());
        } else {
            ReviewFacade.openPlayStore(context);
        }
    }
}
