/*
 * Tests recording end to end with Robolectric. The shadow microphone is fed a counted byte
 * pattern, RecordingActivity writes it to a WAV file, and the saved file, its LitePal row, the
 * home list and the foreground RecordingService are checked afterwards. Each test grants or
 * withholds RECORD_AUDIO and calls feed before building a recording screen. It then waits on
 * fedAll so that every fed byte has been read before it saves, discards or pauses. Sizes and
 * durations assume two bytes per mono sample: 88200 bytes at 44100 Hz make 1000 ms behind a
 * 44-byte header.
 */
package com.belrevia.audiorecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.database.Recordings;
import com.belrevia.audiorecorder.services.RecordingService;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    private Application app;
    private CountDownLatch fedAll;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // A default feed of 0 bytes opens fedAll on the first read, so a test that never calls
        // feed still has a latch that can open.
        feed(0);
    }

    /**
     * The microphone gives bytes in all, byte k being (byte) k, then nothing; fedAll opens once
     * they are written.
     */
    private void feed(int bytes) {
        // A new latch per call, so a later feed waits only for its own bytes.
        fedAll = new CountDownLatch(1);
        // A one-element array lets the anonymous source count down the bytes still to give.
        int[] left = {bytes};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, left[0]);
                for (int i = 0; i < n; i++) {
                    // bytes - left[0] + i is the byte's index in the whole stream, so values carry
                    // on across reads. If the first read takes 4096 bytes, the next read starts at
                    // (byte) 4096, which is 0.
                    data[offset + i] = (byte) (bytes - left[0] + i);
                }
                left[0] -= n;
                // The latch opens on the first empty read, which comes only after every byte has
                // been handed over.
                if (n == 0) {
                    fedAll.countDown();
                }
                return n;
            }
        });
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    private ActivityController<RecordingActivity> record(Intent intent) throws Exception {
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class, intent).setup();
        // Waits up to 10 s for the microphone source to run dry; a false result fails the test.
        assertTrue(fedAll.await(10, TimeUnit.SECONDS));
        return controller;
    }

    private Intent recordIntent() {
        return new Intent(app, RecordingActivity.class);
    }

    private void click(ActivityController<RecordingActivity> controller, int id) {
        controller.get().findViewById(id).performClick();
        TestSupport.idle();
    }

    private Recordings onlyRow() {
        List<Recordings> rows = LitePal.findAll(Recordings.class);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void fabRecordsFedSamplesAndSaveListsWavOnHome() throws Exception {
        // The home fab starts RecordingActivity directly only when the permission is already
        // granted, as the denied test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = home();
        home.findViewById(R.id.fab_home).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), started.getComponent().getClassName());
        feed(88200);
        ActivityController<RecordingActivity> controller = record(started);
        click(controller, R.id.bt_save_recording);
        Recordings row = onlyRow();
        File file = new File(row.getAudioPath());
        // The length is the 44-byte header plus the 88200 fed bytes.
        assertEquals(44 + 88200, file.length());
        AudioHeader header = AudioFileIO.read(file).getAudioHeader();
        assertEquals(44100, header.getSampleRateAsNumber());
        assertEquals("1", header.getChannels());
        // 88200 bytes at 44100 Hz mono, two bytes a sample, is 1000 ms; the row stores the rate as
        // 44 and the list shows 00:01.
        assertEquals(1000, row.getDurationMillis());
        assertEquals("44", row.getStrRate());
        // Saving returns to the home screen by starting it, and that intent builds the next home.
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        TestSupport.idle();
        RecyclerView list = home.findViewById(R.id.rec_recordings_list);
        TestSupport.layOut(list);
        View item = list.getChildAt(0);
        assertEquals(file.getName(), ((TextView) item.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("Duration : 00:01", ((TextView) item.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void deniedMicrophoneShowsToastAndRecordsNothing() {
        HomeActivity home = home();
        home.findViewById(R.id.fab_home).performClick();
        // Robolectric records the permission request as a started activity; the test then answers
        // it with a denial by hand.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.audio_storage_permission_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Built directly without the permission, the recording screen shows the init-failure
        // toast, finishes and leaves the folder empty.
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, recordIntent()).setup().get();
        assertEquals(app.getString(R.string.recording_init_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(recording.isFinishing());
        assertEquals(0, TestSupport.recordingsFolder(app).list().length);
    }

    @Test
    public void discardDeletesFileAndSavesNoRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feed(1000);
        ActivityController<RecordingActivity> controller = record(recordIntent());
        // The file already exists while recording, before any save, so discard has something to
        // delete.
        assertEquals(1, TestSupport.recordingsFolder(app).list().length);
        click(controller, R.id.bt_discard_recording);
        assertEquals(0, TestSupport.recordingsFolder(app).list().length);
        assertEquals(0, LitePal.count(Recordings.class));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rateChosenInSettingsIsNextRecordingsRate() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fl_settings_container);
        // Picks 16000 by its index in sample_rate_values, so the test does not depend on the list
        // order.
        fragment.findPreference("sample_rate").performClick();
        TestSupport.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] rates = app.getResources().getStringArray(R.array.sample_rate_values);
        int index = Arrays.asList(rates).indexOf("16000");
        shadowOf(choices).performItemClick(index);
        TestSupport.idle();
        // 7500 blocks of 4096 bytes hold 960 s of 16 kHz mono, as the home header tells.
        ShadowStatFs.registerStats(TestSupport.recordingsFolder(app), 10000, 7500, 7500);
        assertTrue(((TextView) home().findViewById(R.id.space_left)).getText().toString().endsWith("(16:00)"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feed(3200);
        // 3200 bytes at 16000 Hz mono, two bytes a sample, is 100 ms, stored with rate 16.
        click(record(recordIntent()), R.id.bt_save_recording);
        Recordings row = onlyRow();
        assertEquals("16", row.getStrRate());
        assertEquals(16000, AudioFileIO.read(new File(row.getAudioPath())).getAudioHeader().getSampleRateAsNumber());
        assertEquals(100, row.getDurationMillis());
    }

    @Test
    public void serviceRunsWithNotificationWhileRecordingAndPendingRecordingComesBack() throws Exception {
        home();
        // Opening home with nothing pending starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feed(88200);
        ActivityController<RecordingActivity> controller = record(recordIntent());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), intent.getComponent().getClassName());
        // Runs the service the activity asked for, with flags 0 and start id 1, to read the
        // notification it puts in the foreground.
        RecordingService service = Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("com.belrevia.audiorecorder.notification_id", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Closed by the system without save or discard, the recording is pending.
        controller.pause().stop().destroy();
        // The next home start sees the pending recording and starts the service again.
        home();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The notification's content intent reopens RecordingActivity, which shows 00:01 for the
        // 88200 bytes already written.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RecordingActivity.class.getName(), open.getComponent().getClassName());
        controller = Robolectric.buildActivity(RecordingActivity.class, open).setup();
        assertEquals("00:01", ((TextView) controller.get().findViewById(R.id.tv_recording_time)).getText().toString());
        feed(44100);
        // Resuming reads 44100 more bytes, which is half a second, so the total becomes 1500 ms;
        // the service is started again on resume.
        click(controller, R.id.bt_pause_resume_recording);
        assertTrue(fedAll.await(10, TimeUnit.SECONDS));
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(controller, R.id.bt_save_recording);
        // Saving stops the service.
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Recordings row = onlyRow();
        assertEquals(1500, row.getDurationMillis());
        File file = new File(row.getAudioPath());
        assertEquals(44100, AudioFileIO.read(file).getAudioHeader().getSampleRateAsNumber());
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(44 + 88200 + 44100, bytes.length);
        // Bytes 40 to 43 of the 44-byte WAV header hold the little-endian data size, 132300 here,
        // covering both segments.
        assertEquals(88200 + 44100, ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Each feed restarts its pattern at 0, so the second segment begins again at (byte) 0
        // right after the first 88200 bytes.
        for (int k = 0; k < 88200 + 44100; k++) {
            assertEquals((byte) (k < 88200 ? k : k - 88200), bytes[44 + k]);
        }
        // After the save nothing is pending any more: the list has one row and home starts no
        // service.
        RecyclerView list = home().findViewById(R.id.rec_recordings_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
