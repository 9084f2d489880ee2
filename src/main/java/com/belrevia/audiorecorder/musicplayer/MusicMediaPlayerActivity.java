/*
 * Plays a list of audio entries, loaded through StorageUtil and chosen by intent extras, through
 * one MediaPlayer, with controls to skip, seek by 5 or 10 seconds, pause, loop and pick a row from
 * a playlist. startPlayer is the central path: it resets and prepares the player for
 * selectedAudioIndex, starts it, then starts a Handler loop that mirrors the position onto the
 * seek bar and time labels, fills in title, artist and embedded artwork, and attaches the
 * visualizer to the audio session. On completion the code either replays the track or moves to the
 * next one, and start failures chain forward through skipToNextSong, bounded by failedStartCount.
 * Back and the toolbar up arrow both ask for confirmation, then stop the player and either show a
 * loaded interstitial or finish the activity. Views must be bound before initParams, because that
 * step wires the seek bar and begins playback.
 */
package com.belrevia.audiorecorder.musicplayer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.ads.AdUtils;
import com.belrevia.audiorecorder.utils.AudioTimerUtils;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;

/**
 * The activity itself is the completion listener, the seek bar listener and the click handler for
 * all seven control views, so onClick dispatches on the view id.
 */
public class MusicMediaPlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    Toolbar toolbar;
    TextView tvArtist;
    TextView tvTitleSong;
    TextView tvCurrentTime;
    TextView tvEndTime;
    ImageView ivSkipPrevious;
    ImageView ivRewind5;
    ImageView ivRewind10;
    ImageView ivSkipNext;
    ImageView ivFastFwd5;
    ImageView ivFastFwd10;
    FloatingActionButton fabPausePlay;
    SwitchCompat swLoop;
    AppCompatSeekBar seekBarPlayer;
    RecyclerView recPlaylist;
    ImageView ivMusicLogo;
    BarVisualizer barVisualizer;
    RelativeLayout rlNoPlaylist;
    MediaPlayer mediaPlayer;
    AudioTimerUtils audioTimerUtils;
    /**
     * Assigned once in initParams from one of four stored lists; selectedAudioIndex indexes into
     * it, and the adapter reads it directly instead of keeping its own list.
     */
    private ArrayList<AudioDetails> audioDetailsList;
    PlayListAdapter playListAdapter;
    /**
     * Starts from the stored index, then changes on skip, previous, completion and row taps; the
     * wrap-around branches move it between 0 and size-1.
     */
    private int selectedAudioIndex = 0;
    /**
     * Counts consecutive failed starts and returns to 0 on a successful start or when the streak
     * reaches the list size.
     */
    private int failedStartCount = 0;
    /**
     * Seek steps are in milliseconds, the unit MediaPlayer uses for positions.
     */
    private int seekForwardTimeShort = 5000; // 5 seconds
    private int seekBackwardTimeShort = 5000; // 5 seconds
    private int seekForwardTimeLong = 10000; // 10 seconds
    private int seekBackwardTimeLong = 10000; // 10 seconds
    boolean isRepeat= false;

    //Ad Work:
    SharedPreferences adPrefs;
    InterstitialAd interstitialAd;
    /**
     * Compared against whole seconds elapsed since playerStartTime in isMaxAdTimeReached.
     */
    private static final long MAX_PLAY_DURATION_FOR_ADS = 50; //player duration in seconds for ads to be shown when clicked on back
    /**
     * Wall-clock milliseconds, set once in initParams and not reset when the track changes.
     */
    long playerStartTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each setup step is inside one try, so an exception in any step is printed and the steps
        // after it are skipped, but the activity stays open.
        super.onCreate(savedInstanceState);
        try {
            setTheme(R.style.AppThemeHome);
            setContentView(R.layout.form_music_media_player);
            // Must run first: initParams registers the seek bar listener, and startPlayer writes
            // to the button, the labels and the visualizer.
            findAllViewById();
            initParams();
            changeStatusBarColors();
            initToolBarParams();
            setAllOnClickListeners();
            setSwitchListener();
            setPlayListRecyclerParams();
            // Reads adPrefs, which initParams assigns, so it has to come after that call.
            setAdParams();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findAllViewById() {
        toolbar = findViewById(R.id.toolbar);
        tvArtist = findViewById(R.id.tv_artists_title);
        tvTitleSong = findViewById(R.id.tv_title_song);
        tvCurrentTime = findViewById(R.id.tv_current_time);
        tvEndTime = findViewById(R.id.tv_stop_time);
        ivSkipPrevious = findViewById(R.id.iv_skip_previous);
        ivRewind5 = findViewById(R.id.iv_rewind_5);
        ivRewind10 = findViewById(R.id.iv_rewind_10);
        ivSkipNext = findViewById(R.id.iv_skip_next);
        ivFastFwd5 = findViewById(R.id.iv_fast_forward_5);
        ivFastFwd10 = findViewById(R.id.iv_fast_forward_10);
        fabPausePlay = findViewById(R.id.fab_music_pause_play);
        swLoop = findViewById(R.id.switch_repeat);
        seekBarPlayer = findViewById(R.id.sb_play_music);
        recPlaylist = findViewById(R.id.rec_playlist);
        ivMusicLogo = findViewById(R.id.iv_music_logo);
        barVisualizer = findViewById(R.id.bar_visualizer);
        rlNoPlaylist = findViewById(R.id.rl_no_playlist);
    }

    private void initParams() {
        // Start of the period that isMaxAdTimeReached measures.
        playerStartTime= System.currentTimeMillis();
        adPrefs= this.getSharedPreferences(
                "dfAudioRecorderAdPrefsFile", MODE_PRIVATE);
        audioTimerUtils = new AudioTimerUtils();
        mediaPlayer = new MediaPlayer();
        StorageUtil storageUtil= new StorageUtil(MusicMediaPlayerActivity.this);
        // The extras are checked in a fixed order and the first true one wins, so an intent with
        // both the artist and album flags gets the artist list; with no flag set, the full audio
        // list is used.
        if(getIntent().getBooleanExtra("is_from_artists", false)){
         audioDetailsList= storageUtil.loadSelectedArtistsDetails();
        }else if(getIntent().getBooleanExtra("is_from_albums",false)){
            audioDetailsList=storageUtil.loadSelectedAlbumsDetails();
        }else if(getIntent().getBooleanExtra("is_from_favorite", false)){
            audioDetailsList=storageUtil.loadFavoriteDetails();
        }else {
            audioDetailsList = storageUtil.loadAllAudioDetails();
        }
        selectedAudioIndex= storageUtil.loadAudioIndex();
        seekBarPlayer.setOnSeekBarChangeListener(this);
        // Registered before startPlayer so the end of the first track is handled like every later
        // one.
        mediaPlayer.setOnCompletionListener(this);
        isPlaying = true;
        // Playback begins during onCreate, before the playlist view is set up.
        startPlayer();
    }

    private void setAdParams() {
        // The interstitial is only requested when this boolean preference is false or missing.
        if (!adPrefs.getBoolean("is_audio_recorder_elite", false)) {
            interstitialAd = AdUtils.loadInterstitial(getApplicationContext());
            if (interstitialAd != null) {
                // Closing a shown ad finishes the activity; a load failure finishes it only after
                // exit was confirmed, so a failure reported while the user is still listening does
                // nothing.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        exitActivity();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (isExitConfirmed) {
                            exitActivity();
                        }
                    }
                });
            }
        }
    }

    private void exitActivity() {
        // Only finishes; the player is stopped in stopCurrentPlayer or released in onDestroy.
        finish();
    }

    private void setAllOnClickListeners() {
        ivSkipPrevious.setOnClickListener(this);
        ivSkipNext.setOnClickListener(this);
        ivRewind5.setOnClickListener(this);
        ivRewind10.setOnClickListener(this);
        ivFastFwd5.setOnClickListener(this);
        ivFastFwd10.setOnClickListener(this);
        fabPausePlay.setOnClickListener(this);
    }

    private void setSwitchListener() {
        swLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onCompletion reads isRepeat, so toggling it during a track affects only what
                // happens when that track ends.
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

    public void startPlayer() {
        try {
            // The pause icon is set before the player is touched, so it is already showing if the
            // start below fails.
            fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_48));
            // reset puts the player back into the idle state, which is the only state in which
            // setDataSource may be called again after an earlier track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioDetailsList.get(selectedAudioIndex).getData());
            // prepare runs synchronously, so start can follow directly. Any failure here or
            // earlier jumps to the next track through skipToNextSong, until every track has failed.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // A successful start ends the failure streak.
            failedStartCount = 0;
            // The seek bar works on a 0 to 100 percent scale; onStopTrackingTouch converts it back
            // into milliseconds.
            seekBarPlayer.setProgress(0);
            seekBarPlayer.setMax(100);
            // Posts mUpdateTimeTask, which then reposts itself every 100 ms.
            updateProgressBar();
            setCurrentPlayingAudioInfo();
            setVisualizerEffect();
        } catch (Exception e) {
            e.printStackTrace();
            // Example with 3 tracks that all fail: the count goes to 1 and 2, each time skipping
            // to the next track; at 3 the condition fails, the count returns to 0 and the tries
            // stop. A null list goes straight to the reset.
            if (audioDetailsList != null && ++failedStartCount < audioDetailsList.size()) {
                skipToNextSong();
            } else {
                failedStartCount = 0;
            }
        }
    }

    private void setVisualizerEffect() {
        try {
            int audioSessionId = mediaPlayer.getAudioSessionId();
            // The session id is only passed to the visualizer when it is not -1.
            if (audioSessionId != -1) {
                barVisualizer.setAudioSessionId(audioSessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void skipToNextSong() {
        try {
            // Nothing to skip to; avoids endless retries on an empty playlist
            if (audioDetailsList == null || audioDetailsList.isEmpty()) {
                // Returning here means the player keeps its current state and the index does not
                // move.
                return;
            }
            // Wraps from the last track back to the first: with 4 tracks, index 3 becomes 0.
            if (selectedAudioIndex == (audioDetailsList.size() - 1)) {
                selectedAudioIndex = 0;
            } else {
                selectedAudioIndex++;
            }
            startPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Replays the same index, because selectedAudioIndex is left unchanged.
        if (isRepeat) {
            startPlayer();
        } else {
            try {
                // At the last track without repeat, playback stops with a toast and the index
                // stays where it is, so the next-button path wraps it to 0.
                if (selectedAudioIndex == (audioDetailsList.size() - 1)) {
                    try {
                        Toast.makeText(getApplicationContext(), "Play list ended.. Click next to play from the begining..", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    selectedAudioIndex++;
                    startPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCurrentPlayingAudioInfo() {
        try {
            tvTitleSong.setText(audioDetailsList.get(selectedAudioIndex).getTitle());
            // Album and artist are joined by a single space, matching the playlist rows.
            String artistTitle = audioDetailsList.get(selectedAudioIndex).getAlbum() + " " + audioDetailsList.get(selectedAudioIndex).getArtist();
            tvArtist.setText(artistTitle);
            // Embedded artwork is only read on API 26 and above; on older versions the method
            // returns after the text, so the image view keeps whatever it showed before.
            if(Build.VERSION.SDK_INT< 26){
                return;
            }
            AudioFile audioFile = AudioFileIO.read(new File(audioDetailsList.get(selectedAudioIndex).getData()));
            if(audioFile == null){
                return;
            }
            Tag tag= null;
            try {
                // A failure while reading or creating the tag is swallowed, so tag stays null and
                // the method returns without touching the image.
                tag= audioFile.getTagOrCreateAndSetDefault();
            }catch (Exception ignore){

            }
            if(tag== null){
                return;
            }
            try {
                byte[] byteArt= tag.getFirstArtwork().getBinaryData();
                // Glide's error drawable covers artwork bytes that cannot be decoded; the catch
                // below covers artwork that cannot be read at all.
                Glide.with(MusicMediaPlayerActivity.this)
                        .load(byteArt)
                        .error(R.drawable.ic_music_note_sub_accent)
                        .into(ivMusicLogo);
            } catch (Exception noArtwork) {
                // No embedded artwork: show the default music note
                ivMusicLogo.setImageResource(R.drawable.ic_music_note_sub_accent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_skip_previous:
                try {
                    // Previous wraps the other way: from index 0 with 5 tracks it goes to 4.
                    if (selectedAudioIndex == 0) {
                        selectedAudioIndex = (audioDetailsList.size() - 1);
                    } else {
                        selectedAudioIndex--;
                    }
                    startPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_rewind_5:
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    // Clamped at the start: at 3000 ms, a 5000 ms rewind would give -2000, so it
                    // seeks to 0.
                    if (currentPosition - seekBackwardTimeShort >= 0) {
                        mediaPlayer.seekTo(currentPosition - seekBackwardTimeShort);
                    } else {
                        mediaPlayer.seekTo(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_rewind_10:
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    if (currentPosition - seekBackwardTimeLong >= 0) {
                        mediaPlayer.seekTo(currentPosition - seekBackwardTimeLong);
                    } else {
                        mediaPlayer.seekTo(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_skip_next:
                skipToNextSong();
                break;
            case R.id.iv_fast_forward_5:
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    // Clamped at the end: with a 60000 ms track at 57000 ms, adding 5000 would
                    // exceed the duration, so it seeks to 60000.
                    if (currentPosition + seekForwardTimeShort <= mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(currentPosition + seekForwardTimeShort);
                    } else {
                        mediaPlayer.seekTo(mediaPlayer.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_fast_forward_10:
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    if (currentPosition + seekForwardTimeLong <= mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(currentPosition + seekForwardTimeLong);
                    } else {
                        mediaPlayer.seekTo(mediaPlayer.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fab_music_pause_play:
                try {

                    // The toggle depends on the player's live state, and the icon then shows the
                    // action that is now available.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_48));
                    } else {
                        mediaPlayer.start();
                        fabPausePlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_48));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh loop during a drag so it does not move the thumb away from the user's
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = mediaPlayer.getDuration();
            // Converts the 0 to 100 progress back into a position in milliseconds, using the total
            // duration, for seekTo.
            int currentPosition = audioTimerUtils.progressToTimer(seekBar.getProgress(), totalDuration);
            mediaPlayer.seekTo(currentPosition);
            // Restarts the loop that was removed when the drag began.
            updateProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setPlayListRecyclerParams() {
        // With a null or empty list the placeholder is shown and no adapter is set, so
        // getItemCount is never called on a null list.
        if (audioDetailsList != null && audioDetailsList.size() > 0) {
            rlNoPlaylist.setVisibility(View.GONE);
            recPlaylist.setVisibility(View.VISIBLE);
            playListAdapter = new PlayListAdapter();
            recPlaylist.setAdapter(playListAdapter);
            recPlaylist.setLayoutManager(new LinearLayoutManager(this));
        } else {
            rlNoPlaylist.setVisibility(View.VISIBLE);
            recPlaylist.setVisibility(View.GONE);
        }

    }

    /**
     * Rows read audioDetailsList from the activity; each row's play button sets the index to that
     * row's position and restarts the player.
     */
    public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ResultViewHolder> {
        private LayoutInflater inflater;

        PlayListAdapter() {
            inflater = LayoutInflater.from(MusicMediaPlayerActivity.this);
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.row_music_media_player, viewGroup, false);
            return new ResultViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder viewHolder, int pos) {
            try {
                viewHolder.tvTitle.setText(audioDetailsList.get(pos).getTitle());
                String artistTitle = audioDetailsList.get(pos).getAlbum() + " " + audioDetailsList.get(pos).getArtist();
                viewHolder.tvArtistAlbum.setText(artistTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return audioDetailsList.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            ImageView ivRecorder;
            TextView tvTitle;
            TextView tvArtistAlbum;
            MaterialButton btPlay;

            public ResultViewHolder(View itemView) {
                super(itemView);
                ivRecorder = itemView.findViewById(R.id.iv_recorder);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvArtistAlbum = itemView.findViewById(R.id.tv_artist_album);
                btPlay = itemView.findViewById(R.id.bt_play);
                btPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current adapter position becomes the track index, and
                        // startPlayer then runs the same path as skip and completion.
                        selectedAudioIndex = getAdapterPosition();
                        startPlayer();
                    }
                });
            }
        }
    }

    private void changeStatusBarColors() {
        // Status bar colors can only be set from API 21; API 23 and above get one color, while 21
        // and 22 get black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color_m));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    private void initToolBarParams() {
        try {
            setSupportActionBar(toolbar);
            // getSupportActionBar is only dereferenced after setSupportActionBar has set the
            // toolbar; any exception here is printed and the toolbar keeps its defaults.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            setTitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow leads to the same confirmation as the back key.
        if (id == android.R.id.home) {
            showPlayerExitConfirmationDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Created when the activity is constructed, so it posts to the main thread's looper and run()
     * may update views.
     */
    private Handler mHandler = new Handler();
    /**
     * Refreshes the time labels and seek bar every 100 ms while a player exists
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposts itself only while this branch completes; removeCallbacks in
                // onStartTrackingTouch, stopCurrentPlayer and onDestroy ends the loop.
                if (mediaPlayer != null) {
                    long totalDuration = mediaPlayer.getDuration();
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    tvEndTime.setText(audioTimerUtils.milliSecondsToTimer(totalDuration));
                    tvCurrentTime.setText(audioTimerUtils.milliSecondsToTimer(currentDuration));
                    // Position as a percent of the duration, on the 0 to 100 scale set in
                    // startPlayer.
                    int progress = audioTimerUtils.getProgressPercentage(currentDuration, totalDuration);
                    seekBarPlayer.setProgress(progress);
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    boolean isPlaying;
    boolean isExitConfirmed=false;
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it always goes through the dialog.
        showPlayerExitConfirmationDialog();
    }

    private void showPlayerExitConfirmationDialog() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.exit_player_text));
            builder.setMessage(getResources().getString(R.string.exit_confirmation_hint));
            builder.setPositiveButton(getResources().getString(R.string.exit_player_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set first so onAdFailedToLoad knows the user has already chosen to leave.
                    isExitConfirmed=true;
                    stopCurrentPlayer();
                    // The ad is shown only if it has loaded and the screen has been open for at
                    // least 50 seconds; otherwise the activity finishes at once. Example: opened
                    // 30 seconds ago, 30 is under 50, so it finishes directly.
                    if (interstitialAd != null && interstitialAd.isLoaded() && isMaxAdTimeReached()) {
                        interstitialAd.show();
                    }else{
                        exitActivity();
                    }


                }
            });

            builder.setNegativeButton(getResources().getString(R.string.keep_playing_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keep playing only closes the dialog; playback and the refresh loop continue.
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without the exit dialog also ends the refresh loop, the player and the
        // visualizer.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        barVisualizer.release();
    }

    /**
     * Integer division truncates: 49999 ms gives 49 seconds, which is false, while 50000 ms gives
     * 50, which is true.
     */
    private boolean isMaxAdTimeReached() {
        boolean isMaxTimeReached= false;
        try{
            long currentTime= System.currentTimeMillis();
            long actualDuration= currentTime - playerStartTime;
            long actualTimeInSec= actualDuration/1000;
            if(actualTimeInSec >= MAX_PLAY_DURATION_FOR_ADS){
                isMaxTimeReached= true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isMaxTimeReached;
    }

    /**
     * Called only from the dialog's exit button; after release the player object is not
     * reassigned, so playback cannot resume on this screen.
     */
    private void stopCurrentPlayer() {
        try {
            if (mediaPlayer != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure here leads to the same ad-or-finish check that the dialog's exit button
            // uses.
            if (interstitialAd != null && interstitialAd.isLoaded() && isMaxAdTimeReached()) {
                interstitialAd.show();
            }else{
                exitActivity();
            }
        }
    }
}
