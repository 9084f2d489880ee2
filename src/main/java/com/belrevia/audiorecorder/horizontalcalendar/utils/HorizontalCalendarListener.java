package com.belrevia.audiorecorder.horizontalcalendar.utils;

import java.util.Calendar;

/**
 * Hears the day picked on a HorizontalCalendar.
 */
public abstract class HorizontalCalendarListener {

    /**
     * @param date     the picked day
     * @param position its position on the strip, or -1 when it lies outside the strip's range
     */
    public abstract void onDateSelected(Calendar date, int position);
}
