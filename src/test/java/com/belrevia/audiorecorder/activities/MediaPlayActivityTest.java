/*
 * Checks the player screen reached from the home list's play button. It must start playing at
 * once, show the encoding line, pause and resume, move by fixed steps, clamp at both ends and loop
 * when repeat is on. setUp gives the shadow player a 60000 ms length for the saved file's path,
 * which every seek below relies on. It then builds the player from the intent the play button
 * actually started.
 */
package com.belrevia.audiorecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {

    private MediaPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        String path = TestSupport.saveRecording(context, "a.wav", 1, 1).getAudioPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = home.findViewById(R.id.rec_recordings_list);
        TestSupport.layOut(list);
        list.getChildAt(0).findViewById(R.id.bt_play_audio).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
    }

    private int press(int from, int id) {
        // Seeks to a known start, lets the seek settle, then presses a step button and returns the
        // target the player was asked to seek to. For example, 20000 with the 10 s forward button
        // gives 30000.
        activity.player.seekTo(from);
        TestSupport.idle();
        activity.findViewById(id).performClick();
        return shadowOf(activity.player).getPendingSeek();
    }

    @Test
    public void playsPausesResumesSeeksAndRepeats() {
        assertTrue(activity.player.isPlaying());
        assertEquals("wav 44.1 Mono", ((TextView) activity.findViewById(R.id.tv_encoding_info)).getText().toString());
        activity.findViewById(R.id.fab_pause_play).performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals(30000, press(20000, R.id.iv_fast_forward_10));
        assertEquals(25000, press(20000, R.id.iv_fast_forward_5));
        assertEquals(10000, press(20000, R.id.iv_rewind_10));
        assertEquals(15000, press(20000, R.id.iv_rewind_5));
        activity.findViewById(R.id.fab_pause_play).performClick();
        assertTrue(activity.player.isPlaying());
        ((SwitchCompat) activity.findViewById(R.id.switch_repeat)).setChecked(true);
        assertEquals(activity.getString(R.string.repeat_on_text), ShadowToast.getTextOfLatestToast());
        activity.player.seekTo(59000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.getCurrentPosition() < 59000);
    }

    @Test
    public void seeksClampAtStartAndEnd() {
        activity.player.pause();
        // Steps are clamped to the track: 3000 minus 5000 gives 0, and 57000 plus 5000 gives
        // 60000, not 62000.
        assertEquals(0, press(3000, R.id.iv_rewind_5));
        assertEquals(0, press(7000, R.id.iv_rewind_10));
        assertEquals(60000, press(57000, R.id.iv_fast_forward_5));
        assertEquals(60000, press(53000, R.id.iv_fast_forward_10));
    }
}
