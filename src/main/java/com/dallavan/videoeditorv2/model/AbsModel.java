package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields shared by the video, music and GIF entries. Dates are epoch milliseconds as text.
 * Each subclass keeps and parcels its own path; its Parcel constructor reads only its own
 * fields, so these fields are not parcelled here.
 */
public abstract class AbsModel implements Parcelable {
    private String id;
    private String name;
    private String title;
    private long size;
    private String date;
    private String dateModified;
    private String time;
    private String bitrate;

    public AbsModel() {
    }

    public AbsModel(String id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }

    /**
     * Kept by each subclass; MediaScanner treats it as the file's current location when renaming.
     */
    public abstract String getPath();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** Entries sort by name. */
    public String getSortKey() {
        // Null for entries made with the no-argument constructor, since that constructor sets no
        // name.
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /** The text shown beside a studio video's name: its resolution. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Audio bitrate in kbps. */
    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Nothing is written here, so a subclass that calls super still parcels only what it writes
     * itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
