/*
 * Holds one saved recording as a LitePal model, with one table column per field and only getters
 * and setters. RecordingActivity fills in every field except note and tag, then stores the row by
 * calling save(), which the class inherits from LitePalSupport.
 */
package com.belrevia.audiorecorder.database;

import org.litepal.crud.LitePalSupport;

/**
 * One saved recording: a row of the Recordings table, one column per field.
 */
public class Recordings extends LitePalSupport {

    /**
     * LitePal treats a field named id as the table's primary key.
     */
    private int id;
    /**
     * The absolute path of the WAV file; fileName holds only its name.
     */
    private String audioPath;
    private String fileName;
    private String note;
    private String tag;
    /**
     * "Stereo" or "Mono", as RecordingActivity writes it.
     */
    private String strChannel;
    /**
     * The rate in whole kHz as text, for example "44" for 44100 Hz.
     */
    private String strRate;
    /**
     * "2.0" marks rows whose durationMillis is filled in.
     */
    private String dbVersion;
    /**
     * Midnight of the recording day in milliseconds, from CommonCalendarUtilities.
     */
    private long entryDate;
    /**
     * durationMillis / 1000, truncated.
     */
    private long durationSec;
    private long durationMillis;
    /**
     * System.currentTimeMillis() at the time of the save.
     */
    private long lastUpdate;
    /**
     * The day of the month from Calendar.DATE.
     */
    private int date;
    private int year;
    /**
     * Zero-based, as Calendar.MONTH gives it.
     */
    private int month;
    /**
     * 0–23 from Calendar.HOUR_OF_DAY.
     */
    private int hour;
    private int minute;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStrChannel() {
        return strChannel;
    }

    public void setStrChannel(String strChannel) {
        this.strChannel = strChannel;
    }

    public String getStrRate() {
        return strRate;
    }

    public void setStrRate(String strRate) {
        this.strRate = strRate;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public long getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(long entryDate) {
        this.entryDate = entryDate;
    }

    public long getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(long durationSec) {
        this.durationSec = durationSec;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
