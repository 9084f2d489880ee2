/*
 * Drives the home screen through Robolectric against recordings that TestSupport writes both as
 * files in the recordings folder and as LitePal rows. It checks the list, the row options dialog,
 * the drawer, the options menu and the back press by reading views, started intents, toasts and
 * the database afterwards. Each test saves its rows before calling start, because the list shows
 * only what was saved when the activity was built. The helpers open a row's options dialog, click
 * an entry in the latest dialog and then let pending main-thread work run before asserting.
 */
package com.belrevia.audiorecorder.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.database.Recordings;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Context context;
    private File folder;
    private HomeActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so background loads finish during the
        // click or build that starts them. Results that are still posted to the main thread need
        // TestSupport.idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // This is the folder saveRecording writes into; tests check or delete files here by name.
        folder = TestSupport.recordingsFolder(context);
    }

    /**
     * Builds a fresh HomeActivity on each call, so a second call sees rows saved after the first.
     */
    private void start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.rec_recordings_list);
        // Rows exist as child views only once the list is laid out, so every read of a row goes
        // through this.
        TestSupport.layOut(list);
        return list;
    }

    private String rowName(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.tv_file_name)).getText().toString();
    }

    /**
     * Row indexes count laid-out children from the top, which is newest first.
     */
    private void clickRow(int row, int id) {
        list().getChildAt(row).findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Opens the row's more-options dialog, then clicks the entry with the given id inside the
     * latest dialog, so it works only while that dialog is the last one shown.
     */
    private void option(int row, int id) {
        clickRow(row, R.id.bt_more_options);
        TestSupport.latestDialog().findViewById(id).performClick();
        TestSupport.idle();
    }

    private int hint() {
        return activity.findViewById(R.id.rl_record_hint).getVisibility();
    }

    private Intent chosen() {
        // Share actions wrap their SEND intent in a chooser; this asserts both layers and returns
        // the inner one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void listsRecordingsNewestFirstOrShowsHint() throws Exception {
        // With an empty table the record hint shows; after three saves, a second start hides it.
        start();
        assertEquals(View.VISIBLE, hint());
        TestSupport.saveRecording(context, "old.wav", 1, 100);
        TestSupport.saveRecording(context, "new.wav", 2, 300);
        TestSupport.saveRecording(context, "mid.wav", 3, 200);
        start();
        assertEquals(View.GONE, hint());
        // The third saveRecording argument sets the order: 300, 200, 100 gives new, mid, old from
        // the top, whatever the second arguments 2, 3, 1 are.
        assertEquals(3, list().getChildCount());
        assertEquals("new.wav", rowName(0));
        assertEquals("mid.wav", rowName(1));
        assertEquals("old.wav", rowName(2));
    }

    @Test
    public void rowWhoseFileIsGoneIsDroppedFromListAndTable() throws Exception {
        TestSupport.saveRecording(context, "kept.wav", 1, 1);
        TestSupport.saveRecording(context, "gone.wav", 1, 2);
        // Deleting the file behind a saved row before start makes the load drop that row both from
        // the adapter and from the Recordings table.
        assertTrue(new File(folder, "gone.wav").delete());
        start();
        assertEquals(1, list().getChildCount());
        assertEquals("kept.wav", rowName(0));
        List<Recordings> rows = LitePal.findAll(Recordings.class);
        assertEquals(1, rows.size());
        assertEquals("kept.wav", rows.get(0).getFileName());
        // Back from the tag editor the list reloads; the list shown keeps its rows until the
        // main thread takes the new ones.
        TestSupport.saveRecording(context, "new.wav", 1, 3);
        option(0, R.id.rl_edit_tag);
        // Delivers the result for request code 509, which starts the reload; new.wav is already in
        // the table by then.
        activity.onActivityResult(509, Activity.RESULT_OK, null);
        assertEquals(1, list().getAdapter().getItemCount());
        TestSupport.idle();
        assertEquals(2, list().getChildCount());
        assertEquals("new.wav", rowName(0));
    }

    @Test
    public void shareSendsFileProviderUriOfTheFile() throws Exception {
        TestSupport.saveRecording(context, "a.wav", 1, 1);
        start();
        clickRow(0, R.id.iv_share_audio);
        Intent send = chosen();
        // The stream extra must be the provider's content URI for a.wav, not a file path, and the
        // type must be the audio wildcard.
        assertEquals(Uri.parse("content://com.belrevia.audiorecorder.com.belrevia.audiorecorder.provider/recordings/Recordings/a.wav"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", send.getType());
    }

    @Test
    public void renameRenamesFileAndRowKeepingOtherFields() throws Exception {
        // The second argument becomes the entry date, 55, which the rename must keep.
        TestSupport.saveRecording(context, "a.wav", 55, 1);
        start();
        option(0, R.id.rl_rename);
        Dialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename)).setText("memo");
        // Confirming the rename keeps the .wav extension: typing memo yields memo.wav on disk, in
        // fileName and in audioPath.
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        File renamed = new File(folder, "memo.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(folder, "a.wav").exists());
        List<Recordings> rows = LitePal.findAll(Recordings.class);
        assertEquals(1, rows.size());
        Recordings row = rows.get(0);
        assertEquals("memo.wav", row.getFileName());
        assertEquals(renamed.getPath(), row.getAudioPath());
        assertEquals(55, row.getEntryDate());
        // These are the values TestSupport.saveRecording stored, checked to show that renaming
        // rewrites only the name and the path.
        assertEquals("44", row.getStrRate());
        assertEquals("Mono", row.getStrChannel());
        assertEquals(1000, row.getDurationMillis());
        assertEquals("2.0", row.getDbVersion());
        assertEquals("memo.wav", rowName(0));
    }

    @Test
    public void infoShowsPathRateAndChannelsAndPlayOpensPlayer() throws Exception {
        String path = TestSupport.saveRecording(context, "a.wav", 1, 1).getAudioPath();
        start();
        option(0, R.id.rl_info);
        Dialog info = TestSupport.latestDialog();
        // The format icon stands centred above the centred title.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) info.findViewById(R.id.title_template)).getOrientation());
        assertEquals(Gravity.CENTER, ((LinearLayout.LayoutParams) info.findViewById(R.id.alertTitle).getLayoutParams()).gravity);
        String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(path));
        // The row stores rate 44, yet the dialog and the player intent both show 44.1, so the
        // displayed form differs from the stored one.
        assertTrue(message, message.contains("44.1 Mono"));
        // The info dialog's positive button starts the player and passes path, name, rate and
        // channel as string extras.
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("voice_path"));
        assertEquals("a.wav", intent.getStringExtra("voice_name"));
        assertEquals("44.1", intent.getStringExtra("voice_rate"));
        assertEquals("Mono", intent.getStringExtra("voice_channel"));
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        TestSupport.saveRecording(context, "a.wav", 1, 2);
        TestSupport.saveRecording(context, "b.wav", 1, 1);
        start();
        // Row 0 is a.wav because its third argument, 2, sorts above b.wav's 1; the delete then
        // waits for a confirming positive click.
        option(0, R.id.rl_delete);
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        assertFalse(new File(folder, "a.wav").exists());
        assertTrue(new File(folder, "b.wav").exists());
        List<Recordings> rows = LitePal.findAll(Recordings.class);
        assertEquals(1, rows.size());
        assertEquals("b.wav", rows.get(0).getFileName());
        assertEquals(1, list().getChildCount());
        assertEquals("b.wav", rowName(0));
    }

    @Test
    public void deleteAllFromMenuAndDrawerEmptiesFolderAndTable() throws Exception {
        TestSupport.saveRecording(context, "a.wav", 1, 1);
        start();
        // Both routes to delete all are covered, each behind a confirmation dialog: the options
        // menu first, then drawer item nav_item_7 on a file saved after the first wipe.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        assertFalse(new File(folder, "a.wav").exists());
        assertEquals(0, LitePal.count(Recordings.class));
        // Once the table is empty, the record hint shows again without a restart.
        assertEquals(View.VISIBLE, hint());
        TestSupport.saveRecording(context, "b.wav", 1, 1);
        NavigationView drawer = activity.findViewById(R.id.home_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_item_7, 0);
        assertTrue(TestSupport.latestDialog().isShowing());
        TestSupport.clickDialogButton(BUTTON_POSITIVE);
        assertFalse(new File(folder, "b.wav").exists());
        assertEquals(0, LitePal.count(Recordings.class));
    }

    @Test
    public void favouriteAddsPathOnceAndRefusesSecondAdd() throws Exception {
        String path = TestSupport.saveRecording(context, "a.wav", 1, 1).getAudioPath();
        start();
        // Adding the same row twice gives two different toasts and leaves only one
        // FavouritePlayList row, which holds the file's path.
        option(0, R.id.rl_favorite);
        assertEquals(context.getString(R.string.favourite_play_list_added), ShadowToast.getTextOfLatestToast());
        option(0, R.id.rl_favorite);
        assertEquals(context.getString(R.string.favourite_already_added), ShadowToast.getTextOfLatestToast());
        List<FavouritePlayList> favourites = LitePal.findAll(FavouritePlayList.class);
        assertEquals(1, favourites.size());
        assertEquals(path, favourites.get(0).getData());
    }

    @Test
    public void shareAppSendsStoreLink() {
        start();
        NavigationView drawer = activity.findViewById(R.id.home_navigation_view);
        // Drawer item nav_item_5 shares a text that must contain the store link for this package.
        drawer.getMenu().performIdentifierAction(R.id.nav_item_5, 0);
        Intent send = chosen();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.belrevia.audiorecorder"));
    }

    @Test
    public void backShowsRatingDialogAndRemembersNever() {
        start();
        // Back does not finish the activity; it shows the rating dialog instead.
        activity.onBackPressed();
        TestSupport.idle();
        Dialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_rating_never_show)).setChecked(true);
        assertTrue(context.getSharedPreferences("DfAudioRatingAgain", Context.MODE_PRIVATE).getBoolean("rate_never", false));
        assertFalse(activity.isFinishing());
    }
}
