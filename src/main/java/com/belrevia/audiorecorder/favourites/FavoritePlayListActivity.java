/*
 * Shows the favourites kept in the LitePal table FavouritePlayList and lets the user play, edit
 * the tags of, or remove each entry. onCreate wires the views and toolbar, then runs
 * allFavoritesDataLoader. The loader reads every row off the UI thread, turns rows whose file
 * still exists into AudioDetails, deletes rows whose file is gone, and saves the list through
 * StorageUtil before showing either the RecyclerView or the empty label. The adapter and the
 * dialogs all read and change the shared arrFavAudioDetails list. selectedAudioAdapterPos, set
 * when a row button is tapped, tells onActivityResult and the remove dialog which item to replace
 * or drop, and leaving via back or the home arrow returns whether any tag was edited.
 */
package com.belrevia.audiorecorder.favourites;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.ads.AdUtils;
import com.belrevia.audiorecorder.audioTag.AudioTagManagerActivity;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.musicplayer.AudioDetails;
import com.belrevia.audiorecorder.musicplayer.MusicMediaPlayerActivity;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class FavoritePlayListActivity extends AppCompatActivity {

    RecyclerView recRecord;
    RelativeLayout rlLabel;
    LinearLayout llLoadingProgress;
    TextView tvProgressMessage;
    SharedPreferences adPrefs;
    Toolbar toolbar;
    /**
     * Raw database rows filled by fetchDatabaseRecords; never null once it has run, and empty when
     * the table has no rows or the query throws.
     */
    List<FavouritePlayList> arrFavouriteTable;
    /**
     * Entries whose files exist, in table order; the adapter, the stored play index and the edit
     * and remove handlers all index into this list. Stays null when the table is empty, which
     * onPostExecute treats as nothing to show.
     */
    ArrayList<AudioDetails> arrFavAudioDetails;
    FavoriteAudioDetailsAdapter favoriteAudioDetailsAdapter;
    /**
     * Cleared by the loader when building the list throws, so onPostExecute shows the empty label
     * instead of a partial list.
     */
    boolean isSongsLoadingSuccess = true;
    /**
     * Links the edit-tag launch in showMoreOptionDialog to the check in onActivityResult; both
     * must use this same value.
     */
    private final static int REQUEST_CODE_EDIT_TAG = 509;
    /**
     * Index of the row whose play or more button was last tapped; onActivityResult and the remove
     * dialog read it later, so it must be set before either runs.
     */
    int selectedAudioAdapterPos = 0;
    /**
     * Set after a successful tag edit and handed back to the calling screen when this one closes.
     */
    boolean isAnyTagEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_favorite_play_list);
        findAllViewByIds();
        setToolBarProperties();
        changeStatusBarColors();
        // The loader touches tvProgressMessage, llLoadingProgress and the list views, so
        // findAllViewByIds must run before this.
        new allFavoritesDataLoader().execute();
        loadBannerAds();
    }

    private void loadBannerAds() {
        adPrefs = getSharedPreferences("dfAudioRecorderAdPrefsFile", MODE_PRIVATE);
        // Banner ads load only when this flag is false or has never been stored.
        boolean isAudioRecorderElite = adPrefs.getBoolean("is_audio_recorder_elite", false);
        if(!isAudioRecorderElite) {
            LinearLayout adContainer = findViewById(R.id.ll_banner_ad);
            AdUtils.loadGoogleAdaptiveBannerAds(getApplicationContext(), adContainer, getAdSize());
        }
    }

    private void findAllViewByIds() {
        toolbar = findViewById(R.id.toolbar);
        recRecord = findViewById(R.id.rec_favourites);
        rlLabel = findViewById(R.id.rl_no_favourites);
        llLoadingProgress = findViewById(R.id.ll_progress_bar);
        tvProgressMessage = findViewById(R.id.tv_progress_message);
    }

    private void changeStatusBarColors() {
        // API 23 and up use the themed colour, API 21 and 22 use black, and older versions keep
        // the default because setStatusBarColor does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color_m));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Same result as onBackPressed, so the caller learns about tag edits whichever way the
            // user leaves.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("is_any_tag_edited_in_favorite_list", isAnyTagEdited);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolBarProperties() {
        // The try keeps a null action bar from getSupportActionBar from crashing the screen; the
        // toolbar then simply stays plain.
        try {
            setSupportActionBar(toolbar);
            setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Progress is shown on the UI thread, the database read and file checks run in doInBackground,
     * and the list or empty label is chosen back on the UI thread.
     */
    private class allFavoritesDataLoader extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvProgressMessage.setText(getResources().getString(R.string.song_loading_hint));
            llLoadingProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An empty table skips the block below and leaves arrFavAudioDetails null.
                fetchDatabaseRecords();
                if(arrFavouriteTable!=null && arrFavouriteTable.size()>0){
                    arrFavAudioDetails = new ArrayList<>();
                    for(int i=0;i < arrFavouriteTable.size(); i++){
                        // Each row's data column is used as a file path; the existence check
                        // decides between keeping the entry and pruning the stale row.
                        File selectedAudioFile = new File(arrFavouriteTable.get(i).getData());
                        if (selectedAudioFile.exists()){
                            String title="";
                            // Artist stays empty, the title is the file name and the album carries
                            // the format, e.g. "song.mp3" gives title "song.mp3" and album
                            // "<format text> : mp3".
                            final String artist = "";
                            String album = "";
                            try{
                                title = selectedAudioFile.getName();
                            }catch (Exception e){
                                //Safe to handle
                            }
                            try{
                                album = getResources().getString(R.string.file_format_text)+" : "+getFileExtension(selectedAudioFile);
                            }catch (Exception e){
                                //Safe to handle
                            }
                            arrFavAudioDetails.add(new AudioDetails(arrFavouriteTable.get
                                    (i).getData(), title, album, artist));
                        }else{
                            //If the file does not exist, delete the record from favorite table
                             LitePal.deleteAll(FavouritePlayList.class, "data = ?", arrFavouriteTable.get(i).getData());
                        }
                    }
                    StorageUtil storage = new StorageUtil(FavoritePlayListActivity.this);
                    // Persists the built list, empty if every file was missing; the index stored
                    // later by the play button refers to this list's order.
                    storage.storeFavoriteDetails(arrFavAudioDetails);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception aborts the whole pass, and onPostExecute then ignores whatever was
                // built so far.
                isSongsLoadingSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                llLoadingProgress.setVisibility(View.GONE);
                // All three must hold, a successful load, a built list and at least one existing
                // file; otherwise the empty label shows.
                if (isSongsLoadingSuccess && arrFavAudioDetails != null && arrFavAudioDetails.size() > 0) {
                    setRecyclerViewParams();
                } else {
                        recRecord.setVisibility(View.GONE);
                        rlLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchDatabaseRecords() {
        try {
            // Counting first avoids findAll on an empty table; both branches and the catch leave a
            // non-null list.
            long count = LitePal.count(FavouritePlayList.class);
            if (count > 0) {
                arrFavouriteTable = LitePal.findAll(FavouritePlayList.class);
            } else {
                arrFavouriteTable = new ArrayList<>();
            }
        } catch (Exception e) {
            arrFavouriteTable = new ArrayList<>();
        }
    }

    private String getFileExtension(File file) {
        try{
            String fileName = file.getName();
            // Rejects names with no dot and names whose last dot is at index 0: "a.b.wav" gives
            // "wav", while ".hidden" and "README" give "".
            if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
                return fileName.substring(fileName.lastIndexOf(".")+1);
            else return "";
        }catch (Exception e){
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the tag editor are handled; a cancelled edit leaves the
        // list and the flag unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_TAG) {
            try{
                isAnyTagEdited = true;
                //Update the current list with the edited tags
                String value = data.getStringExtra("new_title_name");
                String albumName = data.getStringExtra("new_album_name");
                String artistName = data.getStringExtra("new_artist_name");
                // Keeps the original file path and replaces title, album and artist with the
                // editor's returned values at the remembered position, then refreshes that one row
                // and re-saves the list.
                AudioDetails audioDetails = new AudioDetails(arrFavAudioDetails.get(selectedAudioAdapterPos).getData(), value, albumName, artistName);
                arrFavAudioDetails.set(selectedAudioAdapterPos, audioDetails);
                favoriteAudioDetailsAdapter.notifyItemChanged(selectedAudioAdapterPos);
                StorageUtil storage = new StorageUtil(this);
                storage.storeFavoriteDetails(arrFavAudioDetails);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setRecyclerViewParams() {
        try {
            rlLabel.setVisibility(View.GONE);
            recRecord.setVisibility(View.VISIBLE);
            // The adapter reads arrFavAudioDetails directly, so the list must already be built and
            // non-empty when this runs.
            favoriteAudioDetailsAdapter = new FavoriteAudioDetailsAdapter();
            recRecord.setAdapter(favoriteAudioDetailsAdapter);
            recRecord.setLayoutManager(new LinearLayoutManager(this));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the screen falls back to the empty label.
            rlLabel.setVisibility(View.VISIBLE);
            recRecord.setVisibility(View.GONE);
        }
    }

    public class FavoriteAudioDetailsAdapter extends RecyclerView.Adapter<FavoriteAudioDetailsAdapter.ResultViewHolder> {
        private LayoutInflater inflater;

        FavoriteAudioDetailsAdapter() {
            inflater = LayoutInflater.from(FavoritePlayListActivity.this);
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_music_player_list_all_songs, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, final int position) {
            try {
                holder.tvTitle.setText(arrFavAudioDetails.get(position).getTitle());
                holder.tvArtist.setText(arrFavAudioDetails.get(position).getArtist());
                holder.tvAlbum.setText(arrFavAudioDetails.get(position).getAlbum());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reached only after setRecyclerViewParams, when the list is known to be non-null.
            return arrFavAudioDetails.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvTitle, tvArtist, tvAlbum;
            MaterialButton btPlay, btMore;
            ImageView ivAlbumArt;

            public ResultViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title_name);
                tvArtist = itemView.findViewById(R.id.tv_artist_name);
                tvAlbum = itemView.findViewById(R.id.tv_album_name);
                btPlay = itemView.findViewById(R.id.bt_play_audio);
                btMore = itemView.findViewById(R.id.bt_more_info);
                ivAlbumArt = itemView.findViewById(R.id.iv_album_art);
                // Play uses the holder itself as listener; the more button gets its own listener
                // below.
                btPlay.setOnClickListener(this);
                btMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the position before opening the dialog, because the remove
                        // confirmation later removes by this index rather than by path.
                        selectedAudioAdapterPos = getAdapterPosition();
                        showMoreOptionDialog(arrFavAudioDetails.get(getAdapterPosition()).getTitle(), arrFavAudioDetails.get(getAdapterPosition()).getData());
                    }
                });
            }

            @Override
            public void onClick(View v) {
                try {
                    selectedAudioAdapterPos = getAdapterPosition();
                    StorageUtil storage = new StorageUtil(FavoritePlayListActivity.this);
                    // Stores the tapped index next to the favourites list saved by the loader,
                    // then opens the player flagged with is_from_favorite.
                    storage.storeAudioIndex(getAdapterPosition());
                    //Intent to open player window
                    Intent intent = new Intent(FavoritePlayListActivity.this, MusicMediaPlayerActivity.class);
                    intent.putExtra("is_from_favorite", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog from dialog_fav_more_options, titled with the file name, holding a delete
     * row and an edit-tag row; its positive button only dismisses it.
     */
    public void showMoreOptionDialog(final String strFileName, final String audioPath) {
        //try statement to not to crash the app
        try {
            final MaterialAlertDialogBuilder alertDialogBuilder =
                    new MaterialAlertDialogBuilder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_fav_more_options, null);
            alertDialogBuilder.setView(dialogView);
            RelativeLayout rlDelete = dialogView.findViewById(R.id.rl_delete);
            RelativeLayout rlEditTag = dialogView.findViewById(R.id.rl_edit_tag);
            alertDialogBuilder.setTitle(strFileName);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.cancel_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            );
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Tag editing is hidden before Android 8.0 (API 26).
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                rlEditTag.setVisibility(View.GONE);
            }
            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the confirmation first; the options dialog closes whatever the user
                    // chooses there.
                    showRemoveFavoriteAlertDialog(audioPath);
                    alertDialog.dismiss();
                }
            });
            rlEditTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FavoritePlayListActivity.this, AudioTagManagerActivity.class);
                    intent.putExtra("selected_audio_file_path", audioPath);
                    intent.putExtra("selected_audio_file_name", strFileName);
                    // Launched for a result so onActivityResult can apply the edited tags to this
                    // row.
                    startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
                    alertDialog.dismiss();
                }
            });
            alertDialog.dismiss();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation; the proceed handler updates the database, the list, the adapter and
     * the stored copy together.
     */
    public void showRemoveFavoriteAlertDialog(final String strAudioPath) {
        try {
            final MaterialAlertDialogBuilder alertDialogBuilder =
                    new MaterialAlertDialogBuilder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.remove_from_favorite_text));
            alertDialogBuilder.setMessage(getResources().getString(R.string.dialog_remove_from_favorite_text));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.proceed_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Deletes every row with this path, duplicates included, while the
                                // list below drops only the one item at selectedAudioAdapterPos.
                                LitePal.deleteAll(FavouritePlayList.class, "data = ?", strAudioPath);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.favourite_play_list_removed), Toast.LENGTH_SHORT).show();
                                arrFavAudioDetails.remove(selectedAudioAdapterPos);
                                favoriteAudioDetailsAdapter.notifyItemRemoved(selectedAudioAdapterPos);
                                // The stored list is rewritten only while items remain; when the
                                // last one goes, the view switches to the empty label below.
                                if (arrFavAudioDetails.size() > 0) {
                                    StorageUtil storage = new StorageUtil(FavoritePlayListActivity.this);
                                    storage.storeFavoriteDetails(arrFavAudioDetails);
                                }
                                //If there is no items then no need to show recycler view
                                if (arrFavAudioDetails.size() == 0) {
                                    recRecord.setVisibility(View.GONE);
                                    rlLabel.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            );
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the edit flag under is_any_tag_edited_in_favorite_list.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_any_tag_edited_in_favorite_list", isAnyTagEdited);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private AdSize getAdSize() {
        try{
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts pixels to dp for the adaptive banner, e.g. 1080 px at density 2.75 gives
            // 392 dp.
            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }catch (Exception e){
            // Falls back to the fixed smart banner size if measuring the display throws.
            return AdSize.SMART_BANNER;
        }
    }
}
