/*
 * Shows a strip of days in a horizontal RecyclerView and turns taps on it into date selections.
 * Each adapter position is a day offset from the start date's local midnight. getPositionOfDate
 * maps a date to its offset by counting days since the epoch, and getDateAtPosition maps an offset
 * back by adding days to a copy of the start. The selected offset is state the pieces share:
 * selectDate changes it through markPosition, which rebinds the old and new rows, and
 * onBindViewHolder reads it to colour each row. The Builder must have range set before build,
 * because the constructor reads both dates.
 */
package com.belrevia.audiorecorder.horizontalcalendar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A horizontal strip of the days from a start date to an end date, both included, shown in a
 * RecyclerView of the activity. Each position is a day counted from the start date, so a range of
 * years needs no list of dates.
 */
public class HorizontalCalendar {

    /**
     * Milliseconds in one day (86,400,000). Dividing by it is exact only for UTC millis, which
     * have no daylight saving shifts.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final Calendar startDate;
    private final int dayCount;
    /**
     * Offset of the marked day, or -1 when none; onBindViewHolder reads it on every bind.
     */
    private int selectedPosition;
    private HorizontalCalendarListener calendarListener;
    private DaysAdapter daysAdapter;

    private HorizontalCalendar(Builder builder) {
        activity = builder.activity;
        recyclerView = activity.findViewById(builder.viewId);
        // Copies only year, month and day, so the start is local midnight and every date from
        // getDateAtPosition has no time of day.
        startDate = new GregorianCalendar(builder.startDate.get(Calendar.YEAR),
                builder.startDate.get(Calendar.MONTH), builder.startDate.get(Calendar.DATE));
        // Both ends are included, so a start and end 30 days apart give 31 positions. An end
        // before the start gives 0 rather than a negative count.
        dayCount = (int) Math.max(0, toEpochDay(builder.endDate) - toEpochDay(startDate) + 1);
        // Must come after dayCount, which getPositionOfDate checks against. A default date outside
        // the range leaves nothing marked.
        selectedPosition = builder.defaultSelectedDate != null ? getPositionOfDate(builder.defaultSelectedDate) : -1;

        daysAdapter = new DaysAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(daysAdapter);
        if (selectedPosition != -1) {
            // Brings the default day into view on first layout, without animation.
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Marks the date on the strip, scrolls to it (at once when immediate, else smoothly) and hands
     * it to the listener. A date outside the range marks nothing and reaches the listener with
     * position -1.
     */
    public void selectDate(Calendar date, boolean immediate) {
        int position = getPositionOfDate(date);
        markPosition(position);
        if (position != -1) {
            if (immediate) {
                recyclerView.scrollToPosition(position);
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }
        if (calendarListener != null) {
            // The listener gets the date exactly as passed, time of day included, not the strip's
            // midnight copy.
            calendarListener.onDateSelected(date, position);
        }
    }

    private void markPosition(int position) {
        // Both the old and the new row are notified, because a row's colour depends only on
        // selectedPosition and stays until that row is rebound. -1 is skipped because it is not an
        // adapter position.
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != -1) {
            daysAdapter.notifyItemChanged(oldPosition);
        }
        if (position != -1) {
            daysAdapter.notifyItemChanged(position);
        }
    }

    /**
     * The position of the date's day on the strip, or -1 outside the range.
     */
    private int getPositionOfDate(Calendar date) {
        // A difference of epoch days ignores the time of day: a date 10 days after the start, at
        // any hour, gives 10.
        long position = toEpochDay(date) - toEpochDay(startDate);
        // A negative offset means the date is before the start; an offset of dayCount or more
        // means it is past the end.
        if (position < 0 || position >= dayCount) {
            return -1;
        }
        return (int) position;
    }

    private Calendar getDateAtPosition(int position) {
        // Clones first so that add never moves the shared start date.
        Calendar date = (Calendar) startDate.clone();
        date.add(Calendar.DATE, position);
        return date;
    }

    /**
     * Days since 1970-01-01 of the calendar's year, month and day, counted in UTC so that
     * daylight saving changes do not shift the count.
     */
    private static long toEpochDay(Calendar date) {
        // A new GregorianCalendar starts at the current instant. clear() zeroes its time fields,
        // so the millis come out as a whole number of days.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        // For example, the day after the epoch is 86,400,000 ms, which gives 1.
        return utc.getTimeInMillis() / DAY_MILLIS;
    }

    private class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayViewHolder> {

        private LayoutInflater inflater;
        /**
         * The formats are built once with the device locale and reused for every bind.
         */
        private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        private SimpleDateFormat dayNumberFormat = new SimpleDateFormat("dd", Locale.getDefault());
        private SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        DaysAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_horizontal_calendar_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            // Row text comes from the offset alone, so the adapter needs no stored list of dates.
            Calendar date = getDateAtPosition(position);
            holder.tvMonth.setText(monthFormat.format(date.getTime()));
            holder.tvDayNumber.setText(dayNumberFormat.format(date.getTime()));
            holder.tvDayName.setText(dayNameFormat.format(date.getTime()));
            // The selected day is white on the primary colour, the others black on white.
            boolean isSelected = position == selectedPosition;
            // Colours are set on every bind, for both selected and unselected rows, because a
            // recycled row keeps the colours of the last day it showed.
            int textColor = ContextCompat.getColor(activity, isSelected ? R.color.white : R.color.black);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, isSelected ? R.color.colorPrimary : R.color.white));
            holder.tvMonth.setTextColor(textColor);
            holder.tvDayNumber.setTextColor(textColor);
            holder.tvDayName.setTextColor(textColor);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at construction, so the range cannot change after build.
            return dayCount;
        }

        class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvMonth, tvDayNumber, tvDayName;

            DayViewHolder(View itemView) {
                super(itemView);
                tvMonth = itemView.findViewById(R.id.tv_month_name);
                tvDayNumber = itemView.findViewById(R.id.tv_day_number);
                tvDayName = itemView.findViewById(R.id.tv_day_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is read at click time because a holder is reused for other days.
                // NO_POSITION comes back while the item is being changed or removed, and such a
                // click is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // A tap scrolls smoothly, unlike selectDate called with immediate set to true.
                    selectDate(getDateAtPosition(position), false);
                }
            }
        }
    }

    public static class Builder {

        private final Activity activity;
        private final int viewId;
        private Calendar startDate;
        private Calendar endDate;
        private Calendar defaultSelectedDate;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        /**
         * Both dates are stored as given; the constructor reads only their year, month and day.
         */
        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * Optional. Without it the strip opens at its start with nothing marked.
         */
        public Builder defaultSelectedDate(Calendar defaultSelectedDate) {
            this.defaultSelectedDate = defaultSelectedDate;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }
}
