/*
 * Completes a Play services TaskCompletionSource with a null result when any result arrives,
 * ignoring the code and the bundle; trySetResult makes repeat deliveries no-ops.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultReceiver extends ResultReceiver {
    public final TaskCompletionSource completionSource;

    public TaskResultReceiver(Handler handler, TaskCompletionSource taskCompletionSource) {
        super(handler);
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        this.completionSource.trySetResult(null);
    }
}
