/*
 * Formats and shifts calendar days as yyyy-MM-dd text in the device's default time zone, creating
 * a new SimpleDateFormat on each call.
 */
package com.norbeto.ttk.model.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Days as "yyyy-MM-dd".
 */
public class UtilDate {
    private static final String DAY = "yyyy-MM-dd";

    public static String getToday(long time) {
        return new SimpleDateFormat(DAY, Locale.US).format(new Date(time));
    }

    public static String getCurrentDate() {
        return getToday(System.currentTimeMillis());
    }

    /** The day that many days before the given one; the day itself when it can't be read. */
    public static String getSpecifiedDayBefore(String day, int days) {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(day));
            // Calendar carries across month and year ends, and a negative count moves forward. The
            // default lenient parse also rolls an out-of-range month or day over instead of
            // failing.
            c.add(Calendar.DATE, -days);
            return format.format(c.getTime());
        } catch (ParseException e) {
            return day;
        }
    }
}
