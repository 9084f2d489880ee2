package com.belrevia.audiorecorder.utils;

import java.util.Locale;

/**
 * Converts between player positions in milliseconds, their text and the 0-100 seek bar.
 */
public class AudioTimerUtils {

    /**
     * For example, 187000 ms gives "3:07" and 3725000 ms gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A seek bar position (0-100) back to milliseconds within totalDuration.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
