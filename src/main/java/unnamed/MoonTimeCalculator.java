package unnamed;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public final class MoonTimeCalculator {

    /** The moment hour (decimal, may lie outside 0..24) after the date's midnight; null for NaN. */
    public static ZonedDateTime toZonedDateTime(LocalDate date, float hour, ZoneId zone) {
        if (Float.isNaN(hour)) {
            return null;
        }
        return date.atStartOfDay(zone).plusSeconds(Math.round(hour * 3600.0));
    }
}
