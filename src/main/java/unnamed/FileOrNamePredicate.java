/*
 * Tests either a NamedItem's name or a File's modification time, with mode choosing which. Modes
 * 0, 1 and 2 behave identically and accept items whose name equals argument exactly.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.time.Instant;
import java.util.function.Predicate;

public final class FileOrNamePredicate implements Predicate {

    public final Object argument;
    public final int mode;

    public FileOrNamePredicate(Object obj, int i) {
        this.mode = i;
        this.argument = obj;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.mode;
        Object obj2 = this.argument;
        switch (i) {
            case 0: {
                String str = (String) obj2;
                return ((NamedItem) obj).name.equals(str);
            }
            case 1: {
                String str = (String) obj2;
                return ((NamedItem) obj).name.equals(str);
            }
            case 2: {
                String str = (String) obj2;
                return ((NamedItem) obj).name.equals(str);
            }
            default: {
                // Any other mode takes an Instant: a file passes when its last-modified time is at
                // or after it. A file that does not exist reports 0, the epoch, so it fails for
                // any later instant.
                Instant instant = (Instant) obj2;
                File file = (File) obj;
                Instant ofEpochMilli = Instant.ofEpochMilli(file.lastModified());
                String str2 = "Perfetto file [lmt=" + ofEpochMilli + ", sst=" + instant + "] " + file.getName();
                // Level 3 is Log.DEBUG, so the comparison is logged only when debug logging is
                // enabled for the FirebaseCrashlytics tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", str2, null);
                }
                return !ofEpochMilli.isBefore(instant);
            }
        }
    }
}
