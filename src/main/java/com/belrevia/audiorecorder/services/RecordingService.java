package com.belrevia.audiorecorder.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.activities.RecordingActivity;

import java.io.File;

/**
 * Keeps the app in the foreground while RecordingActivity records, with an ongoing notification
 * that opens the recorder. The "recording in progress" mark in its preferences, with the
 * recording's file, is set when recording starts and cleared on save or discard.
 */
public class RecordingService extends Service {

    public static final String PREFERENCES_FILE = "recordingServicePrefs";
    public static final String PREFERENCE_RECORDING_IN_PROGRESS = "recording_in_progress";
    public static final String PREFERENCE_RECORDING_FILE = "recording_file";
    private static final String NOTIFICATION_CHANNEL_ID = "com.belrevia.audiorecorder.notification_id";
    private static final int NOTIFICATION_ID = 1;

    public static void start(Context context, File recordingFile) {
        setRecordingInProgress(context, recordingFile.getPath());
        ContextCompat.startForegroundService(context, new Intent(context, RecordingService.class));
    }

    public static void stop(Context context) {
        setRecordingInProgress(context, null);
        context.stopService(new Intent(context, RecordingService.class));
    }

    /**
     * Brings the notification back after the app was restarted during a recording. Without the
     * mark nothing is started.
     */
    public static void startIfPending(Context context) {
        if (context.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).getBoolean(PREFERENCE_RECORDING_IN_PROGRESS, false)) {
            ContextCompat.startForegroundService(context, new Intent(context, RecordingService.class));
        }
    }

    /**
     * The file of the recording marked in progress, or null without the mark.
     */
    public static File getPendingFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        String path = preferences.getString(PREFERENCE_RECORDING_FILE, null);
        return preferences.getBoolean(PREFERENCE_RECORDING_IN_PROGRESS, false) && path != null ? new File(path) : null;
    }

    private static void setRecordingInProgress(Context context, String recordingFilePath) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_RECORDING_IN_PROGRESS, recordingFilePath != null);
        editor.putString(PREFERENCE_RECORDING_FILE, recordingFilePath);
        editor.apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Notification notification = buildNotification();
            // From API 29 a service that records must say so; API 34 refuses it otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // Opened from the notification, the recorder comes back as it was, or paused when the app
        // was restarted in between.
        Intent intent = new Intent(this, RecordingActivity.class);
        intent.putExtra(RecordingActivity.EXTRA_PAUSE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_recording)
                .setContentTitle(getResources().getString(R.string.recording_notification_title))
                .setContentText(getResources().getString(R.string.recording_notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
