/*
 * Every chained call changes one shared Calendar and returns this, and build reads the current
 * instant out of it. The two static helpers format and parse with the default locale and keep no
 * state.
 */
package br.com.raldazo.taxifonedriver.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fluent date arithmetic in the device time zone, e.g.
 * new DateBuilder().firstMoment().plusDays(-30).build() for midnight 30 days ago.
 */
public class DateBuilder {
    private static final String TAG = DateBuilder.class.getSimpleName();

    /**
     * Starts at the current moment in the default time zone; the Date constructor overwrites it.
     */
    private Calendar calendar = Calendar.getInstance();

    public DateBuilder() {
    }

    public DateBuilder(Date date) {
        calendar.setTime(date);
    }

    /**
     * 00:00:00.000 of the same day.
     */
    public DateBuilder firstMoment() {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    public DateBuilder plusDays(int days) {
        // Adding to DAY_OF_MONTH carries over month and year boundaries, so plusDays(-30) moves
        // back into an earlier month when needed. The hour fields are kept as they are.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public DateBuilder plusMins(int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
        return this;
    }

    public Date build() {
        // Returns a new Date each time, so the builder can keep changing after build without
        // affecting earlier results.
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        try {
            // Any exception is logged and gives null, not only a mismatch.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            Log.e(TAG, "erro ao converter data: " + text, e);
            return null;
        }
    }
}
