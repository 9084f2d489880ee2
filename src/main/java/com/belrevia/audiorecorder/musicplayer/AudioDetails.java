package com.belrevia.audiorecorder.musicplayer;

import java.io.Serializable;

/**
 * One audio file in a play list: its path (data) and the tags the lists show.
 */
public class AudioDetails implements Serializable {

    private String data;
    private String title;
    private String album;
    private String artist;

    public AudioDetails(String data, String title, String album, String artist) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
}
