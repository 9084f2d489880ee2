package com.belrevia.audiorecorder.appUtils;

import android.content.Context;
import android.text.format.Formatter;

public class AppUtils {

    /**
     * A byte count as the system shows sizes, e.g. "1.50 MB".
     */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
