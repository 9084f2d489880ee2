package com.belrevia.audiorecorder.database;

import org.litepal.crud.LitePalSupport;

/**
 * A favourite: a row of the FavouritePlayList table holding the audio file's path in data.
 */
public class FavouritePlayList extends LitePalSupport {

    private int id;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
