/*
 * Value object that pairs a crash report with its session id and report file; equals, hashCode and
 * toString use all three fields.
 */
package unnamed;

import java.io.File;

public final class ReportWithSessionId {

    public final File reportFile;

    public final CrashReport report;

    public final String sessionId;

    public ReportWithSessionId(CrashReport report, String sessionId, File reportFile) {
        this.report = report;
        // Only sessionId is checked for null. equals and hashCode also call methods on report and
        // reportFile, so both must be non-null when those run.
        if (sessionId == null) {
            ThrowHelper.throwNullPointer("Null sessionId");
            // Ends the branch for the compiler; if the helper ever returned, throw null would
            // itself raise NullPointerException.
            throw null;
        }
        this.sessionId = sessionId;
        this.reportFile = reportFile;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof ReportWithSessionId) {
                ReportWithSessionId reportWithSessionId = (ReportWithSessionId) obj;
                if (this.report.equals(reportWithSessionId.report) && this.sessionId.equals(reportWithSessionId.sessionId) && this.reportFile.equals(reportWithSessionId.reportFile)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from report's hash XOR 1000003. For sessionId and then reportFile, it multiplies
        // by 1000003 and XORs in that field's hash.
        return ((((this.report.hashCode() ^ 1000003) * 1000003) ^ this.sessionId.hashCode()) * 1000003) ^ this.reportFile.hashCode();
    }

    @Override
    public final String toString() {
        return "CrashlyticsReportWithSessionId{report=" + this.report + ", sessionId=" + this.sessionId + ", reportFile=" + this.reportFile + "}";
    }
}
