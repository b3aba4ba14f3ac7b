package br.com.raldazo.taxifonedriver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Seconds since the epoch.
     */
    public static long toUnixTimestamp(Date date) {
        return date.getTime() / 1000L;
    }

    /**
     * Formats a span held as a Date of that many milliseconds, e.g. new Date(3723000) gives
     * "01:02:03".
     */
    public static String formatDuration(Date duration) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(duration);
    }
}
