/*
 * Checks with Robolectric that the music library screen lists songs and albums from the device's
 * media store, plays them, shows empty states and waits for the audio read permission. Media is a
 * fake content provider registered under the media store authority, so the screen's queries get
 * the rows set in Media.rows; row writes a real wav for each song and registers it with
 * ShadowMediaPlayer. start opens the screen through the home screen's music button, and
 * playedTitle follows a play button into the player and reads the title it shows. AsyncTask work
 * runs inline, so lists are filled when start returns.
 */
package com.belrevia.audiorecorder.musicplayer;

import static android.provider.MediaStore.Audio.Media.ALBUM;
import static android.provider.MediaStore.Audio.Media.ARTIST;
import static android.provider.MediaStore.Audio.Media.DATA;
import static android.provider.MediaStore.Audio.Media.TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.activities.HomeActivity;
import com.google.android.material.tabs.TabLayout;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerListHomeTest {

    /**
     * Answers every query with the rows in rows, ignoring projection, selection and sort order, in
     * a cursor with title, artist, data and album columns.
     */
    public static class Media extends ContentProvider {
        /**
         * Static so each test can set it before the screen queries; setUp sets it, so query never
         * sees it unset.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{TITLE, ARTIST, DATA, ALBUM});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;
    private MusicPlayerListHome activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The third row points at a path that does not exist, so only three songs should show;
        // albums A (One, Three) and B (Two) each keep only their existing files.
        Media.rows = new Object[][]{row("One", "A"), row("Two", "B"), {"Gone", "x", "/nowhere/gone.mp3", "A"}, row("Three", "A")};
        // "media" is the media store authority, so the screen's media store queries reach Media.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    private Object[] row(String title, String album) throws Exception {
        // Each listed song is a real file with 1000 ms of media info so the player can open it.
        File file = TestSupport.writeWav(new File(app.getFilesDir(), title + ".wav"), 8000, 1, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new Object[]{title, "Artist", file.getPath(), album};
    }

    /**
     * Opens the library through the home screen's music button and builds it from the intent that
     * click started.
     */
    private void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        home.findViewById(R.id.bt_music_player).performClick();
        activity = Robolectric.buildActivity(MusicPlayerListHome.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idle();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        TestSupport.layOut(list);
        return list;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String playedTitle(View button) {
        // Clicks play, builds the player from the intent it started and returns the title that
        // player shows.
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MusicMediaPlayerActivity player = Robolectric.buildActivity(MusicMediaPlayerActivity.class, intent).setup().get();
        return text(player.getWindow().getDecorView(), R.id.tv_title_song);
    }

    @Test
    public void listsSongsAndAlbumsAndPlaysThem() {
        // Granting the permission before start lets the lists load without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        start();
        // 3, not 4: the row whose file is missing is not counted.
        assertEquals("3 Audio files", text(activity.getWindow().getDecorView(), R.id.tv_all_songs_count));
        RecyclerView songs = list(R.id.rec_all_songs);
        assertEquals(3, songs.getChildCount());
        assertEquals("Two", text(songs.getChildAt(1), R.id.tv_title_name));
        assertEquals("B", text(songs.getChildAt(1), R.id.tv_album_name));
        assertEquals("Two", playedTitle(songs.getChildAt(1).findViewById(R.id.bt_play_audio)));

        ((TabLayout) activity.findViewById(R.id.tab_music_list)).getTabAt(1).select();
        TestSupport.idle();
        assertEquals("2 Albums", text(activity.getWindow().getDecorView(), R.id.tv_album_count));
        RecyclerView albums = list(R.id.rec_all_album);
        // Album order is not assumed; the row named A is looked up whichever position it holds.
        View a = albums.getChildAt(text(albums.getChildAt(0), R.id.tv_album_name).equals("A") ? 0 : 1);
        // Album A counts 2 files because its row with no file is left out.
        assertEquals("2 Audio files", text(a, R.id.tv_file_count));
        // Playing an album starts from its first song, One.
        assertEquals("One", playedTitle(a.findViewById(R.id.bt_play_audio)));
    }

    @Test
    public void emptyLibraryShowsNoSongsWithoutTheLoadingRow() {
        // With no rows, the empty views must show and the loading row must be hidden on both tabs.
        Media.rows = new Object[0][];
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_songs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress_bar).getVisibility());
        ((TabLayout) activity.findViewById(R.id.tab_music_list)).getTabAt(1).select();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_album).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress_bar).getVisibility());
    }

    @Test
    public void listsWaitForTheReadPermission() {
        // Without the permission, start must end in a request for READ_MEDIA_AUDIO.
        start();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.READ_MEDIA_AUDIO};
        // 601 is passed as the request code; the test relies on the screen handling its result
        // under that code.
        activity.onRequestPermissionsResult(601, asked, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        // A denial shows the rationale toast and leaves the song list out of the layout.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.permission_read_storage_rationale)));
        assertNull(activity.findViewById(R.id.rec_all_songs));
        // A later grant loads the list with the same three songs.
        activity.onRequestPermissionsResult(601, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        assertEquals(3, list(R.id.rec_all_songs).getChildCount());
    }
}
