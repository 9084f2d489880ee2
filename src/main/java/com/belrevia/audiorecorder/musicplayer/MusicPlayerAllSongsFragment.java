/*
 * Shows every audio file the device's media store marks as music as a scrolling list, with a song
 * count, an empty-list panel and a per-row options dialog. After the view is created, a background
 * loader fills one shared list, either from the copy StorageUtil reports as already loaded or from
 * a media-store scan whose result is stored back through StorageUtil. The inner adapter reads that
 * same list directly. Row taps either open the player with the row index stored, or open a dialog
 * that saves a favourite or launches the tag editor, whose result rewrites the matching entry.
 */
package com.belrevia.audiorecorder.musicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.audioTag.AudioTagManagerActivity;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MusicPlayerAllSongsFragment extends Fragment {
    /**
     * Passed to startActivityForResult by the edit-tag option; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int REQUEST_CODE_EDIT_TAG = 509;
    /**
     * Cleared by a failed scan or load on the background thread and read in onPostExecute;
     * onPreExecute sets it back to true so an earlier failure does not carry over.
     */
    private boolean isSongsLoadingSuccess = true;
    private RecyclerView recAllSongs;
    private AllSongListAdapter allSongListAdapter;
    /**
     * Shared by the loader, the adapter and the tag-edit result handler; it stays null until a
     * load or a scan that finds at least one row assigns it.
     */
    private ArrayList<AudioDetails> allAudioDetailsList;
    private RelativeLayout rlNoSong;
    private TextView tvSongCount;
    LinearLayout llLoadingProgress;
    TextView tvProgressMessage;
    /**
     * Row of the most recent More button tap, so onActivityResult knows which entry the edited
     * tags belong to.
     */
    int selectedAudioAdapterPos = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_music_player_list_all_songs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findAllViewByIds(view);
        // Views must be looked up first because the loader's onPreExecute writes to the progress
        // views right away.
        new allSongsDataLoader().execute();
    }

    /**
     * A null list throws inside the try and leaves the count at 0; for example, 12 entries produce
     * "12 " followed by the audio-files string.
     */
    private void setSongCountData() {
        int size = 0;
        try {
            size = allAudioDetailsList.size();
        } catch (Exception ignored) {
        }
        String songCountText = size + " " + getResources().getString(R.string.audio_files_text);
        tvSongCount.setText(songCountText);
    }

    /**
     * Runs on the loader's background thread, so it only fills fields and leaves every view change
     * to onPostExecute.
     */
    private void scanAllMusicFiles() {
        Cursor musicCursor = null;
        try {
            ContentResolver musicResolver = getActivity().getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The selection keeps only rows with a nonzero IS_MUSIC flag, which leaves out rows
            // such as ringtones that are not flagged as music.
            musicCursor = musicResolver.query(musicUri, null,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            // An empty result makes moveToFirst return false, so the list keeps its earlier value,
            // null on a first load, and nothing is stored.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                int titleColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.TITLE);
                int artistColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.ARTIST);
                int dataColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.DATA);
                int albumColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media.ALBUM);
                allAudioDetailsList = new ArrayList<>();
                do {
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String thisData = musicCursor.getString(dataColumn);
                    String thisAlbum = musicCursor.getString(albumColumn);

                    File file = new File(thisData);
                    // Rows whose DATA path no longer exists on disk are skipped, so the list can
                    // be shorter than the cursor count.
                    if (file.exists()) {
                        allAudioDetailsList.add(new AudioDetails(thisData, thisTitle, thisAlbum, thisArtist));
                    }
                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null && !musicCursor.isClosed()) {
                musicCursor.close();
            }
            // Only a non-empty list is handed to storeAllAudioDetails, so an empty scan never
            // replaces an earlier stored list.
            if (allAudioDetailsList != null && allAudioDetailsList.size() > 0) {
                StorageUtil storageUtil = new StorageUtil(getActivity());
                storageUtil.storeAllAudioDetails(allAudioDetailsList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing column giving index -1 or a null DATA path
            // making new File throw, fails the whole scan rather than one row.
            isSongsLoadingSuccess = false;
            if (musicCursor != null && !musicCursor.isClosed()) {
                musicCursor.close();
            }
        }
    }

    private void setRecyclerViewParams() {
        try {
            // The adapter holds no copy of the data; it reads allAudioDetailsList on every bind
            // and count.
            allSongListAdapter = new AllSongListAdapter(getActivity());
            recAllSongs.setAdapter(allSongListAdapter);
            recAllSongs.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recAllSongs.setLayoutManager(layoutManager);
            recAllSongs.setVisibility(View.VISIBLE);
            rlNoSong.setVisibility(View.GONE);
            llLoadingProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            // If the adapter or layout manager setup throws, the empty-list panel is shown instead
            // of a half-built list.
            recAllSongs.setVisibility(View.GONE);
            rlNoSong.setVisibility(View.VISIBLE);
        }
    }

    private void findAllViewByIds(View view) {
        recAllSongs = view.findViewById(R.id.rec_all_songs);
        rlNoSong = view.findViewById(R.id.rl_no_songs);
        tvSongCount = view.findViewById(R.id.tv_all_songs_count);
        llLoadingProgress = view.findViewById(R.id.ll_progress_bar);
        tvProgressMessage = view.findViewById(R.id.tv_progress_message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other request codes, and cancelled edits, leave the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_TAG) {
            try {
                String tmpTitle = data.getStringExtra("new_title_name");
                String tmpAlbum = data.getStringExtra("new_album_name");
                String tmpArtist = data.getStringExtra("new_artist_name");

                // Only the file path is kept from the old entry; title, album and artist come from
                // the editor's extras. A null result Intent throws here and is caught, leaving the
                // row unchanged.
                AudioDetails tmpAudioDetails = new AudioDetails(allAudioDetailsList.get(selectedAudioAdapterPos).getData(),
                        tmpTitle, tmpAlbum, tmpArtist);

                allAudioDetailsList.set(selectedAudioAdapterPos, tmpAudioDetails);
                // Redraws just the edited row, then stores the whole list through
                // StorageUtil.storeAllAudioDetails.
                allSongListAdapter.notifyItemChanged(selectedAudioAdapterPos);

                StorageUtil storageUtil = new StorageUtil(getActivity());
                storageUtil.storeAllAudioDetails(allAudioDetailsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner class so that binding, counting and clicks can reach the fragment's list, dialog and
     * position field.
     */
    public class AllSongListAdapter extends RecyclerView.Adapter<AllSongListAdapter.MyViewHolder> {


        private LayoutInflater inflater;
        Context context;

        public AllSongListAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
            this.context = ctx;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_music_player_list_all_songs, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                holder.tvTitle.setText(allAudioDetailsList.get(position).getTitle());
                holder.tvArtist.setText(allAudioDetailsList.get(position).getArtist());
                holder.tvAlbum.setText(allAudioDetailsList.get(position).getAlbum());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // This is only reached after onPostExecute has checked that the list is non-null and
            // non-empty.
            return allAudioDetailsList.size();
        }

        /**
         * The holder listens to its own play button, while the More button has a separate
         * anonymous listener.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvTitle, tvArtist, tvAlbum;
            MaterialButton btPlay, btMore;
            ImageView ivAlbumArt;


            public MyViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title_name);
                tvArtist = itemView.findViewById(R.id.tv_artist_name);
                tvAlbum = itemView.findViewById(R.id.tv_album_name);
                btPlay = itemView.findViewById(R.id.bt_play_audio);
                btMore = itemView.findViewById(R.id.bt_more_info);
                ivAlbumArt = itemView.findViewById(R.id.iv_album_art);
                btPlay.setOnClickListener(this);

                btMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is recorded before the dialog opens so a later tag-edit
                        // result is applied to this row.
                        selectedAudioAdapterPos = MyViewHolder.this.getAdapterPosition();
                        // The title is passed both as the dialog heading and as the title
                        // argument.
                        showMoreOptionDialog(allAudioDetailsList.get(MyViewHolder.this.getAdapterPosition()).getTitle(),
                                allAudioDetailsList.get(MyViewHolder.this.getAdapterPosition()).getData(),
                                allAudioDetailsList.get(MyViewHolder.this.getAdapterPosition()).getTitle(),
                                allAudioDetailsList.get(MyViewHolder.this.getAdapterPosition()).getAlbum(),
                                allAudioDetailsList.get(MyViewHolder.this.getAdapterPosition()).getArtist());
                    }
                });
            }

            @Override
            public void onClick(View view) {
                // The tapped row's adapter position is stored through StorageUtil.storeAudioIndex
                // before the player activity starts.
                try {
                    StorageUtil storageUtil = new StorageUtil(getActivity());
                    storageUtil.storeAudioIndex(this.getAdapterPosition());
                    Intent intent = new Intent(getActivity(), MusicMediaPlayerActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog with two options, favourite and edit tag, plus one button labelled cancel
     * that only dismisses it.
     */
    public void showMoreOptionDialog(String strFileName, String audioPath, String title, String album, String artist) {
        try {
            final MaterialAlertDialogBuilder alertDialogBuilderUserInput = new MaterialAlertDialogBuilder(getActivity());
            View moreActionsView = getLayoutInflater().inflate(R.layout.dialog_muisc_player_more_options, null);
            alertDialogBuilderUserInput.setView(moreActionsView);
            RelativeLayout rlFavourite = moreActionsView.findViewById(R.id.rl_favorite);
            RelativeLayout rlEditTag = moreActionsView.findViewById(R.id.rl_edit_tag);
            alertDialogBuilderUserInput.setTitle(strFileName);
            alertDialogBuilderUserInput.setPositiveButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

            // Below API level 26 (Android O) the edit-tag option is hidden, so only the favourite
            // option can be used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                rlEditTag.setVisibility(View.GONE);
            }

            rlFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // LitePal looks for an existing favourite whose data column equals this
                        // path, so each path is saved at most once.
                        List<FavouritePlayList> tmpList = LitePal
                                .where("data = ?", audioPath)
                                .find(FavouritePlayList.class);
                        if (tmpList != null && tmpList.size() > 0) {
                            // On a duplicate, the dialog stays open after the toast; only a
                            // successful save or an exception closes it.
                            Toast.makeText(getActivity(), getResources().getString(R.string.favourite_already_added), Toast.LENGTH_LONG).show();
                        } else {
                            FavouritePlayList favouritePlayList = new FavouritePlayList();
                            favouritePlayList.setData(audioPath);
                            favouritePlayList.save();
                            Toast.makeText(getActivity(), getResources().getString(R.string.favourite_play_list_added), Toast.LENGTH_LONG).show();
                            alertDialogAndroid.dismiss();
                        }
                    } catch (Exception ignored) {
                        alertDialogAndroid.dismiss();
                    }
                }
            });

            rlEditTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor receives the path and display name; its edited tags return
                    // through onActivityResult under REQUEST_CODE_EDIT_TAG.
                    Intent intent = new Intent(getActivity(), AudioTagManagerActivity.class);
                    intent.putExtra("selected_audio_file_path", audioPath);
                    intent.putExtra("selected_audio_file_name", strFileName);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
                    alertDialogAndroid.dismiss();
                }
            });
            alertDialogAndroid.dismiss();
            alertDialogAndroid.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the list off the main thread; onPreExecute and onPostExecute run on the main thread
     * and are the only steps that touch views.
     */
    private class allSongsDataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvProgressMessage.setText(getResources().getString(R.string.song_loading_hint));
            llLoadingProgress.setVisibility(View.VISIBLE);
            isSongsLoadingSuccess = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                StorageUtil storageUtil = new StorageUtil(getActivity());
                // A list StorageUtil reports as already loaded is reused and skips the media-store
                // query; otherwise the device is scanned.
                if (storageUtil.isAllAudioDetailsAlreadyLoaded()) {
                    allAudioDetailsList = storageUtil.loadAllAudioDetails();
                } else {
                    scanAllMusicFiles();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSongsLoadingSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The list is shown only when loading succeeded and found at least one entry; a
                // failed, null or empty result hides the list and the spinner and shows the empty
                // panel.
                if (isSongsLoadingSuccess && allAudioDetailsList != null && allAudioDetailsList.size() > 0) {
                    setRecyclerViewParams();
                    setSongCountData();
                } else {
                    recAllSongs.setVisibility(View.GONE);
                    rlNoSong.setVisibility(View.VISIBLE);
                    llLoadingProgress.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
