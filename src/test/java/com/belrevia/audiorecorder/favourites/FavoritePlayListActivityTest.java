/*
 * Checks with Robolectric that the favourites screen lists saved favourite files, plays one,
 * deletes one and drops rows whose file no longer exists. Rows are written to the LitePal table
 * first through favourite, then start opens the home screen, picks the favourites drawer item and
 * builds the activity from the intent it started. AsyncTask work runs inline, so list and text can
 * lay out and read the rows at once. Results are checked in both the visible list and the
 * database.
 */
package com.belrevia.audiorecorder.favourites;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.activities.HomeActivity;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.musicplayer.MusicMediaPlayerActivity;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritePlayListActivityTest {

    private Context context;
    private FavoritePlayListActivity activity;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so the activity's background loading is done
        // before start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Saves a favourite row for a path in the app's files directory; with write false the file is
     * never created, which sets up a row whose file is missing.
     */
    private String favourite(String name, boolean write) throws Exception {
        File file = new File(context.getFilesDir(), name);
        if (write) {
            TestSupport.writeWav(file, 8000, 1, 100);
        }
        FavouritePlayList row = new FavouritePlayList();
        row.setData(file.getPath());
        row.save();
        return file.getPath();
    }

    /**
     * Reaches the screen as a user would, through the drawer item, and builds the activity from
     * the intent that item started.
     */
    private void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        NavigationView drawer = home.findViewById(R.id.home_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_item_8, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(FavoritePlayListActivity.class, intent).setup().get();
        TestSupport.idle();
    }

    private RecyclerView list() {
        // The list is laid out before it is returned so its child rows exist to be read.
        RecyclerView list = activity.findViewById(R.id.rec_favourites);
        TestSupport.layOut(list);
        return list;
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPlaysAndRemovesFavourites() throws Exception {
        favourite("a.wav", true);
        String b = favourite("b.wav", true);
        start();
        assertEquals(2, list().getChildCount());
        assertEquals("a.wav", text(0, R.id.tv_title_name));
        // The album line shows the format label and the file extension, and the artist line stays
        // empty for these files.
        assertEquals(context.getString(R.string.file_format_text) + " : wav", text(0, R.id.tv_album_name));
        assertEquals("", text(0, R.id.tv_artist_name));
        // Playing the second row must open the player marked as coming from favourites and store
        // index 1 for it through StorageUtil.
        list().getChildAt(1).findViewById(R.id.bt_play_audio).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicMediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("is_from_favorite", false));
        assertEquals(1, new StorageUtil(context).loadAudioIndex());
        // Deleting goes through the row's more-info dialog, its delete entry and then a positive
        // confirmation.
        list().getChildAt(0).findViewById(R.id.bt_more_info).performClick();
        TestSupport.latestDialog().findViewById(R.id.rl_delete).performClick();
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        assertEquals(1, list().getChildCount());
        assertEquals("b.wav", text(0, R.id.tv_title_name));
        // The deleted favourite must also be gone from the table, leaving only b's row.
        List<FavouritePlayList> rows = LitePal.findAll(FavouritePlayList.class);
        assertEquals(1, rows.size());
        assertEquals(b, rows.get(0).getData());
    }

    @Test
    public void rowWhoseFileIsGoneIsDropped() throws Exception {
        // gone.wav gets a row but no file, so the screen must leave it out of the list and remove
        // its row from the table.
        favourite("gone.wav", false);
        String kept = favourite("kept.wav", true);
        start();
        assertEquals(1, list().getChildCount());
        assertEquals("kept.wav", text(0, R.id.tv_title_name));
        List<FavouritePlayList> rows = LitePal.findAll(FavouritePlayList.class);
        assertEquals(1, rows.size());
        assertEquals(kept, rows.get(0).getData());
    }
}
