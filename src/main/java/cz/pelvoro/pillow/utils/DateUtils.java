package cz.pelvoro.pillow.utils;

import java.util.TimeZone;

/**
 * Date checks for reminder times.
 */
public class DateUtils {

    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * True when the device's time zone changed its offset (daylight saving switch) within the
     * hour before millis. A wall-clock time in the hour skipped in spring (e.g. 02:30) is parsed
     * into that hour, and the second 02:xx in autumn falls there too, so such reminder times are
     * moved to 03:00 by the caller.
     */
    public static boolean isDaylightSavingTimeProblem(long millis) {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(millis) != timeZone.getOffset(millis - HOUR);
    }

}
