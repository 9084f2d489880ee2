package com.belrevia.audiorecorder.audioUtils.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Locale;

/**
 * Where recordings are kept, how much room is left there, the recording settings and the file
 * operations the lists use.
 */
public class Storage {

    // Keys of the recording settings in the default SharedPreferences, both kept as text.
    public static final String PREFERENCE_RATE = "sample_rate";
    public static final String PREFERENCE_CHANNELS = "channels";
    private static final String DEFAULT_RATE = "44100";
    private static final String DEFAULT_CHANNELS = "1";
    private static final String RECORDINGS_FOLDER = "Recordings";

    private Context context;

    public Storage(Context context) {
        this.context = context;
    }

    /**
     * A file:// Uri of the recordings folder, created when missing (delete-all removes it).
     */
    public Uri getStoragePath() {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, RECORDINGS_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return Uri.fromFile(folder);
    }

    public long getFree(Uri uri) {
        StatFs statFs = new StatFs(uri.getPath());
        return statFs.getAvailableBytes();
    }

    public static int getSampleRate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(PREFERENCE_RATE, DEFAULT_RATE));
    }

    public static int getChannels(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(PREFERENCE_CHANNELS, DEFAULT_CHANNELS));
    }

    /**
     * Milliseconds of 16-bit PCM at the current rate and channels that fit in free bytes. For
     * example, 44100 Hz mono takes 88200 bytes a second.
     */
    public static long average(Context context, long free) {
        long bytesPerSecond = (long) getSampleRate(context) * getChannels(context) * 2;
        if (free <= 0 || bytesPerSecond <= 0) {
            return 0;
        }
        return free * 1000 / bytesPerSecond;
    }

    /**
     * The lower-case extension without its dot, "" when there is none: "a.WAV" gives "wav".
     */
    public static String getExt(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getNameNoExt(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return name;
        }
        return name.substring(0, dot);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Renames the file to newName in the same folder.
     */
    public void rename(Uri fileUri, String newName) {
        File file = new File(fileUri.getPath());
        file.renameTo(new File(file.getParentFile(), newName));
    }
}
