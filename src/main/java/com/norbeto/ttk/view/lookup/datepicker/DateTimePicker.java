/*
 * Wraps a platform DatePicker, shown as spinners, and keeps the time of day of the Date it starts
 * from. The constructor copies that Date into a Calendar and sets the picker to its year, month
 * and day. getDate writes the picked day back into the same Calendar, so the result has the picked
 * day at the original time of day.
 */
package com.norbeto.ttk.view.lookup.datepicker;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day; the time of the day it was given is kept.
 */
public class DateTimePicker extends LinearLayout {

    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    private final DatePicker datePicker;
    /**
     * Holds the starting Date for the picker's whole life; getDate changes its day fields in place
     * and keeps its time fields.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DateTimePicker(Context context, Date date) {
        super(context);
        calendar.setTime(date);
        datePicker = new DatePicker(context);
        // Hides the calendar grid, so the picker shows only the year, month and day spinners.
        datePicker.setCalendarViewShown(false);
        // Calendar.MONTH and DatePicker both count months from 0, so the month passes straight
        // through.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        addView(datePicker);
    }

    /** The day picked, at the time of the day first given. */
    public Date getDate() {
        // set(year, month, day) leaves the hour, minute and second fields alone, so a start at
        // 14:30 gives the picked day at 14:30.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
