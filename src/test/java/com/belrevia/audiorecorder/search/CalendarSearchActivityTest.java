/*
 * Checks with Robolectric that the calendar search screen lists the recordings of the day chosen
 * on its day strip or in its date picker, opens the player for a row, and reads durations by row
 * version. Recordings are saved first, through TestSupport.saveRecording or save here, then the
 * screen is built, directly or from the home drawer's intent. rows idles and collects one text per
 * visible list row, markedDay finds the strip day drawn in the primary colour, and listRow returns
 * a row's view. The default time zone is set to New York for each test and put back afterwards.
 */
package com.belrevia.audiorecorder.search;

import static com.belrevia.audiorecorder.utils.CommonCalendarUtilities.getTimeInMilliSecondsForSelectedDate;
import static com.belrevia.audiorecorder.utils.CommonCalendarUtilities.getTodayDateInMilliSeconds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.activities.HomeActivity;
import com.belrevia.audiorecorder.activities.MediaPlayActivity;
import com.belrevia.audiorecorder.database.Recordings;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarSearchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run before setUp, so this keeps the real default zone for tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // West of UTC, where the date picker's UTC midnight is the evening before in local time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        // Puts back the saved zone so later tests do not run in New York time.
        TimeZone.setDefault(zone);
    }

    @Test
    public void dayPickedOnStripOrDatePickerListsThatDaysRecordings() throws Exception {
        // The date picker opens on the current month of UTC.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Three recordings: today, 1 January 2018 (Calendar months start at 0) and the 15th of the
        // current UTC month, each on its own day.
        TestSupport.saveRecording(context, "today.wav", getTodayDateInMilliSeconds(), 1);
        TestSupport.saveRecording(context, "first.wav", getTimeInMilliSecondsForSelectedDate(2018, 0, 1), 1);
        Recordings picked = TestSupport.saveRecording(context, "picked.wav",
                getTimeInMilliSecondsForSelectedDate(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), 15), 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(R.id.nav_item_2, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CalendarSearchActivity.class.getName(), intent.getComponent().getClassName());
        CalendarSearchActivity activity = Robolectric.buildActivity(CalendarSearchActivity.class, intent).setup().get();
        // The screen opens on today, so only today's recording is listed.
        assertEquals("[today.wav]", rows(activity, R.id.tv_file_name).toString());

        // The strip opens on today, marked, and runs back to 1 January 2018.
        RecyclerView strip = activity.findViewById(R.id.horizontal_calendar_view);
        // The month-name view must carry both month and year for the joined text to match the "dd
        // MMM yyyy" form of today's date.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()), markedDay(strip));
        // Position 0 is the strip's oldest day, 1 January 2018; laying out makes its view exist
        // before it is clicked.
        strip.scrollToPosition(0);
        TestSupport.layOut(strip);
        strip.getChildAt(0).performClick();
        assertEquals("[first.wav]", rows(activity, R.id.tv_file_name).toString());

        // Opening the calendar action shows the date picker dialog fragment, taken as the first
        // fragment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar));
        TestSupport.idle();
        View picker = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog()
                .getWindow().getDecorView();
        GridView month = picker.findViewById(R.id.month_grid);
        // Clicks every cell reading 15, passing the adapter position, which is the first visible
        // position plus the child index.
        for (int i = 0; i < month.getChildCount(); i++) {
            if (((TextView) month.getChildAt(i)).getText().toString().equals("15")) {
                month.performItemClick(month.getChildAt(i), month.getFirstVisiblePosition() + i, 0);
            }
        }
        // Confirming the pick lists only the recording saved for the 15th.
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals("[picked.wav]", rows(activity, R.id.tv_file_name).toString());

        // Playing the row must open MediaPlayActivity with the recording's path in voice_path.
        listRow(activity, 0).findViewById(R.id.bt_play_audio).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(picked.getAudioPath(), play.getStringExtra("voice_path"));
    }

    @Test
    public void durationIsMillisForVersion2RowsAndSecondsForOlderRows() {
        // The "2.0" row must read its 75000 ms as 01:15; the older row with no version must read
        // its 75 seconds as 01:15; reading the other field would show 00:03 or 00:00.
        save("new.wav", "2.0", 75000, 3, 2);
        save("old.wav", null, 5, 75, 1);
        CalendarSearchActivity activity = Robolectric.buildActivity(CalendarSearchActivity.class).setup().get();
        assertEquals("[Duration : 01:15, Duration : 01:15]", rows(activity, R.id.tv_duration).toString());
    }

    /**
     * Saves a recording dated today under a fixed path, with both duration fields set so the test
     * can tell which one the screen uses.
     */
    private static void save(String name, String dbVersion, long millis, int sec, long lastUpdate) {
        Recordings recordings = new Recordings();
        recordings.setFileName(name);
        recordings.setAudioPath("/r/" + name);
        recordings.setEntryDate(getTodayDateInMilliSeconds());
        recordings.setDbVersion(dbVersion);
        recordings.setDurationMillis(millis);
        recordings.setDurationSec(sec);
        recordings.setStrRate("44");
        recordings.setLastUpdate(lastUpdate);
        recordings.save();
    }

    private String markedDay(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View day = strip.getChildAt(i);
            // Each day view's background is cast to ColorDrawable; the first day drawn in
            // colorPrimary counts as marked, and null comes back if no shown day matches.
            if (((ColorDrawable) day.getBackground()).getColor() == ContextCompat.getColor(context, R.color.colorPrimary)) {
                return ((TextView) day.findViewById(R.id.tv_day_number)).getText() + " "
                        + ((TextView) day.findViewById(R.id.tv_month_name)).getText();
            }
        }
        return null;
    }

    private static View listRow(CalendarSearchActivity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.rec_record_list)).getChildAt(i);
    }

    /**
     * Idles first so the list reflects the last action; a list that is not visible gives an empty
     * list, printed as [].
     */
    private static List<String> rows(CalendarSearchActivity activity, int textId) {
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.rec_record_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
