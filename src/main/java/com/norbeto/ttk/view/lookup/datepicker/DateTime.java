/*
 * Formats a fixed moment and measures the gap in days between yyyy-MM-dd strings.
 */
package com.norbeto.ttk.view.lookup.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A day as "yyyy-MM-dd".
 */
public class DateTime {
    private static final String DAY = "yyyy-MM-dd";
    /**
     * Captured at construction, so getDateString gives the day the object was made, not the day of
     * the call.
     */
    private final Date date = new Date();

    /** Today. */
    public String getDateString() {
        return new SimpleDateFormat(DAY, Locale.US).format(date);
    }

    /** Whole days from one day to the other; 0 when either can't be read. */
    public static long getDayDistance(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        try {
            // Rounding absorbs daylight-saving shifts: a 23-hour gap gives 0.96, which rounds to
            // 1; a later from gives a negative count.
            return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / (24 * 3600 * 1000.0));
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }
}
