package com.belrevia.audiorecorder.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Recordings keep their day as the local midnight that starts it (entryDate), so a day picked on
 * the calendar matches the rows saved on it.
 */
public class CommonCalendarUtilities {

    public static long getTodayDateInMilliSeconds() {
        Calendar today = Calendar.getInstance();
        return getTimeInMilliSecondsForSelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
    }

    /**
     * Local midnight at the start of the day; month is zero-based as in Calendar.
     */
    public static long getTimeInMilliSecondsForSelectedDate(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }

    public static String displayDateForTimeInMilliSeconds(long timeInMilliSeconds) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeInMilliSeconds));
    }

    /**
     * For example, 9 and 5 give "09:05".
     */
    public static String getTimeOfDayForMilliSeconds(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
