/*
 * Loads the device's music tracks, groups them by album name and shows each album as a card in a
 * two-column grid, with a play button that hands that album to the player screen. When the view is
 * created, an AsyncTask shows a progress panel. Its background step either reuses a track list
 * cached by StorageUtil or queries MediaStore and caches what it finds, then builds the album
 * groups. The post-execute step and the nested adapter read those shared fields on the main
 * thread, and isSongsLoadingSuccess decides between the grid and the empty-state view.
 */
package com.belrevia.audiorecorder.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MusicPlayerAlbumsFragment extends Fragment {

    private Context context;

    /**
     * Flat list of every track, filled from the StorageUtil cache or by scanAllMusicFiles; it
     * stays null when the scan returns no rows.
     */
    private ArrayList<AudioDetails> allAudioDetailsList;

    /**
     * Scratch list used during grouping; after a load it still points at the last group built.
     */
    private ArrayList<AudioDetails> albumSubAudioList;
    /**
     * One inner list per distinct album name, in HashSet iteration order rather than sorted order;
     * the adapter indexes it directly, so this order is the grid order.
     */
    private ArrayList<ArrayList<AudioDetails>> allAlbumWiseAudioList;

    private RecyclerView recAllAlbum;
    RelativeLayout rlNoAlbum;

    private TextView tvAlbumCount;

    LinearLayout llLoadingProgress;
    TextView tvProgressMessage;

    private AlbumListAdapter albumListAdapter;

    /**
     * Insert index for the grouping loop, reset before each pass; it ends equal to the number of
     * albums.
     */
    int albumPos = 0;

    /**
     * Either background step can clear this flag. Once false, onPostExecute takes the no-album
     * branch. Each load starts with it set again.
     */
    private boolean isSongsLoadingSuccess = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_music_player_list_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find All Views By Ids
        findAllViewByIds(view);

        // loading all music files grouped by album
        new allAlbumListDataLoader().execute();
    }

    /**
     * Must run before the loader starts, because onPreExecute and onPostExecute use these view
     * fields.
     */
    private void findAllViewByIds(View view){

        recAllAlbum = view.findViewById(R.id.rec_all_album);
        rlNoAlbum = view.findViewById(R.id.rl_no_album);
        tvAlbumCount = view.findViewById(R.id.tv_album_count);
        llLoadingProgress = view.findViewById(R.id.ll_progress_bar);
        tvProgressMessage = view.findViewById(R.id.tv_progress_message);

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
     * data fields are written before the UI step reads them.
     */
    private class allAlbumListDataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tvProgressMessage.setText(getResources().getString(R.string.song_loading_hint));
            llLoadingProgress.setVisibility(View.VISIBLE);
            // Resets the flag so a failure from an earlier load does not force the empty view this
            // time.
            isSongsLoadingSuccess = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{

                // checking is audio file list already loaded
                StorageUtil storageUtil = new StorageUtil(getActivity());

                // loading all audio files
                if (storageUtil.isAllAudioDetailsAlreadyLoaded()) {
                    // A cached list skips the MediaStore query entirely; otherwise the scan fills
                    // allAudioDetailsList and also writes the cache for later loads.
                    allAudioDetailsList = storageUtil.loadAllAudioDetails();
                } else {
                    // scanning the media store
                    scanAllMusicFiles();
                }

                // grouping the list by album name
                if (allAudioDetailsList != null && allAudioDetailsList.size() > 0) {

                    // Find all the unique album list
                    Set<String> albumList = new HashSet<>();
                    // The set drops repeated names, so tracks with albums A, B, A give the two
                    // names A and B.
                    for (int i = 0; i < allAudioDetailsList.size(); i++) {
                        albumList.add(allAudioDetailsList.get(i).getAlbum());
                    }

                    allAlbumWiseAudioList = new ArrayList<>(albumList.size());
                    albumPos = 0;
                    // Each album name takes one pass over all tracks, so tracks [A, B, A] give the
                    // groups [A, A] and [B], in whatever order the set yields the names.
                    for (String album : albumList) {

                        albumSubAudioList = new ArrayList<>();
                        for (int i = 0; i < allAudioDetailsList.size(); i++) {
                            if (album.equals(allAudioDetailsList.get(i).getAlbum())) {
                                albumSubAudioList.add(allAudioDetailsList.get(i));
                            }
                        }

                        // Because albumPos always equals the current size, this insert appends.
                        allAlbumWiseAudioList.add(albumPos, albumSubAudioList);
                        albumPos++;
                    }

                } else {
                    // A null or empty track list counts as a failed load, so the no-album view is
                    // shown.
                    isSongsLoadingSuccess = false;
                }
            }catch (Exception e){
                e.printStackTrace();
                isSongsLoadingSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try{

                // The grid is shown only when loading succeeded and at least one album group
                // exists.
                if(isSongsLoadingSuccess && allAlbumWiseAudioList != null && allAlbumWiseAudioList.size() > 0) {
                    // If songs are loaded and grouped according to album
                    // set params to recycler view
                    setRecyclerViewParams();

                    // set the total album text
                    setAlbumCountData();
                }else{

                    // if no song is found then displaying no songs view
                    recAllAlbum.setVisibility(View.GONE);
                    rlNoAlbum.setVisibility(View.VISIBLE);
                    // The progress panel is hidden here for the empty case; on success,
                    // setRecyclerViewParams hides it.
                    llLoadingProgress.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void scanAllMusicFiles() {

        Cursor cursor = null;
        try {
            // Keeps only the rows that MediaStore flags as music.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

            // A null projection returns every column, so the four needed indices are looked up by
            // name below.
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int audioTitle = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                    int audioArtist = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                    int audioPath = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    int albumTitle = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);

                    // The list is created only once a first row exists, so an empty result leaves
                    // allAudioDetailsList unchanged, which is null on the scan path.
                    allAudioDetailsList = new ArrayList<>();
                    do {
                        String title = cursor.getString(audioTitle);
                        String artist = cursor.getString(audioArtist);
                        String path = cursor.getString(audioPath);
                        String album = cursor.getString(albumTitle);

                        // Rows whose DATA path no longer exists on disk are skipped.
                        File file = new File(path);
                        if (file.exists()) {
                            allAudioDetailsList.add(new AudioDetails(path, title, album, artist));
                        }
                    } while (cursor.moveToNext());
                }
            }
            // This closes the cursor on the normal path; the catch block closes it when the query
            // or loop throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // storing all files through StorageUtil
            if (allAudioDetailsList != null && allAudioDetailsList.size() > 0) {
                StorageUtil storageUtil = new StorageUtil(getActivity());
                storageUtil.storeAllAudioDetails(allAudioDetailsList);
            }

        }catch (Exception e){
            e.printStackTrace();
            isSongsLoadingSuccess = false;
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The adapter reads allAlbumWiseAudioList directly, so this must only run after grouping has
     * finished.
     */
    private void setRecyclerViewParams(){
        try{
            albumListAdapter = new AlbumListAdapter(getActivity());
            recAllAlbum.setAdapter(albumListAdapter);
            recAllAlbum.setNestedScrollingEnabled(false);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recAllAlbum.setLayoutManager(layoutManager);

            recAllAlbum.setVisibility(View.VISIBLE);
            rlNoAlbum.setVisibility(View.GONE);

            llLoadingProgress.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
            recAllAlbum.setVisibility(View.GONE);
            rlNoAlbum.setVisibility(View.VISIBLE);
        }
    }

    private void setAlbumCountData(){

        int totalAlbum = 0;

        try{
            // If the size cannot be read, the count stays at its default of 0.
            totalAlbum = allAlbumWiseAudioList.size();
        }catch (Exception e){
        }

        try{
            // For example, 3 album groups give "3 " followed by the albums_text string.
            String totalAlbumText = totalAlbum + " " + getResources().getString(R.string.albums_text);
            tvAlbumCount.setText(totalAlbumText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds no data of its own; its position, count and click actions all index the fragment's
     * allAlbumWiseAudioList.
     */
    public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.MyViewHolder>{

        private LayoutInflater inflater;
        Context context;

        public AlbumListAdapter(Context context){
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_music_player_list_album, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Each group has at least one element, because a name enters the set only from a track
            // that later matches it, so get(0) always finds a track whose album name titles the
            // card.
            holder.tvAlbum.setText(allAlbumWiseAudioList.get(position).get(0).getAlbum());
            // The card subtitle is the number of tracks in the group followed by audio_files_text,
            // for example "5 " plus that string.
            holder.tvFileCount.setText(allAlbumWiseAudioList.get(position).size() + " " + getResources().getString(R.string.audio_files_text));
        }

        @Override
        public int getItemCount() {
            return allAlbumWiseAudioList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView tvAlbum, tvFileCount;
            MaterialButton btPlay;

            public MyViewHolder(View view){
                super(view);

                tvAlbum = view.findViewById(R.id.tv_album_name);
                tvFileCount = view.findViewById(R.id.tv_file_count);

                btPlay = view.findViewById(R.id.bt_play_audio);
                // Playing an album stores its tracks and the start index 0, so the player begins
                // at the album's first track; the is_from_albums extra marks the launch as coming
                // from this screen.
                btPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{

                            StorageUtil storageUtil = new StorageUtil(getActivity());
                            // getAdapterPosition maps this holder to the group it currently shows,
                            // so the stored list matches the card that was tapped.
                            storageUtil.storeAlbumsDetails(allAlbumWiseAudioList.get(getAdapterPosition()));
                            storageUtil.storeAudioIndex(0);

                            // starting the player activity

                            Intent intent = new Intent(getActivity(), MusicMediaPlayerActivity.class);
                            intent.putExtra("is_from_albums", true);

                            startActivity(intent);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onClick(View v) {

            }
        }

    }

}
