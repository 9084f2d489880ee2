/*
 * Stores play lists of AudioDetails as Gson JSON strings in one private SharedPreferences file,
 * each list under its own key, together with the start index as an int. storeList and loadList do
 * all the list work, so every list follows the same rules.
 */
package com.belrevia.audiorecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevia.audiorecorder.musicplayer.AudioDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the play lists the music screens hand to the player, as JSON in SharedPreferences, with
 * the index of the track to start at. A list that was never stored loads as null.
 */
public class StorageUtil {

    private static final String STORAGE = "com.belrevia.audiorecorder.STORAGE";
    private static final String ALL_AUDIO_LIST = "all_audio_list";
    private static final String SELECTED_ALBUMS_LIST = "selected_albums_list";
    private static final String SELECTED_ARTISTS_LIST = "selected_artists_list";
    private static final String FAVORITE_LIST = "favorite_list";
    private static final String AUDIO_INDEX = "audio_index";

    /**
     * One preferences file, shared by every instance made from any context of the app.
     */
    private SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAllAudioDetails(ArrayList<AudioDetails> arrayList) {
        storeList(ALL_AUDIO_LIST, arrayList);
    }

    public ArrayList<AudioDetails> loadAllAudioDetails() {
        return loadList(ALL_AUDIO_LIST);
    }

    public boolean isAllAudioDetailsAlreadyLoaded() {
        // Checks only that the key exists, so a stored empty list still counts as loaded.
        return preferences.contains(ALL_AUDIO_LIST);
    }

    /**
     * Drops the cached list of all songs, so the next load scans MediaStore again.
     */
    public void clearCachedAudioPlaylist() {
        // apply writes to disk in the background, but the in-memory preferences already lack the
        // key when it returns.
        preferences.edit().remove(ALL_AUDIO_LIST).apply();
    }

    public void storeAlbumsDetails(ArrayList<AudioDetails> arrayList) {
        storeList(SELECTED_ALBUMS_LIST, arrayList);
    }

    public ArrayList<AudioDetails> loadSelectedAlbumsDetails() {
        return loadList(SELECTED_ALBUMS_LIST);
    }

    public ArrayList<AudioDetails> loadSelectedArtistsDetails() {
        return loadList(SELECTED_ARTISTS_LIST);
    }

    public void storeFavoriteDetails(ArrayList<AudioDetails> arrayList) {
        storeList(FAVORITE_LIST, arrayList);
    }

    public ArrayList<AudioDetails> loadFavoriteDetails() {
        return loadList(FAVORITE_LIST);
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt(AUDIO_INDEX, index).apply();
    }

    public int loadAudioIndex() {
        // Returns 0, the first track, when no index was ever stored.
        return preferences.getInt(AUDIO_INDEX, 0);
    }

    private void storeList(String key, ArrayList<AudioDetails> arrayList) {
        // Each store replaces the whole list under the key, using a new Gson for each call.
        preferences.edit().putString(key, new Gson().toJson(arrayList)).apply();
    }

    private ArrayList<AudioDetails> loadList(String key) {
        String json = preferences.getString(key, null);
        // The anonymous TypeToken subclass keeps the element type, so the items come back as
        // AudioDetails rather than generic maps.
        Type type = new TypeToken<ArrayList<AudioDetails>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }
}
