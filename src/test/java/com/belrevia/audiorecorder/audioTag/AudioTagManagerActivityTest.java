/*
 * Tests the tag editor on real WAV files written by TestSupport.writeWav. Typed title, album and
 * artist, plus a picked and cropped picture, must be written into the file's tag and returned as
 * result extras. An emptied box must keep the old value, and an empty file path must show a
 * validation dialog instead of saving. The picture path runs through the shadow activity: the
 * album-art click starts a chooser for a result, the chooser's answer starts uCrop, and uCrop's
 * own result is fed back before saving.
 */
package com.belrevia.audiorecorder.audioTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTagManagerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The activity reads the file path and display name from these extras; the name is song.wav in
     * every test, whatever the path.
     */
    private AudioTagManagerActivity open(String path) {
        Intent intent = new Intent(context, AudioTagManagerActivity.class)
                .putExtra("selected_audio_file_path", path)
                .putExtra("selected_audio_file_name", "song.wav");
        return Robolectric.buildActivity(AudioTagManagerActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Tag tagOf(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void typedValuesAndCroppedPictureAreWrittenAndReturned() throws Exception {
        File wav = TestSupport.writeWav(new File(context.getCacheDir(), "song.wav"), 8000, 1, 200);
        File png = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1300 by 1100 PNG is neither square nor 1024 wide, so the stored size shows that
            // cropping and scaling took place.
            Bitmap.createBitmap(1300, 1100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioTagManagerActivity activity = open(wav.getAbsolutePath());
        ShadowActivity shadow = shadowOf(activity);
        type(activity, R.id.et_song_title, "Night Walk");
        type(activity, R.id.et_album, "Streets");
        type(activity, R.id.et_artist, "Mira");

        activity.findViewById(R.id.iv_album_art).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Answering the chooser with the PNG's file URI makes the activity start uCrop with
        // REQUEST_CROP.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // uCrop runs for real from the intent the activity built, and its result code and data are
        // handed back unchanged.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());

        activity.findViewById(R.id.ll_save).performClick();
        TestSupport.idle();

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Night Walk", result.getStringExtra("new_title_name"));
        assertEquals("Streets", result.getStringExtra("new_album_name"));
        assertEquals("Mira", result.getStringExtra("new_artist_name"));
        assertTrue(activity.isFinishing());
        Tag tag = tagOf(wav);
        assertEquals("Night Walk", tag.getFirst(FieldKey.TITLE));
        assertEquals("Streets", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Mira", tag.getFirst(FieldKey.ARTIST));
        byte[] art = tag.getFirstArtwork().getBinaryData();
        // The stored picture begins with 0xFF 0xD8, the JPEG start marker, so the PNG was
        // re-encoded as JPEG.
        assertEquals((byte) 0xFF, art[0]);
        assertEquals((byte) 0xD8, art[1]);
        Bitmap stored = BitmapFactory.decodeByteArray(art, 0, art.length);
        // The 1300 by 1100 source comes out 1024 by 1024, square at a fixed size.
        assertEquals(1024, stored.getWidth());
        assertEquals(1024, stored.getHeight());
    }

    @Test
    public void formShowsTheTagAndAnEmptyBoxKeepsItsValue() throws Exception {
        File wav = TestSupport.writeWav(new File(context.getCacheDir(), "old.wav"), 8000, 1, 200);
        AudioFile audioFile = AudioFileIO.read(wav);
        // The tag is written with jaudiotagger before the screen opens, so the form must load it
        // from the file.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, "Old Title");
        tag.setField(FieldKey.ARTIST, "Old Artist");
        audioFile.commit();

        AudioTagManagerActivity activity = open(wav.getAbsolutePath());
        assertEquals("Old Title", ((TextView) activity.findViewById(R.id.et_song_title)).getText().toString());
        // Clearing the title box and saving leaves Old Title in the file, while the filled artist
        // box replaces Old Artist.
        type(activity, R.id.et_song_title, "");
        type(activity, R.id.et_artist, "New Artist");
        activity.findViewById(R.id.ll_save).performClick();
        TestSupport.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Old Title", tagOf(wav).getFirst(FieldKey.TITLE));
        assertEquals("New Artist", tagOf(wav).getFirst(FieldKey.ARTIST));
    }

    @Test
    public void emptyPathShowsTheValidationDialogAndSavesNothing() {
        // An empty path still fails validation, even with typed text.
        AudioTagManagerActivity activity = open("");
        type(activity, R.id.et_song_title, "Ignored");
        activity.findViewById(R.id.ll_save).performClick();
        TestSupport.idle();

        TextView message = TestSupport.latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.audio_file_tag_validation), message.getText().toString());
        // The dialog blocks the save: the screen stays open and the result is still
        // RESULT_CANCELED.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The dialog's positive button closes the screen, which still returns RESULT_CANCELED.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
