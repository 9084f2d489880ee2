package com.belrevia.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belrevia.audiorecorder.audioUtils.app.Storage;
import com.belrevia.audiorecorder.database.Recordings;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Data and steps the tests share: WAV files and rows made as the app makes them, dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out a view as on a 1080x1920 screen, so that its rows exist. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The app's recordings folder, as Storage gives it. */
    public static File recordingsFolder(Context context) {
        return new File(Uri.parse(new Storage(context).getStoragePath().toString()).getPath());
    }

    /** A 16-bit PCM WAV file of the given length, a rising ramp of samples. */
    public static File writeWav(File file, int sampleRate, int channels, int millis) throws IOException {
        int dataSize = (int) ((long) sampleRate * channels * 2 * millis / 1000);
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < dataSize / 2; i++) {
            buffer.putShort((short) (i * 7));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    /** A WAV file in the recordings folder and its row, saved as RecordingActivity saves one. */
    public static Recordings saveRecording(Context context, String fileName, long entryDate, long lastUpdate) throws IOException {
        File file = writeWav(new File(recordingsFolder(context), fileName), 8000, 1, 1000);
        Recordings recordings = new Recordings();
        recordings.setFileName(fileName);
        recordings.setAudioPath(file.getAbsolutePath());
        recordings.setEntryDate(entryDate);
        recordings.setDurationMillis(1000);
        recordings.setDurationSec(1);
        recordings.setDbVersion("2.0");
        recordings.setStrRate("44");
        recordings.setStrChannel("Mono");
        recordings.setLastUpdate(lastUpdate);
        recordings.save();
        return recordings;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest dialog. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
