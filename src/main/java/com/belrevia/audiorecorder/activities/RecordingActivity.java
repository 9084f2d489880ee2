/*
 * Captures microphone audio into a WAV file that can be paused, resumed, saved or discarded.
 * onCreate calls initRecorder, which opens the AudioRecord and the file, writes the header and
 * places the file pointer at the end of the data. It then either starts recording or shows the
 * paused state, and starts a timer that refreshes the elapsed time. startRecording spawns a thread
 * that appends PCM and grows dataBytes; pause joins that thread but keeps the file open. Save,
 * discard, a failed init and onDestroy all end in closeRecording, which must run after the thread
 * has stopped, because it rewrites the header at offset 0.
 */
package com.belrevia.audiorecorder.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.audioUtils.app.MainApplication;
import com.belrevia.audiorecorder.audioUtils.app.Storage;
import com.belrevia.audiorecorder.database.Recordings;
import com.belrevia.audiorecorder.services.RecordingService;
import com.belrevia.audiorecorder.utils.CommonCalendarUtilities;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone as 16-bit PCM into a WAV file in the recordings folder, at the sample rate
 * and channels of SettingsActivity. A background thread reads the AudioRecord and appends to the
 * file; the header's sizes are written again when the file is closed.
 */
public class RecordingActivity extends AppCompatActivity {

    /**
     * A boolean Intent extra. True opens the screen paused and continues the file RecordingService
     * reports as pending, instead of starting a new one.
     */
    public static final String EXTRA_PAUSE = "pause";
    /**
     * Audio data starts at this offset. When resuming, the bytes already recorded are the file
     * length minus 44.
     */
    private static final int WAV_HEADER_SIZE = 44;

    Toolbar toolbar;
    ImageView ivRecordingState;
    TextView tvRecordingState, tvRecordingTime, tvRecordingInfo;
    MaterialButton btPauseResume, btSave, btDiscard;

    AudioRecord audioRecord;
    Thread recordingThread;
    RandomAccessFile randomAccessFile;
    File recordingFile;
    int sampleRate;
    int channels;
    /**
     * Bytes per AudioRecord read, and the AudioRecord's internal buffer size, as computed in
     * initRecorder.
     */
    int bufferSize;
    /**
     * Volatile so that the recording thread sees the UI thread setting it to false and leaves its
     * loop.
     */
    volatile boolean isRecording = false;
    // PCM bytes after the header; written by the recording thread only.
    volatile long dataBytes = 0;

    /**
     * Created while the activity is constructed on the main thread, so posted tasks run there and
     * may touch views.
     */
    private Handler mHandler = new Handler();

