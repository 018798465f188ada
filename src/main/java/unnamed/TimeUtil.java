package unnamed;

import java.util.Calendar;

/** The device clock as a decimal hour of the day. */
public final class TimeUtil {

    /** Hours since local midnight: 13:45:00 gives 13.75. */
    public static float currentHour() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0F + now.get(Calendar.SECOND) / 3600.0F;
    }
}
