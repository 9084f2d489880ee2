/*
 * Plays one recorded audio file passed in through intent extras, with play/pause, 5- and 10-second
 * skip buttons, a draggable seek bar, a repeat switch and a bar visualizer tied to the player's
 * audio session. onCreate binds the views first, then initParams reads the extras, creates the
 * MediaPlayer and starts playback at once, so the player and seek bar exist before the ad code
 * runs. A Handler reposts a runnable every 100 ms that reads the player's position and duration to
 * refresh the time labels and the seek bar; dragging the bar stops those updates and seeks on
 * release. onDestroy stops the updates and releases the player and the visualizer. Banner ads load
 * only when a stored preference flag is false.
 */
package com.belrevia.audiorecorder.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.ads.AdUtils;
import com.belrevia.audiorecorder.audioUtils.app.Storage;
import com.belrevia.audiorecorder.utils.AudioTimerUtils;
import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;

public class MediaPlayActivity extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    TextView tvCurrentTime, tvFileName, tvStopTime;
    TextView tvEncoding;
    AppCompatSeekBar sbPlay;
    FloatingActionButton fabPausePlay;
    ImageView ivRewind5, ivRewind10, ivFastFwd5, ivFastFwd10;
    ImageView ivFormat;
    /**
     * Created once in initParams and reused for every repeat through reset in startPlaying;
     * released in onDestroy, after which no callback may touch it.
     */
    MediaPlayer player;
    BarVisualizer barVisualizer;
    boolean isPlaying;

    /**
     * Filled from the intent extras voice_path, voice_name, voice_rate and voice_channel; the path
     * is the data source, the name picks the format icon and title, and rate and channel are only
     * shown as text.
     */
    String strVoicePath, strFileName, strRate, strChannel;

    SwitchCompat switchRepeat;
    Toolbar toolbar;

    AudioTimerUtils audioTimerUtils;

    /**
     * Created while the activity is built on the main thread, so the posted timer task also runs
     * there and may update views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Skip steps are in milliseconds, the unit MediaPlayer positions use: 5000 for the short
     * buttons and 10000 for the long ones.
     */
    private int seekForwardTime = 5000;
    private int seekBackwardTime = 5000;
    private int seekForwardTimeLong = 10000;
    private int seekBackwardTimeLong = 10000;
    /**
     * Set only by the repeat switch and read only in onCompletion.
     */
    boolean isRepeat = false;

    SharedPreferences adPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeHome);
        setContentView(R.layout.form_media_player);
        // Order matters: views must be found before the toolbar, switch and listeners use them,
        // and initParams must run before loadBannerAds because it assigns adPrefs.
        findAllViewByIds();
        setToolBarProperties();
        changeStatusBarColors();
        setSwitchListener();
        initParams();
        setAllOnClickListeners();
        loadBannerAds();
    }

    private void loadBannerAds() {
        // The flag defaults to false, so ads show unless true was stored under this key.
        if (!adPrefs.getBoolean("is_audio_recorder_elite", false)) {
            LinearLayout linearLayout = findViewById(R.id.ll_banner_ad);
            AdUtils.loadGoogleAdaptiveBannerAds(getApplicationContext(), linearLayout, getAdSize());
        }
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
    }

    private void changeStatusBarColors() {
        // Window.setStatusBarColor exists from API 21; from API 23 the themed colour is used, and
        // on 21 and 22 black is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(MediaPlayActivity.this, R.color.status_bar_color_m));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(MediaPlayActivity.this, R.color.black));
            }
        }
    }

    private void setAllOnClickListeners() {
        fabPausePlay.setOnClickListener(this);
        ivRewind5.setOnClickListener(this);
        ivRewind10.setOnClickListener(this);
        ivFastFwd5.setOnClickListener(this);
        ivFastFwd10.setOnClickListener(this);
    }

    private void findAllViewByIds() {
        tvCurrentTime = findViewById(R.id.tv_current_duration);
        tvFileName = findViewById(R.id.recording_title);
        toolbar = findViewById(R.id.toolbar);
        switchRepeat = findViewById(R.id.switch_repeat);
        sbPlay = findViewById(R.id.sb_play_voice);
        fabPausePlay = findViewById(R.id.fab_pause_play);
        tvStopTime = findViewById(R.id.tv_stop_time);
        ivRewind5 = findViewById(R.id.iv_rewind_5);
        ivRewind10 = findViewById(R.id.iv_rewind_10);
        ivFastFwd5 = findViewById(R.id.iv_fast_forward_5);
        ivFastFwd10 = findViewById(R.id.iv_fast_forward_10);
        ivFormat = findViewById(R.id.iv_recording_logo);
        tvEncoding = findViewById(R.id.tv_encoding_info);
        barVisualizer = findViewById(R.id.bar_visualizer);
    }

    private void initParams() {
        // Any exception thrown during setup is printed and the activity finishes instead of
        // showing a half-set-up screen.
        try {

            adPrefs = getSharedPreferences("dfAudioRecorderAdPrefsFile",
                    Context.MODE_PRIVATE);

            audioTimerUtils = new AudioTimerUtils();

            strVoicePath = getIntent().getStringExtra("voice_path");
            strFileName = getIntent().getStringExtra("voice_name");
            strRate = getIntent().getStringExtra("voice_rate");
            strChannel = getIntent().getStringExtra("voice_channel");

            tvFileName.setText(strFileName);
            player = new MediaPlayer();
            sbPlay.setOnSeekBarChangeListener(this);
            player.setOnCompletionListener(this);
            isPlaying = true;
            // startPlaying catches its own exceptions, so a file that fails to open never reaches
            // the catch below; the screen stays open with nothing playing and no timer running.
            startPlaying();

            // Extensions other than the four listed fall into the default branch and get the WAV
            // icon.
            switch (Storage.getExt(strFileName)) {
                case "wav": default:
                    ivFormat.setImageResource(R.drawable.ic_format_wav);
                    break;
                case "ogg":
                    ivFormat.setImageResource(R.drawable.ic_format_ogg);
                    break;
                case "flac":
                    ivFormat.setImageResource(R.drawable.ic_format_flac);
                    break;
                case "m4a":
                    ivFormat.setImageResource(R.drawable.ic_format_m4a);
                    break;
                case "mp3":
                    ivFormat.setImageResource(R.drawable.ic_format_mp3);
                    break;
            }

            // Rate and channel are shown exactly as passed; a missing extra shows as the text null
            // through string concatenation.
            tvEncoding.setText(Storage.getExt(strFileName) + " " + strRate + " " + strChannel);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setSwitchListener() {
        // Only changes isRepeat and shows a toast; the playback in progress is not touched until
        // it completes.
        switchRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_on_text), Toast.LENGTH_SHORT).show();
                } else {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_off_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles the play/pause button and the four skip buttons; each skip clamps its target into
     * the range from 0 to the duration.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_pause_play:
                // Toggles on the player's own state, and the icon is swapped to show the action
                // the next tap will take.
                if (player.isPlaying()) {
                    if (player != null) {
                        player.pause();
                        fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_48));
                    }
                } else {
                    // Resume song
                    if (player != null) {
                        player.start();
                        fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_48));
                    }
                }
                break;

            case R.id.iv_rewind_5:
                // get current song position
                try {
                    // check if rewinding stays at or after the start
                    int currentPosition = player.getCurrentPosition();
                    // Example: at 3200 ms, 3200 - 5000 is negative, so the seek goes to 0 instead
                    // of a negative position.
                    if (currentPosition - seekBackwardTime >= 0) {
                        // rewind song
                        player.seekTo(currentPosition - seekBackwardTime);
                    } else {
                        // backward to starting position
                        player.seekTo(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_rewind_10:
                try {
                    // check if rewinding stays at or after the start
                    int currentPosition = player.getCurrentPosition();
                    // Same clamp as the 5-second rewind, with the 10-second step.
                    if (currentPosition - seekBackwardTimeLong >= 0) {
                        // rewind song
                        player.seekTo(currentPosition - seekBackwardTimeLong);
                    } else {
                        // backward to starting position
                        player.seekTo(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_fast_forward_5:
                // Example: with a 60000 ms duration at 57000 ms, 57000 + 5000 exceeds it, so the
                // seek goes to 60000, the end.
                try {
                    // get current song position
                    int currentPosition = player.getCurrentPosition();
                    // check if the new position is within the song duration
                    if (currentPosition + seekForwardTime <= player.getDuration()) {
                        // forward song
                        player.seekTo(currentPosition + seekForwardTime);
                    } else {
                        // forward to end position
                        player.seekTo(player.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same clamp as the 5-second forward, with the 10-second step.
            case R.id.iv_fast_forward_10:
                try {
                    // get current song position
                    int currentPosition = player.getCurrentPosition();
                    // check if the new position is within the song duration
                    if (currentPosition + seekForwardTimeLong <= player.getDuration()) {
                        // forward song
                        player.seekTo(currentPosition + seekForwardTimeLong);
                    } else {
                        // forward to end position
                        player.seekTo(player.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Restarts playback from the start of strVoicePath: reset returns the player to its idle state
     * so setDataSource is allowed even after an earlier run, and prepare loads the file
     * synchronously before start. Used both for the first play and for repeats from onCompletion.
     */
    public void startPlaying() {
        try {
            fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_48));
            barVisualizer.setVisibility(View.VISIBLE);
            player.reset();
            player.setDataSource(strVoicePath);
            player.prepare();
            player.start();
            // The bar's range is fixed at 0 to 100; the timer task and onStopTrackingTouch convert
            // between that range and milliseconds through audioTimerUtils.
            sbPlay.setProgress(0);
            sbPlay.setMax(100);
            // Starts the 100 ms refresh chain, then attaches the visualizer to the now-prepared
            // player's session.
            updateProgressBar();
            setVisualizerEffect();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVisualizerEffect() {
        try {
            int audioSessionId = player.getAudioSessionId();
            // A session id of -1 is skipped, leaving the visualizer unattached.
            if (audioSessionId != -1) {
                barVisualizer.setAudioSessionId(audioSessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clamped 5-second rewind as the iv_rewind_5 branch of onClick, without its exception
     * handling.
     */
    private void rewindAudio() {
        // get current song position
        int currentPosition = player.getCurrentPosition();
        // check if rewinding stays at or after the start
        if (currentPosition - seekBackwardTime >= 0) {
            // rewind song
            player.seekTo(currentPosition - seekBackwardTime);
        } else {
            // backward to starting position
            player.seekTo(0);
        }
    }

    /**
     * Same clamped 5-second forward as the iv_fast_forward_5 branch of onClick, without its
     * exception handling.
     */
    private void fastForwardAudio() {
        // get current song position
        int currentPosition = player.getCurrentPosition();
        // check if the new position is within the song duration
        if (currentPosition + seekForwardTime <= player.getDuration()) {
            // forward song
            player.seekTo(currentPosition + seekForwardTime);
        } else {
            // forward to end position
            player.seekTo(player.getDuration());
        }
    }

    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // Schedules the first run of mUpdateTimeTask 100 ms from now; the task then reposts
        // itself, so the chain runs until removeCallbacks is called.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Periodically updates the time labels and the seekbar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Duration and position are read on every tick, so a seek, skip or repeat shows up in
            // the labels and bar within 100 ms.
            long totalDuration = player.getDuration();
            long currentDuration = player.getCurrentPosition();

            // Displaying Total Duration time
            tvStopTime.setText(audioTimerUtils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            tvCurrentTime.setText(audioTimerUtils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = audioTimerUtils.getProgressPercentage(currentDuration, totalDuration);
            sbPlay.setProgress(progress);

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removes the task again before seeking so only one chain is left running, converts the
        // bar's 0 to 100 value back to milliseconds against the duration, seeks, and then restarts
        // the chain.
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = player.getDuration();
            int currentPosition = audioTimerUtils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            player.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On Song Playing completed
     * if repeat is ON play same song again
     * */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The icon switches to play whether or not repeat is on; with repeat on, startPlaying sets
        // it back to pause and restarts from the beginning.
        fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_48));
        if(isRepeat){
            startPlaying();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; every item, including that one, is still
        // passed on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer chain is stopped before the player is released, since a later tick would
        // otherwise read the duration of a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        player.release();
        barVisualizer.release();
    }

    /**
     * Converts the screen width from pixels to density-independent units, which the adaptive
     * banner size expects; for example 1080 px at density 2.75 gives 392.7, truncated to 392. Any
     * exception falls back to the fixed SMART_BANNER size.
     */
    private AdSize getAdSize() {
        try {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            // Here, an adaptive banner to Fill width of the given container
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } catch (Exception e) {
            return AdSize.SMART_BANNER;
        }
    }
}
