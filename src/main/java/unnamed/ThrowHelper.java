/*
 * Gathers several small callbacks selected by kind, together with static helpers that build a
 * message and throw. As a Task continuation it deletes an enqueued Crashlytics report file on
 * success and logs a warning on failure. As an instance factory it picks a TransportRegistrar
 * method by kind. As a failure listener and an OkHttp EventListener factory it does nothing. The
 * throw helpers append their arguments in order after the given string, without formatting.
 */
package unnamed;

import android.util.Log;
import android.view.WindowInsets;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.datatransport.TransportRegistrar;

import java.io.File;
import java.util.NoSuchElementException;

import okhttp3.Call;
import okhttp3.EventListener;

public final class ThrowHelper implements Continuation,FailureListener,ResultHandler,InstanceFactory,EventListener.Factory {

    /**
     * Shared instances for kinds 12 to 16; create maps each of them to TransportRegistrar.a, as it
     * does every kind other than 18 and 19.
     */
    public static final ThrowHelper ID_12 = new ThrowHelper(12);

    public static final ThrowHelper ID_13 = new ThrowHelper(13);

    public static final ThrowHelper ID_14 = new ThrowHelper(14);

    public static final ThrowHelper ID_15 = new ThrowHelper(15);

    public static final ThrowHelper ID_16 = new ThrowHelper(16);

    public final int kind;

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    public ThrowHelper(VariantSource source) {
        // Instances built from a VariantSource always get kind 10.
        this.kind = 10;
    }

    // Failures are ignored.
    @Override
    public void onFailure(Exception e) {}


    public static WindowInsets getRootWindowInsets() {
        // Returns the shared CONSUMED insets, not those of any view.
        return WindowInsets.CONSUMED;
    }

    @Override
    public Object create(DependencyContainer container) {
        switch (this.kind)
        {
            case 18:
                return TransportRegistrar.c(container);
            case 19:
                return TransportRegistrar.b(container);
        }
        return TransportRegistrar.a(container);
    }

    @Override
    public EventListener create(Call call) {
        // With NONE, calls made through this factory get no event callbacks.
        return EventListener.NONE;
    }

    public static void  throwClassCast() { throw new ClassCastException(); }

    public static void throwRuntime(String m)
    {
        throw new java.lang.RuntimeException(m);
    }

    public static void throwBoFormatted(Object v, Object w, String s)
    {
        // For example, s "bad: ", v 1 and w 2 give the message "bad: 12", with code 1 on the
        // CodedException.
        throw new CodedException(new StringBuilder(s).append(v).append(w).toString(), 1);
    }

    public static void throwIllegalStateInt(int code, String msg)
    {

        StringBuilder      sb = new StringBuilder(msg);
        String result = sb.append(code).toString();

        throw new IllegalStateException(result.toString());
    }

    public static void throwNoSuchElement()
    {
        throw new NoSuchElementException();
    }

    public static void  throwRuntimeCause(String s, Throwable cause)
    {
        throw new RuntimeException(s, cause);
    }

    public static void throwRuntimeWithCause(String s, Object a0, Throwable cause)
    {
        throw new RuntimeException(new StringBuilder(s).append(a0).toString(), cause);
    }

    public static void  throwIllegalArgumentDetail(String s, Object o1, Object o2, Object o3)
    {
        throw new IllegalArgumentException(new StringBuilder(s).append(o1)
            .append(o2)
            .append(o3)
            .toString()
        );
    }

    public static void  throwNullPointer(String msg)
    {
        throw new NullPointerException(msg);
    }

    public static void throwIllegalStateFormatted(Object featureCount, Object answers, String format)
    {
        // format is used as a plain prefix, not a pattern: format "n=" with 3 and 4 gives "n=34".
        StringBuilder sb = new StringBuilder(format);

        sb.append(featureCount);
        sb.append(answers);

        throw new IllegalStateException(sb.toString());
    }

    public static void throwIllegalState(int offset, String s)
    {
        String      head = new StringBuilder(s).append(offset).toString();
        throw new IllegalStateException(head);
    }

    public static void throwIllegalStateWithCause(Object file, Object module, Object suffix, Throwable cause)
    {
        // Starting from "" makes + use string conversion, so null arguments appear as "null".
        String str = "" + file + module + suffix;

        throw new IllegalStateException(str, cause);
    }

    public static void throwIllegalArgument()
    {
        throw new IllegalArgumentException();
    }

    @Override
    public Object then(Task task) {

        ReportWithSessionId reportWithSession;
        File file;
        CrashLog sdkLog;
        // On success the result must be a ReportWithSessionId. Its file is deleted after
        // enqueueing, and true is returned even if deletion fails, with only a warning logged.
        if (task.isSuccessful()) {
            reportWithSession = (ReportWithSessionId) task.getResult();
            sdkLog = CrashLog.instance;
            sdkLog.debug("Crashlytics report successfully enqueued to DataTransport: " + reportWithSession.sessionId);
            file = reportWithSession.reportFile;
            if (file.delete()) {
                sdkLog.debug("Deleted report file: " + file.getPath());
            } else {
                sdkLog.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            return true;
        }

        // A failure is logged with the task's exception and reported as false rather than
        // rethrown.
        Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());

        return false;
    }
}
