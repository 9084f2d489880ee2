package com.belrevia.audiorecorder.audioUtils.app;

import android.app.Application;
import android.content.Context;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.appUtils.AppUtils;

import java.util.Locale;

import org.litepal.LitePal;

/**
 * The application class named in the manifest. It sets up the database before any screen opens,
 * and formats the durations and free space that the lists and the home header show.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Screens read LitePalApplication.getContext(), so this must run before them.
        LitePal.initialize(this);
    }

    /**
     * For example, 95000 ms gives "01:35" and 3725000 ms gives "1:02:05".
     */
    public static String formatDuration(Context context, long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The free space and the recording time it holds, e.g. "12.3 GB free (45:10:02)".
     */
    public static String formatFree(Context context, long freeBytes, long average) {
        return context.getString(R.string.free_space_text, AppUtils.formatSize(context, freeBytes),
                formatDuration(context, average));
    }
}
