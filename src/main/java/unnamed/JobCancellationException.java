/*
 * A cancellation exception tied to an optional ParentJob and compared by value over message, job
 * and cause. equals, hashCode and toString treat a null job as JobDefaults.NO_PARENT, so an
 * exception with no job equals one whose job is NO_PARENT.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {
    public final transient ParentJob job;

    public JobCancellationException(String message, Throwable cause, ParentJob job) {
        super(message);
        this.job = job;
        // A null cause is skipped, which leaves initCause callable later instead of fixing the
        // cause at null.
        if (cause != null) {
            initCause(cause);
        }
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof JobCancellationException)) {
            return false;
        }
        JobCancellationException jobCancellationException = (JobCancellationException) other;
        if (!WeatherCodes.areEqual(jobCancellationException.getMessage(), getMessage())) {
            return false;
        }
        ParentJob parentJob = jobCancellationException.job;
        if (parentJob == null) {
            parentJob = JobDefaults.NO_PARENT;
        }
        ParentJob parentJob2 = this.job;
        if (parentJob2 == null) {
            parentJob2 = JobDefaults.NO_PARENT;
        }
        return WeatherCodes.areEqual(parentJob, parentJob2) && WeatherCodes.areEqual(jobCancellationException.getCause(), getCause());
    }

    public final Throwable fillInStackTrace() {
        // Throwable's constructor calls this, so every instance carries an empty stack trace and
        // no frames are captured.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public final int hashCode() {
        ParentJob parentJob = this.job;
        if (parentJob == null) {
            parentJob = JobDefaults.NO_PARENT;
        }
        // The hash mixes message, job and cause with factor 31, the same fields that equals
        // compares.
        int hash = (getMessage().hashCode() * 31) + (parentJob != null ? parentJob.hashCode() : 0);
        Throwable cause = getCause();
        return (hash * 31) + (cause != null ? cause.hashCode() : 0);
    }

    public final String toString() {
        ParentJob parentJob = this.job;
        return super.toString() + "; job=" + (parentJob == null ? JobDefaults.NO_PARENT : parentJob);
    }
}
