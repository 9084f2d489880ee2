/*
 * Checks with Robolectric that the music player screen moves through a stored playlist, seeks,
 * survives rotation, asks before leaving, handles end of list and repeat, skips songs it cannot
 * play and releases its player. start writes one small wav per title, registers it with
 * ShadowMediaPlayer unless the title begins with "bad", stores the list and start index through
 * StorageUtil and builds the activity. click reads the shown title, optionally after pressing a
 * button, and complete moves the main looper past a song's end first. The controller is kept so
 * tests can rotate the screen or tear the activity down.
 */
package com.belrevia.audiorecorder.musicplayer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicMediaPlayerActivityTest {

    private ActivityController<MusicMediaPlayerActivity> controller;
    private MusicMediaPlayerActivity activity;

    /**
     * A title starting with "bad" gets no media info, so the shadow player cannot play that file;
     * the others get a 1000 ms duration and no preparation delay.
     */
    private void start(int index, String... titles) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AudioDetails> songs = new ArrayList<>();
        for (String title : titles) {
            File file = TestSupport.writeWav(new File(context.getFilesDir(), title + ".wav"), 8000, 1, 100);
            if (!title.startsWith("bad")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
            songs.add(new AudioDetails(file.getPath(), title, "Album", "Artist"));
        }
        StorageUtil storageUtil = new StorageUtil(context);
        storageUtil.storeAllAudioDetails(songs);
        // The playlist and index are stored before the activity is built, since the player picks
        // its song from them.
        storageUtil.storeAudioIndex(index);
        controller = Robolectric.buildActivity(MusicMediaPlayerActivity.class).setup();
        activity = controller.get();
    }

    private String click(int id) {
        // An id of 0 means read the current title without pressing anything.
        if (id != 0) {
            activity.findViewById(id).performClick();
        }
        return ((TextView) activity.findViewById(R.id.tv_title_song)).getText().toString();
    }

    private String complete() {
        // 1100 ms passes the 1000 ms length set in start, so the shadow player reports completion
        // before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return click(0);
    }

    @Test
    public void skipsSeeksAndExitsOnConfirmation() throws Exception {
        start(0, "a", "b", "c");
        assertEquals("a", click(0));
        assertEquals("b", click(R.id.iv_skip_next));
        assertEquals("a", click(R.id.iv_skip_previous));
        // Previous from the first song wraps to the last one, c.
        assertEquals("c", click(R.id.iv_skip_previous));
        SeekBar seekBar = activity.findViewById(R.id.sb_play_music);
        // Progress 40 lands at 400 ms, which is 40 percent of the 1000 ms song: 40 * 1000 / 100 =
        // 400.
        seekBar.setProgress(40);
        activity.onStopTrackingTouch(seekBar);
        TestSupport.idle();
        assertEquals(400, activity.mediaPlayer.getCurrentPosition());
        // Turned, the screen stays with its player: no second song starts.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        // Back opens an exit dialog; the negative button keeps the screen and the music, the
        // positive one finishes the activity.
        activity.onBackPressed();
        TestSupport.clickDialogButton(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.onBackPressed();
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionStopsAtTheEndButNextWrapsAndRepeatReplays() throws Exception {
        // Starting at b, the first completion moves on to c, and a completion on the last song
        // stops with a toast instead of wrapping.
        start(1, "a", "b", "c");
        assertEquals("c", complete());
        assertEquals("c", complete());
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals("Play list ended.. Click next to play from the begining..", ShadowToast.getTextOfLatestToast());
        assertEquals("a", click(R.id.iv_skip_next));
        // With repeat switched on, completion replays the same song and keeps it playing.
        activity.findViewById(R.id.switch_repeat).performClick();
        assertEquals("a", complete());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void songThatCannotPlayIsSkippedAndLeavingReleasesThePlayer() throws Exception {
        // The unplayable first song is passed over and a starts playing.
        start(0, "bad", "a");
        assertEquals("a", click(0));
        assertTrue(activity.mediaPlayer.isPlaying());
        // Gone without the exit dialog, the screen lets go of its player.
        controller.pause().stop().destroy();
        // END is the shadow state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void playlistThatCannotPlayAtAllOpensWithNothingPlaying() throws Exception {
        // When no song in the list can play, the screen still opens, with nothing playing.
        start(0, "bad1", "bad2");
        assertFalse(activity.mediaPlayer.isPlaying());
    }
}