    public static void startActivity(Context context, boolean pause) {
        Intent intent = new Intent(context, RecordingActivity.class);
        intent.putExtra(EXTRA_PAUSE, pause);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_recording);
        findAllViewByIds();
        setToolBarProperties();
        setAllOnClickListeners();
        // When initRecorder returns false, it has already shown a toast and called finish, so
        // neither recording nor the timer starts.
        if (initRecorder()) {
            if (getIntent().getBooleanExtra(EXTRA_PAUSE, false)) {
                // Opened paused: the screen shows the duration recorded so far, and the
                // pause/resume button calls startRecording to append to the same file.
                updateRecordingViews();
            } else {
                startRecording();
            }
            mHandler.post(mUpdateTimeTask);
        }
    }

    private void findAllViewByIds() {
        toolbar = findViewById(R.id.toolbar);
        ivRecordingState = findViewById(R.id.iv_recording_state);
        tvRecordingState = findViewById(R.id.tv_recording_state);
        tvRecordingTime = findViewById(R.id.tv_recording_time);
        tvRecordingInfo = findViewById(R.id.tv_recording_info);
        btPauseResume = findViewById(R.id.bt_pause_resume_recording);
        btSave = findViewById(R.id.bt_save_recording);
        btDiscard = findViewById(R.id.bt_discard_recording);
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
    }

    private void setAllOnClickListeners() {
        btPauseResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording) {
                    pauseRecording();
                } else {
                    startRecording();
                }
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecording();
            }
        });

        btDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardRecording();
            }
        });
    }

    /**
     * Opens the microphone and the new file or, opened paused, the file of the recording marked in
     * progress, which goes on at its own rate and channels. On failure, such as a missing
     * RECORD_AUDIO permission or a rate the device refuses, a toast shows and the screen closes.
     */
    private boolean initRecorder() {
        try {
            // Only a paused start looks for a pending file; otherwise a new file is created
            // further down.
            File pendingFile = getIntent().getBooleanExtra(EXTRA_PAUSE, false) ? RecordingService.getPendingFile(this) : null;
            boolean isPending = pendingFile != null && pendingFile.isFile();
            sampleRate = Storage.getSampleRate(this);
            channels = Storage.getChannels(this);
            if (isPending) {
                // Reads the existing header in the layout writeWavHeader uses: channels as a short
                // at byte 22 and the rate as an int at byte 24. dataBytes comes from the file
                // length, not the header's size field, so audio appended after the last header
                // rewrite still counts. For example, a length of 882044 gives 882000 bytes, or 10
                // s at 44100 Hz mono.
                try (RandomAccessFile pending = new RandomAccessFile(pendingFile, "r")) {
                    ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                    pending.readFully(header.array());
                    channels = header.getShort(22);
                    sampleRate = header.getInt(24);
                    dataBytes = pending.length() - WAV_HEADER_SIZE;
                }
            }
            // A channel count of 2 selects stereo input; any other value selects mono.
            int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // Without the permission, nothing is opened and control falls through to the failure
            // path below.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // The device's minimum buffer, and at least 100 ms of sound. A negative minimum
                // is an error code and loses to the second value.
                bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                        sampleRate * channels * 2 / 10);
                // Example: at 44100 Hz mono, the second term is 44100*1*2/10 = 8820 bytes, which
                // is 100 ms of audio.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // An AudioRecord that failed to initialise, for instance at an unsupported rate,
                // is not in STATE_INITIALIZED, so the failure path runs.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    recordingFile = isPending ? pendingFile : createRecordingFile();
                    randomAccessFile = new RandomAccessFile(recordingFile, "rw");
                    // The header is rewritten with the current dataBytes (0 for a new file) and
                    // leaves the pointer at 44. The seek then moves to the end of the existing
                    // audio, so new PCM is appended after it.
                    writeWavHeader();
                    randomAccessFile.seek(WAV_HEADER_SIZE + dataBytes);
                    // For example, "Recording_20261217_101530.wav" followed by "44.1 kHz Mono";
                    // with "0.##", 48000 Hz shows as "48".
                    tvRecordingInfo.setText(recordingFile.getName() + "\n"
                            + new DecimalFormat("0.##").format(sampleRate / 1000.0) + " kHz " + getChannelText());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.recording_init_failure), Toast.LENGTH_LONG).show();
        // Releases whatever was opened and finalises the header before the file goes. The file is
        // deleted only if one had already been chosen.
        closeRecording();
        if (recordingFile != null) {
            Storage.delete(recordingFile);
        }
        finish();
        return false;
    }

    /**
     * A name without spaces, '#' or '?', so that it stays whole inside a Uri, e.g.
     * "Recording_20261217_101530.wav". Two recordings started in the same second get "_1", "_2".
     */
    private File createRecordingFile() {
        File folder = new File(new Storage(this).getStoragePath().getPath());
        String strName = "Recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, strName + ".wav");
        // Tries the plain name first, then appends _1, _2 and so on until a free name is found.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, strName + "_" + i + ".wav");
        }
        return file;
    }

    /**
     * The 44-byte RIFF header of 16-bit PCM, with the sizes of the data written so far. Leaves the
     * file pointer at the end of the header.
     */
    private void writeWavHeader() throws IOException {
        // Fields in order: RIFF size = 36 + data bytes, fmt chunk size 16, format 1 (PCM),
        // channels, rate, byte rate, block align, bits per sample, and data size. For 44100 Hz
        // stereo, the byte rate is 44100*2*2 = 176400 and the block align is 4.
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        header.putInt((int) (WAV_HEADER_SIZE - 8 + dataBytes));
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(sampleRate * channels * 2);
        header.putShort((short) (channels * 2));
        header.putShort((short) 16);
        header.put("data".getBytes("US-ASCII"));
        header.putInt((int) dataBytes);
        // Always overwrites the first 44 bytes. Callers that go on writing must seek back to the
        // end of the data, as initRecorder does.
        randomAccessFile.seek(0);
        randomAccessFile.write(header.array());
    }

    private void startRecording() {
        try {
            // If startRecording throws, isRecording stays false, so the views below show the
            // paused state.
            audioRecord.startRecording();
            isRecording = true;
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    // Only this thread writes dataBytes and the file while recording. The UI
                    // thread reads dataBytes for the time display.
                    while (isRecording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        // A negative count is an error code of the AudioRecord: recording ends.
                        if (read < 0) {
                            break;
                        }
                        try {
                            randomAccessFile.write(buffer, 0, read);
                            dataBytes += read;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }, "RecordingThread");
            recordingThread.start();
            // RecordingService is started with the file only after the thread is running.
            RecordingService.start(this, recordingFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateRecordingViews();
    }

    /**
     * The AudioRecord is only stopped and the file stays open, so a later startRecording appends
     * at the current file pointer.
     */
    private void pauseRecording() {
        stopRecordingThread();
        updateRecordingViews();
    }

    /**
     * Waits for the recording thread to leave its loop, so that nothing is written after this.
     */
    private void stopRecordingThread() {
        // Clearing the flag first lets the loop end after its current read. join then guarantees
        // that the thread's last write has happened before the AudioRecord is stopped or the
        // header is rewritten.
        isRecording = false;
        try {
            if (recordingThread != null) {
                recordingThread.join();
                recordingThread = null;
            }
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the microphone and closes the file with its header's sizes fixed. Does nothing the
     * second time.
     */
    private void closeRecording() {
        // Stopping the thread must come first: writeWavHeader seeks to 0, so a concurrent append
        // would land inside the header. The fields are nulled, so only the thread stop runs on a
        // second call.
        stopRecordingThread();
        try {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if (randomAccessFile != null) {
                writeWavHeader();
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getDurationMillis() {
        // Bytes divided by bytes per second. For example, 882000 bytes at 44100 Hz mono gives
        // 882000*1000/88200 = 10000 ms.
        return dataBytes * 1000 / ((long) sampleRate * channels * 2);
    }

    private String getChannelText() {
        return channels == 2 ? "Stereo" : "Mono";
    }

    private void saveRecording() {
        try {
            // Closing first fixes dataBytes and the header, so the duration stored below is final.
            closeRecording();
            long durationMillis = getDurationMillis();
            Calendar calendar = Calendar.getInstance();
            Recordings recordings = new Recordings();
            recordings.setFileName(recordingFile.getName());
            recordings.setAudioPath(recordingFile.getAbsolutePath());
            // The lists and the date search find a recording by this day's midnight.
            recordings.setEntryDate(CommonCalendarUtilities.getTodayDateInMilliSeconds());
            recordings.setDate(calendar.get(Calendar.DATE));
            // Calendar.MONTH is zero-based, so January is stored as 0.
            recordings.setMonth(calendar.get(Calendar.MONTH));
            recordings.setYear(calendar.get(Calendar.YEAR));
            // HOUR_OF_DAY gives 0–23.
            recordings.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            recordings.setMinute(calendar.get(Calendar.MINUTE));
            // Rows of dbVersion "2.0" hold the duration in milliseconds; the lists read them so.
            recordings.setDurationMillis(durationMillis);
            // Truncates the seconds, so 10999 ms is stored as 10.
            recordings.setDurationSec(durationMillis / 1000);
            recordings.setDbVersion("2.0");
            // Whole kHz: 44100 gives "44", which the lists show as 44.1.
            recordings.setStrRate(String.valueOf(sampleRate / 1000));
            recordings.setStrChannel(getChannelText());
            recordings.setLastUpdate(System.currentTimeMillis());
            // Inserts the row through LitePal.
            recordings.save();
            RecordingService.stop(this);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.recording_saved_text), Toast.LENGTH_SHORT).show();
            // Opens the home screen, then closes this one.
            HomeActivity.startActivity(this);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void discardRecording() {
        try {
            // Closes before deleting, so the recording thread cannot write into the file once it
            // is gone.
            closeRecording();
            Storage.delete(recordingFile);
            RecordingService.stop(this);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.recording_discarded_text), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When paused, the button reads as resume; its click handler calls startRecording in that
     * state.
     */
    private void updateRecordingViews() {
        if (isRecording) {
            ivRecordingState.setImageResource(R.drawable.rec_state_recording);
            tvRecordingState.setText(getResources().getString(R.string.recording_state_recording));
            btPauseResume.setText(getResources().getString(R.string.recording_pause_text));
        } else {
            ivRecordingState.setImageResource(R.drawable.rec_state_paused);
            tvRecordingState.setText(getResources().getString(R.string.recording_state_paused));
            btPauseResume.setText(getResources().getString(R.string.recording_resume_text));
        }
        tvRecordingTime.setText(MainApplication.formatDuration(this, getDurationMillis()));
    }

    /**
     * Reposts itself every 200 ms until onDestroy removes it. It reads dataBytes as the recording
     * thread updates it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            tvRecordingTime.setText(MainApplication.formatDuration(RecordingActivity.this, getDurationMillis()));
            mHandler.postDelayed(this, 200);
        }
    };

    /**
     * super is never called, so back only opens the dialog. Only the save and discard choices
     * finish the screen; cancel just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(RecordingActivity.this);
            builder.setTitle(getResources().getString(R.string.recording_exit_title));
            builder.setMessage(getResources().getString(R.string.recording_exit_hint));
            builder.setPositiveButton(getResources().getString(R.string.recording_save_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveRecording();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.recording_discard_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardRecording();
                }
            });
            builder.setNeutralButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow asks like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting timer; otherwise it would keep running after the screen is
        // gone.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Closed by the system without save or discard, the file still gets a valid header.
        closeRecording();
    }
}
